// Stand-in for the Google Play Licensing library (LVL): the type a policy is given to protect
// what it stores. The stand-in policy stores nothing, so the type has no members.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
