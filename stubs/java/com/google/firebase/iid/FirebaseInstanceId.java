// Stand-in for Firebase Instance ID (com.google.firebase.iid), whose support-era client no registry
// here serves and whose real token needs Google's servers. Written from this app's calls only.
// The token is made once on this device (a random UUID) and kept in the application's shared
// preferences file "firebase_iid", so every later call, in this process or the next, gives the
// same token. getInstance() takes no Context, so the application is found the way the process
// itself knows it: ActivityThread.currentApplication(), a framework method reached by reflection
// because the public SDK does not export it (it answers on devices and under Robolectric).
// The answer comes as an already completed Task of the served play-services-tasks library.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId(currentApplication());
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(getToken()));
    }

    private synchronized String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static Context currentApplication() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseInstanceId: application not reachable", e);
        }
        if (application == null)
            throw new IllegalStateException("FirebaseInstanceId: no application in this process yet");
        return application.getApplicationContext();
    }
}
