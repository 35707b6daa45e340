/*
 * Carries an ad request's space id, reward name and user id, built through Builder and passed
 * between components as a Parcelable. writeToParcel and CREATOR must keep the same field order
 * (the long, then reward name, then user id), or reading would swap the two strings.
 */
package com.tapsdk.tapad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad request: the ad space, the reward's name and the user it is for.
 */
public class AdRequest implements Parcelable {
    public final long spaceId;
    public final String rewardName;
    public final String userId;

    /**
     * Package-private, so code outside com.tapsdk.tapad makes requests through Builder.
     */
    AdRequest(long spaceId, String rewardName, String userId) {
        this.spaceId = spaceId;
        this.rewardName = rewardName;
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spaceId);
        dest.writeString(rewardName);
        dest.writeString(userId);
    }

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first readString is the reward name,
            // matching writeToParcel.
            return new AdRequest(in.readLong(), in.readString(), in.readString());
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };

    /**
     * Fields left unset stay 0 or null in the built request, and each build call makes a new
     * AdRequest from the current values.
     */
    public static class Builder {
        private long spaceId;
        private String rewardName;
        private String userId;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewordName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(spaceId, rewardName, userId);
        }
    }
}
