/*
 * A Parcelable type with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance passes through an Intent or Bundle as an empty marker.
 */
package com.store.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialsellDeviceBean implements Parcelable {

    public SpecialsellDeviceBean() {
    }

    protected SpecialsellDeviceBean(Parcel in) {
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<SpecialsellDeviceBean> CREATOR = new Creator<SpecialsellDeviceBean>() {
        @Override
        public SpecialsellDeviceBean createFromParcel(Parcel in) {
            return new SpecialsellDeviceBean(in);
        }

        @Override
        public SpecialsellDeviceBean[] newArray(int size) {
            return new SpecialsellDeviceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
