// Stand-in for Firebase Instance ID's result (com.google.firebase.iid), whose support-era client no
// registry here serves. Written from this app's calls only: it carries this device's push token.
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
