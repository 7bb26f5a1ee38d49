// Stand-in for PictureSelector 2.x (com.luck.picture.lib): one picked medium (Parcelable).
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private String path, compressPath, pictureType;
    private boolean compressed;

    public LocalMedia() {}

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    public String getPictureType() { return pictureType; }
    public void setPictureType(String pictureType) { this.pictureType = pictureType; }
    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }

    @Override public int describeContents() { return 0; }

    /**
     * Only path, compressPath, pictureType and compressed travel through the Parcel here, unlike
     * the library's LocalMedia, which also carries cutPath, duration, width and height.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path); dest.writeString(compressPath); dest.writeString(pictureType);
        dest.writeInt(compressed ? 1 : 0);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override public LocalMedia createFromParcel(Parcel in) {
            LocalMedia m = new LocalMedia();
            m.path = in.readString(); m.compressPath = in.readString(); m.pictureType = in.readString();
            m.compressed = in.readInt() == 1;
            return m;
        }
        @Override public LocalMedia[] newArray(int size) { return new LocalMedia[size]; }
    };
}
