package com.cyvivia.project.fitsmart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the app from its launcher under Robolectric against the stand-in backend, printing
 * the texts the screen shows. Not a test (surefire skips the name unless asked for it).
 */
public class StartApp extends BackendTestCase {
    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        System.out.println("Backend: " + server.host());
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }
}
