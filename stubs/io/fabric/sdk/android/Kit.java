/* Stand-in for Fabric's Kit type (see Fabric.java): a part of the SDK that Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
