/*
 * Tests of NotificationActivity against the seeded backend. Three messages are listed by title
 * only, and a tap toggles a message's body open and shut. Opening the screen resets the user's
 * new_messages count on the server from 3 to 0. A failing "messages" route must hide the spinner
 * and show error_request.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class NotificationActivityTest extends BackendTestCase {

    @Test
    public void messagesExpandOnTapAndBellCountClears() throws Exception {
        String token = signIn("09121110016");
        // The unread count is read from the API before the screen opens, so the later 0 shows that
        // loading the screen marked the messages read.
        assertEquals(3, api("GET", "user/plans", token, null).getJSONObject("data").getInt("new_messages"));
        ListView list = show(NotificationActivity.class).findViewById(R.id.list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(Collections.singletonList("خوش آمدید"), texts(first));
        assertEquals(Collections.singletonList("مطلب تازه"), texts(second));
        assertEquals(Collections.singletonList("یادآوری"), texts(list.getChildAt(2)));

        // Each row expands on its own; both stay open until tapped again, and a second tap on the
        // first row collapses only that row.
        first.performClick();
        second.performClick();
        assertEquals(Arrays.asList("خوش آمدید", "به برنامه خوش آمدید. برنامه خود را از صفحه اصلی انتخاب کنید."), texts(first));
        assertEquals(Arrays.asList("مطلب تازه", "مطلب «حرکات کششی صبحگاهی» در بخش اخبار منتشر شد."), texts(second));
        first.performClick();
        assertEquals(Collections.singletonList("خوش آمدید"), texts(first));

        assertEquals(0, api("GET", "user/plans", token, null).getJSONObject("data").getInt("new_messages"));
    }

    @Test
    public void failedLoadHidesSpinnerAndSaysSo() {
        signIn("09121110016");
        server.failWith("messages", 500, "{\"success\":false}");
        NotificationActivity activity = show(NotificationActivity.class);
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));
    }
}
