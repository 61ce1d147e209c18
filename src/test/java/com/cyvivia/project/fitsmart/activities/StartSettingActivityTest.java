/*
 * Checks the start screen's gender choice. Tapping a gender stores the gender and its three theme
 * colours in pref(), then starts SettingActivity with every plan as a JSON string extra. A failed
 * plan load instead hides the spinner, shows the request error and starts nothing.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONArray;
import org.junit.Test;

public class StartSettingActivityTest extends BackendTestCase {

    @Test
    public void genderSetsThemeAndOpensWizardWithThePlans() throws Exception {
        signIn("09121110000");
        // Both genders run in one test: each check() shows a fresh start screen for the same
        // signed-in user.
        check(R.id.female, "female", R.color.colorGirlPrimaryDark, R.color.colorGirlPrimary, R.color.colorGirlAccent);
        check(R.id.male, "male", R.color.colorBoyPrimaryDark, R.color.colorBoyPrimary, R.color.colorBoyAccent);
    }

    private static void check(int button, String gender, int dark, int primary, int accent) throws Exception {
        StartSettingActivity activity = show(StartSettingActivity.class);
        activity.findViewById(button).performClick();
        // The preferences are checked only after the intent appears, so gender and colours must be
        // saved by the time the wizard starts.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(gender, pref().getGender());
        assertEquals(ContextCompat.getColor(activity, dark), pref().getPrimaryDarkColor());
        assertEquals(ContextCompat.getColor(activity, primary), pref().getPrimaryColor());
        assertEquals(ContextCompat.getColor(activity, accent), pref().getAccentColor());

        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), wizard.getComponent().getClassName());
        JSONArray plans = new JSONArray(wizard.getStringExtra("JsonArray"));
        // All five plans of both sexes are passed. The wizard grids show four for female and three
        // for male, so two titles appear in both.
        assertEquals(5, plans.length());
        assertEquals("دوران بارداری", plans.getJSONObject(2).getString("title"));
        assertEquals("female", plans.getJSONObject(2).getString("sex"));
        assertEquals("male", plans.getJSONObject(4).getString("sex"));
    }

    @Test
    public void failedPlanLoadHidesSpinnerAndSaysSo() {
        signIn("09121110000");
        // Makes the plans call answer 500 with success false before the screen is shown.
        server.failWith("plans", 500, "{\"success\":false}");
        StartSettingActivity activity = show(StartSettingActivity.class);
        activity.findViewById(R.id.female).performClick();
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));
        // On failure no wizard intent is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
