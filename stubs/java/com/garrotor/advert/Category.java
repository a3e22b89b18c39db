// Stand-in for the public classes of the banner ad SDK (com.garrotor.advert): Category, the
// content category of an ad request.
package com.garrotor.advert;

public enum Category {
    NEWS_AND_INFORMATION
}
