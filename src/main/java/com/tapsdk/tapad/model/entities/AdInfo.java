/*
 * Holds one served ad and its material and moves it between components as a Parcelable. The
 * top-level fields are written one by one, while the whole material tree travels as one
 * Serializable object, so writeToParcel and the Parcel constructor must keep the same order: int,
 * string, long, serializable.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad service serves it. orientation 1 is landscape; trackId is fresh for each ad served.
 */
public class AdInfo implements Parcelable {
    public int orientation;
    public String trackId;
    /**
     * Read by AdStore from expire_time and 0 when that field is absent.
     */
    public long expireTime;
    public MaterialInfo materialInfo;

    public AdInfo() {
    }

    /**
     * Serializable so the parcel can carry it with its nested video and image infos, whose classes
     * must stay Serializable too.
     */
    public static class MaterialInfo implements Serializable {
        public String title;
        public String packageName;
        public String iconUrl;
        /** The APK of an app-download ad; null for other ads. */
        public String downloadUrl;
        public VideoInfo videoInfo;
        /**
         * Starts empty rather than null, so readers can call isEmpty without a null check.
         */
        public List<ImageInfo> imageInfoList = new ArrayList<>();
    }

    public static class VideoInfo implements Serializable {
        public String videoUrl;
        /** In seconds; -1 never expires. */
        public long urlExpires = -1L;
        /** Where AdMaterialLoader saved the video. */
        public String localPath;
    }

    public static class ImageInfo implements Serializable {
        public String imageUrl;
    }

    protected AdInfo(Parcel in) {
        orientation = in.readInt();
        trackId = in.readString();
        expireTime = in.readLong();
        // readSerializable gives null when null was written, so materialInfo can be null after
        // unparcelling.
        materialInfo = (MaterialInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeString(trackId);
        dest.writeLong(expireTime);
        dest.writeSerializable(materialInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
