package com.garrotor.advert.internal;

/**
 * Small array helpers.
 */
public class ArrayUtils {

    /**
     * True when the array holds a string equal to value.
     */
    public static boolean contains(String value, String[] array) {
        for (String s : array) {
            if (s.equals(value))
                return true;
        }
        return false;
    }
}
