// Stand-in for Crashlytics (not served by Maven Central): the crash reporting kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
