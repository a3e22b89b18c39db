// Stand-in for the Google Play Licensing library (LVL): AESObfuscator. The licence server
// stand-in always refuses, so no licence response is ever stored and nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
