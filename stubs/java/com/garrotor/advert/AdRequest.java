// Stand-in for the public classes of the banner ad SDK (com.garrotor.advert): AdRequest. The
// stand-in AdView sends no request, so the category goes nowhere.
package com.garrotor.advert;

public class AdRequest {

    public void setCategory(Category category) {
    }
}
