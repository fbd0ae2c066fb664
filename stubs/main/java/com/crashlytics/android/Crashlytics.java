/*
 * Stand-in for the Crashlytics kit (crash reporting service): the kit object the app hands to
 * Fabric.with; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
