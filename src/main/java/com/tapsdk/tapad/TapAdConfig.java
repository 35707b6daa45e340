/*
 * Holds the app's ad settings (media id, name, key, version, channel and the controller that
 * answers device-data questions) as an immutable object filled from a Builder. The private
 * constructor copies each Builder field once, so later changes to the Builder do not reach a
 * config already built. TapAdSdk.init keeps the config, and TapAdManager passes it to each ad
 * loader.
 */
package com.tapsdk.tapad;

/**
 * What the app tells the SDK about itself; kept by TapAdSdk.init.
 */
public class TapAdConfig {
    public final long mediaId;
    public final String mediaName;
    public final String mediaKey;
    public final String mediaVersion;
    public final String gameChannel;
    public final TapAdCustomController customController;

    /**
     * Only Builder.build calls this; fields never set on the Builder stay 0 or null.
     */
    private TapAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
        mediaVersion = builder.mediaVersion;
        gameChannel = builder.gameChannel;
        customController = builder.customController;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private String mediaVersion;
        private String gameChannel;
        private TapAdCustomController customController;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            this.mediaVersion = mediaVersion;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            this.customController = customController;
            return this;
        }

        /**
         * Each call makes a new config from the Builder's values at that moment, so one Builder
         * can produce several configs.
         */
        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
