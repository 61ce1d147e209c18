/*
 * Drives the two-step sign-in screen against the test server: register fills in the name and
 * mobile and sends them, and typing the code the server issued into the verification field moves
 * the screen on. Assertions check both sides, the saved preferences through pref() and the
 * server's record of codes, push tokens and sign-in tokens. The next screen is read with
 * getNextStartedActivity. Refusals are checked by the error set on a field or by text found
 * anywhere in the window.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONObject;
import org.junit.Test;

public class AuthorizeActivityTest extends BackendTestCase {

    @Test
    public void newUserSignsInWithTheCodeAndGoesToGenderScreen() {
        pref().setPushToken("push-7f3a");
        AuthorizeActivity activity = register("سارا", "09121234567");
        assertEquals("push-7f3a", server.pushToken("09121234567"));
        assertEquals("سارا", pref().getName());
        assertEquals("09121234567", pref().getMobile());
        // Until the code is verified, the saved token stays empty.
        assertEquals("", pref().getToken());

        // No button is pressed after typing, and the next activity is asserted right away, so
        // entering the code is all it takes to send it.
        type(activity, R.id.edtVerification, String.valueOf(server.activationCode("09121234567")));
        assertEquals(StartSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // server.signIn gives the token the server holds for this mobile, so equality proves the
        // reply's token was saved; a new user has no plans, so the count is 0.
        assertEquals(server.signIn("09121234567"), pref().getToken());
        assertEquals(0, pref().getCount());
    }

    @Test
    public void returningUserOpensHomeByPlanCount() throws Exception {
        // Giving this user one plan before it signs in on the device makes it a returning user.
        api("POST", "user/update", server.signIn("09125550001"), new JSONObject().put("plan_id", 3));
        AuthorizeActivity one = register("مریم", "09125550001");
        type(one, R.id.edtVerification, String.valueOf(server.activationCode("09125550001")));
        Intent main = shadowOf(one).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With exactly one plan, its id travels as PlanId and is also saved as the goal id, here
        // 3.
        assertEquals(3, main.getIntExtra("PlanId", 0));
        assertEquals(1, main.getIntExtra("UserPlansCount", 0));
        assertEquals(3, pref().getGoalId());

        String token = server.signIn("09125550002");
        // With two plans, PlanId arrives as 0 (the -1 default would show if the extra were
        // absent), and UserPlans carries both plan names.
        api("POST", "user/update", token, new JSONObject().put("plan_id", 1));
        api("POST", "user/update", token, new JSONObject().put("plan_id", 2));
        AuthorizeActivity two = register("علی", "09125550002");
        type(two, R.id.edtVerification, String.valueOf(server.activationCode("09125550002")));
        main = shadowOf(two).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("PlanId", -1));
        assertEquals(2, main.getIntExtra("UserPlansCount", 0));
        String plans = main.getStringExtra("UserPlans");
        assertTrue(plans, plans.contains("افزایش وزن") && plans.contains("کاهش وزن"));
        // The token from the earlier server.signIn for this mobile is the one the device ends up
        // saving.
        assertEquals(token, pref().getToken());
        assertEquals(2, pref().getCount());
    }

    @Test
    public void shortMobileWrongCodeAndNoNetworkAreRefused() {
        AuthorizeActivity activity = show(AuthorizeActivity.class);
        type(activity, R.id.edtName, "رضا");
        // Ten digits are refused on the device with check_mobile, the SMS step stays hidden, and
        // the server's activationCode for this number stays 0.
        type(activity, R.id.edtMobile, "0912123456");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.check_mobile),
                ((EditText) activity.findViewById(R.id.edtMobile)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sms).getVisibility());
        assertEquals(0, server.activationCode("0912123456"));

        activity = register("رضا", "09121234560");
        EditText code = activity.findViewById(R.id.edtVerification);
        // A code the server did not issue sets wrong_user_info on the field, starts nothing and
        // leaves the token empty.
        type(activity, R.id.edtVerification, "0000");
        assertEquals(activity.getString(R.string.wrong_user_info), code.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", pref().getToken());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sending shows Error_connection; the activationCode of 0
        // afterwards shows the server issued no code.
        shadowOf(network).setActiveNetworkInfo(null);
        AuthorizeActivity offline = show(AuthorizeActivity.class);
        type(offline, R.id.edtMobile, "09121234561");
        offline.findViewById(R.id.btnSend).performClick();
        String message = offline.getString(R.string.Error_connection);
        waitUntil(() -> texts(offline.getWindow().getDecorView()).contains(message));
        assertEquals(View.GONE, offline.findViewById(R.id.sms).getVisibility());
        assertEquals(0, server.activationCode("09121234561"));
    }

    @Test
    public void brokenOrRefusedRegisterSaysSo() {
        // The three arrays are read by the same index: a 200 reply whose body has no success field
        // shows error_request, while a 401 refusal shows wrong_user_info.
        int[] statuses = {200, 401};
        String[] bodies = {"{}", "{\"success\":false}"};
        int[] messages = {R.string.error_request, R.string.wrong_user_info};
        for (int i = 0; i < statuses.length; i++) {
            // Each pass sets the register reply first, then opens a fresh activity for that case.
            server.failWith("register", statuses[i], bodies[i]);
            AuthorizeActivity activity = show(AuthorizeActivity.class);
            type(activity, R.id.edtMobile, "09121234562");
            activity.findViewById(R.id.btnSend).performClick();
            String shown = activity.getString(messages[i]);
            waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(shown));
            // In both cases the spinner is hidden, Send is enabled again and the verification step
            // never opens.
            assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
            assertTrue(activity.findViewById(R.id.btnSend).isEnabled());
            assertEquals(View.GONE, activity.findViewById(R.id.sms).getVisibility());
        }
    }

    /** Fills the first step and sends it; returns once the verification step shows. */
    private static AuthorizeActivity register(String name, String mobile) {
        AuthorizeActivity activity = show(AuthorizeActivity.class);
        type(activity, R.id.edtName, name);
        type(activity, R.id.edtMobile, mobile);
        activity.findViewById(R.id.btnSend).performClick();
        View sms = activity.findViewById(R.id.sms);
        waitUntil(() -> sms.getVisibility() == View.VISIBLE);
        // The first step's form must be hidden once the SMS step shows, so callers get the
        // activity on the verification step.
        assertEquals(View.GONE, activity.findViewById(R.id.user).getVisibility());
        return activity;
    }

    /**
     * Sets the text as typing would, so any text watchers on the field run; for edtVerification
     * that is what sends the code.
     */
    private static void type(AuthorizeActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
