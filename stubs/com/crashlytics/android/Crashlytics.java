/* Stand-in for Crashlytics' Fabric kit (not served by any registry; see Fabric.java): it reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
