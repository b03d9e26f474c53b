// Stands in for Firebase's InstanceIdResult (Firebase needs the Play services app, which no machine here has).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
