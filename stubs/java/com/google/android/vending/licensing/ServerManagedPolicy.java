// Stand-in for the Google Play Licensing library (LVL): ServerManagedPolicy. The licence server
// stand-in always refuses, so the policy has no server answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
