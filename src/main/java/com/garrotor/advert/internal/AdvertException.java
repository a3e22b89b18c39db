package com.garrotor.advert.internal;

/**
 * A checked failure of the ad SDK's internal parsing, e.g. a required JSON key that is missing.
 */
public class AdvertException extends Exception {

    public AdvertException(String message) {
        super(message);
    }
}
