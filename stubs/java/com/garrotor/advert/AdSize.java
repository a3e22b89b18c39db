// Stand-in for the public classes of the banner ad SDK (com.garrotor.advert): AdSize. The
// stand-in AdView shows nothing, so a size carries no dimensions.
package com.garrotor.advert;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
