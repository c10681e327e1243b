package com.bytedance.msdk.api.v2;

/**
 * Stand-in for the GroMore SDK's GMAdConfig: the settings handed to GMMediationAdSdk.initialize.
 */
public class GMAdConfig {

    private String mAppId;

    private GMAdConfig() {
    }

    String getAppId() {
        return mAppId;
    }

    public static class Builder {

        private final GMAdConfig mConfig = new GMAdConfig();

        public Builder setAppId(String appId) {
            mConfig.mAppId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment userInfo) {
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            return this;
        }

        public GMAdConfig build() {
            return mConfig;
        }
    }
}
