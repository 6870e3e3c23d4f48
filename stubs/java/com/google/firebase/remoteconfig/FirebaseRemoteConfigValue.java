// Stand-in for Firebase Remote Config's value type (see FirebaseRemoteConfig here); only the
// member the app calls.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
