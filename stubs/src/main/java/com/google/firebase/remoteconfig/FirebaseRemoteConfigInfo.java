// Stand-in for Firebase Remote Config (not served by Maven Central): information about the config instance.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
