/*
 * Delivers data pushes to MyFirebaseMessagingService the way the system does and checks the
 * notification it posts. push() builds the messaging-event intent, checks that the manifest
 * resolves it to this service, starts the service through Robolectric and returns notification id
 * 1. tap() sends that notification's content intent and returns the activity it started. The tests
 * map each push type to the screen it opens.
 */
package com.cyvivia.project.fitsmart.utils.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.FitsActivity;
import com.cyvivia.project.fitsmart.activities.MainActivity;
import com.cyvivia.project.fitsmart.activities.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.cyvivia.project.fitsmart.activities.IntroActivity;

public class MyFirebaseMessagingServiceTest extends BackendTestCase {

    /**
     * Delivers a data push as the system does: an intent with the messaging action, resolved through the manifest
     * to the app's service, carrying the message's keys as extras. Returns the notification the service posted.
     */
    private static Notification push(String... data) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        // A sender extra is always added next to the test's own keys.
        extras.putString("from", "sender-1");
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2)
            extras.putString(data[i], data[i + 1]);
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtras(extras);
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read, so the service is expected to post under that id; each
        // push replaces the previous one.
        return shadowOf(manager).getNotification(1);
    }

    /** Taps the notification: sends its content intent and returns the activity intent that started. */
    private static Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // The pending intent starts its activity from the application, so the started intent is
        // read from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void messagePushPostsNotificationOpeningMessages() throws Exception {
        Notification notification = push("type", "message", "message", "برنامه هفته دوم آماده است.");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                shadowOf(notification).getContentTitle().toString());
        assertEquals("برنامه هفته دوم آماده است.", shadowOf(notification).getContentText().toString());
        assertEquals(NotificationActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void pushTypeChoosesWhatTheNotificationOpens() throws Exception {
        // The browser type opens an ACTION_VIEW intent on the pushed url rather than an app
        // screen.
        Intent browser = tap(push("type", "browser", "message", "مقاله تازه", "url", "https://example.org/post/7"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/post/7", browser.getDataString());

        Notification index = push("type", "index", "message", "به برنامه سر بزنید");
        assertEquals("به برنامه سر بزنید", shadowOf(index).getContentText().toString());
        // The index type opens MainActivity and keeps the pushed text as the notification text.
        assertEquals(MainActivity.class.getName(), tap(index).getComponent().getClassName());

        assertEquals(FitsActivity.class.getName(),
                tap(push("type", "sub_section", "message", "مرحله تازه")).getComponent().getClassName());
        // The type "Messages" opens NotificationActivity, just as "message" does.
        assertEquals(NotificationActivity.class.getName(),
                tap(push("type", "Messages", "message", "دو پیام تازه")).getComponent().getClassName());
    }

    @Test
    public void pushWithoutTypeOpensTheApp() throws Exception {
        Notification notification = push("message", "پیام تازه");
        assertEquals("پیام تازه", shadowOf(notification).getContentText().toString());
        // A push with no type opens IntroActivity.
        assertEquals(IntroActivity.class.getName(), tap(notification).getComponent().getClassName());
    }
}
