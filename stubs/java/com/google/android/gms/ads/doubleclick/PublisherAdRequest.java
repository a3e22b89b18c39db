// Stand-in for the Google Mobile Ads SDK (Play services ads, DoubleClick): an ad request (sends nothing).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
