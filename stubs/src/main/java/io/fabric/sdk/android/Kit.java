/*
 * Stand-in for Fabric's Kit type (no registry serves Fabric): what Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
