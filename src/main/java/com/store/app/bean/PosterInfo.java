/*
 * Holds a Bitmap together with two strings and implements Parcelable so an instance can be
 * flattened into an Android Parcel and rebuilt. writeToParcel and the protected Parcel constructor
 * must handle the fields in the same order, and CREATOR connects the constructor to the framework.
 */
package com.store.app.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PosterInfo implements Parcelable {

    private Bitmap bitamp;
    private String uri;
    private String field;


    public Bitmap getBitamp() {
        return bitamp;
    }

    public void setBitamp(Bitmap bitamp) {
        this.bitamp = bitamp;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as bitmap, then uri, then field. The Parcel constructor reads them in
        // that same order, so swapping the two writeString calls without changing the reads would
        // swap uri and field on the receiving side.
        dest.writeParcelable(this.bitamp, 0);
        dest.writeString(this.uri);
        dest.writeString(this.field);
    }

    public PosterInfo() {
    }

    protected PosterInfo(Parcel in) {
        // The Bitmap class loader is passed so readParcelable can find Bitmap's own creator.
        this.bitamp = in.readParcelable(Bitmap.class.getClassLoader());
        this.uri = in.readString();
        this.field = in.readString();
    }

    /**
     * Parcelable requires a public static final field named exactly CREATOR. Android looks it up
     * by that name to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<PosterInfo> CREATOR = new Parcelable.Creator<PosterInfo>() {
        @Override
        public PosterInfo createFromParcel(Parcel source) {
            return new PosterInfo(source);
        }

        @Override
        public PosterInfo[] newArray(int size) {
            return new PosterInfo[size];
        }
    };
}
