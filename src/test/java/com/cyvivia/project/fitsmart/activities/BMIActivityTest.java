/*
 * Checks the screen that turns the saved profile into a BMI figure and, on Next, sends that
 * profile with the chosen goal to the server before opening the main screen. The profile goes in
 * through pref() and the goal id through the intent, and results are read back from the screen,
 * the preferences and the server's user details. Next acts twice: the first click sends the update
 * and shows progress, and a click after done_diet starts MainActivity. A failed update leaves the
 * button ready to send again.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BMIActivityTest extends BackendTestCase {

    @Test
    public void showsBmiAndSendsTheProfile() throws Exception {
        String token = signIn("09123334444");
        SharedPref pref = pref();
        pref.setName("نیما");
        pref.setGender("male");
        // Weight 70 and height 175 give 70 / 1.75² = 70 / 3.0625 ≈ 22.857, which the screen shows
        // rounded to 22.86, followed by more text after a line break.
        pref.setSetting("1368/05/20", 70, 175, 66);
        pref.setWakeupTime("06:30");
        BMIActivity activity = Robolectric.buildActivity(BMIActivity.class,
                new Intent().putExtra("goalId", 5)).setup().get();
        TextView digits = activity.findViewById(R.id.digit_bmi);
        assertTrue(digits.getText().toString(), digits.getText().toString().startsWith("22.86\n"));

        View next = activity.findViewById(R.id.btn_setting_next);
        next.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_calculating).getVisibility());
        TextView state = activity.findViewById(R.id.calculate_text);
        String done = activity.getString(R.string.done_diet);
        // done_diet appears only after the update is answered; the goal id 5 from the intent is
        // then saved and the plan count becomes 1.
        waitUntil(() -> done.equals(state.getText().toString()));
        assertEquals(5, pref().getGoalId());
        assertEquals(1, pref().getCount());

        // The server's details record holds each field the screen sent, so these checks cover the
        // request body, not only local state.
        JSONObject details = api("GET", "user/5/details", token, null).getJSONObject("data");
        assertEquals("نیما", details.getString("name"));
        assertEquals("male", details.getString("sex"));
        assertEquals("1368/05/20", details.getString("birth_date"));
        assertEquals(70, details.getInt("weight"));
        assertEquals(175, details.getInt("height"));
        assertEquals(66, details.getInt("goal_weight"));
        assertEquals("06:30", details.getString("wake_up_time"));

        // This second click is the one that leaves for MainActivity and finishes this screen.
        assertTrue(next.isEnabled());
        next.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("UserPlans").contains("عضله‌سازی"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUpdateDoesNotGoOnAndNextSendsItAgain() {
        signIn("09123334444");
        pref().setSetting("1368/05/20", 70, 175, 66);
        BMIActivity activity = Robolectric.buildActivity(BMIActivity.class,
                new Intent().putExtra("goalId", 5)).setup().get();
        View next = activity.findViewById(R.id.btn_setting_next);
        // The failure is set after setup but before the first click, so the update request is the
        // one refused.
        server.failWith("user/update", 500, "{\"success\":false}");
        next.performClick();
        // The button is enabled again once the failed reply is handled; the click after it opens
        // nothing while the update has not succeeded.
        waitUntil(next::isEnabled);
        next.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the reset the test waits for done_diet without another click, so the update sent
        // by the second click is the one that succeeds; only then does Next open MainActivity.
        server.reset();
        signIn("09123334444");
        TextView state = activity.findViewById(R.id.calculate_text);
        waitUntil(() -> activity.getString(R.string.done_diet).equals(state.getText().toString()));
        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
