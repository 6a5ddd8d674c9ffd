/*
 * Stand-in for the OneTrust headless SDK (not served by any registry). Start parameters of
 * OTPublishersHeadlessSDK.startSDK.
 */
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String otCountryCode;

    private OTSdkParams(String otCountryCode) {
        this.otCountryCode = otCountryCode;
    }

    public static class SdkParamsBuilder {
        private String otCountryCode;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String otCountryCode) {
            this.otCountryCode = otCountryCode;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(otCountryCode);
        }
    }
}
