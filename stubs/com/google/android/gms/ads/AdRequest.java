// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served here).
// A plain value: the keywords and test devices given to its Builder. Nothing is sent anywhere.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> keywords;
    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        keywords = new HashSet<String>(builder.keywords);
        testDevices = new HashSet<String>(builder.testDevices);
    }

    public static class Builder {
        private final Set<String> keywords = new HashSet<String>();
        private final Set<String> testDevices = new HashSet<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
