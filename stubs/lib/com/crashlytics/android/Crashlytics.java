// Stand-in for the crash-reporting kit passed to Fabric.with; it carries nothing.
package com.crashlytics.android;

public class Crashlytics {
}
