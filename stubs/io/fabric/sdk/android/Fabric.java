/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting SDK the app starts, which no
 * registry serves: only the members App calls. It reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
