/*
 * Holds descriptive data about one image, covering file locations, size, timing, geometry and
 * free-text notes, and lets it travel between Android components as a Parcelable. Values are set
 * through plain setters or rebuilt from a Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order with matching types, since a
 * Parcel carries no field names.
 */
package com.store.app.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Accessors are plain get/set pairs with no checks; only the Parcel methods below carry rules.
 */
public class ImageInfo implements Parcelable {
	
	private int id;
	private String name;
	private long size;
	private String path;
	private String thumbPath;
	private String md5;
	private long createTime;
	private long modifyTime;
	private String mimeType;
	private String url;
	private int orientation;
	private double latitude;
	private double longitude;
	private int width;
	private int height;
	private int rotation;
	private String remark;
	private String description;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Public no-arg constructor for building an instance through setters; every field starts at
	 * its Java default of 0, 0.0 or null.
	 */
	public ImageInfo() {
		
	}

	@Override
	public int describeContents() {
		// 0 means no special contents such as file descriptors are flattened into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: 18 values, read back by position. Adding a field means
		// inserting its write here and its read in ImageInfo(Parcel) at the same position, or
		// every later value lands in the wrong field.
		dest.writeInt(this.id);
		// Null strings are allowed; writeString records the null and readString returns it as
		// null.
		dest.writeString(this.name);
		dest.writeLong(this.size);
		dest.writeString(this.path);
		dest.writeString(this.thumbPath);
		dest.writeString(this.md5);
		dest.writeLong(this.createTime);
		dest.writeLong(this.modifyTime);
		dest.writeString(this.mimeType);
		dest.writeString(this.url);
		dest.writeInt(this.orientation);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.rotation);
		dest.writeString(this.remark);
		dest.writeString(this.description);
	}
	
	/**
	 * Reads in exactly writeToParcel's order and types. For example, swapping the readLong for
	 * size with the readString for path would misread every field after id.
	 */
	private ImageInfo(Parcel source) {
		this.id = source.readInt();
		this.name = source.readString();
		this.size = source.readLong();
		this.path = source.readString();
		this.thumbPath = source.readString();
		this.md5 = source.readString();
		this.createTime = source.readLong();
		this.modifyTime = source.readLong();
		this.mimeType = source.readString();
		this.url = source.readString();
		this.orientation = source.readInt();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
		this.width = source.readInt();
		this.height = source.readInt();
		this.rotation = source.readInt();
		this.remark = source.readString();
		this.description = source.readString();
	}
	
	/**
	 * Required by Parcelable: Android looks up this static field by name to rebuild instances and
	 * arrays of them.
	 */
	public static final Parcelable.Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {

		@Override
		public ImageInfo createFromParcel(Parcel source) {
			return new ImageInfo(source);
		}

		@Override
		public ImageInfo[] newArray(int size) {
			// Returns an array of the given size with null entries.
			return new ImageInfo[size];
		}
	};
}
