// Stand-in for Fabric (io.fabric.sdk.android): Fabric.with starts the kits it is given. The
// stand-in kits need no start-up work, so it only hands back the one Fabric instance.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
