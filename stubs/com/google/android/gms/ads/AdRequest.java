// Stand-in for Google's ads SDK, which is not served: a request that nothing fills.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Unlike the real builder, this ignores the device id.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
