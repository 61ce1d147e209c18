/*
 * Tests of ProfileActivity. The screen loads the user's details for the plan id stored in
 * preferences and edits them through per-row dialogs, two switches and a name field. Update then
 * saves everything to preferences and the server and closes the screen. arrangeProfile seeds the
 * server profile through "user/update" and stores goal id 2 to match it. The error tests change
 * the stored goal id or token, or make a route fail, so each open() or update() meets a different
 * server answer.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileActivityTest extends BackendTestCase {
    /**
     * Both units start with a space. After a dialog edit the screen writes the number, a space and
     * then the unit, so those expected texts carry two spaces, as in "68 " + KG.
     */
    private static final String KG = " کیلوگرم", CM = " سانتی‌متر";

    /** A user with plan 2 and a stored profile, the plan chosen in the app. */
    private String arrangeProfile(String wakeUpTime) throws Exception {
        String token = signIn("09120000017");
        api("POST", "user/update", token, new JSONObject().put("plan_id", 2).put("name", "سارا").put("sex", "female")
                .put("birth_date", "1370/01/13").put("weight", 70).put("height", 165).put("goal_weight", 60)
                .put("wake_up_time", wakeUpTime == null ? JSONObject.NULL : wakeUpTime).put("bmi", 25));
        // Details are requested for the goal id in preferences, so this id must match the plan_id
        // seeded above.
        pref().setGoalId(2);
        return token;
    }

    private static ProfileActivity open() {
        ProfileActivity activity = show(ProfileActivity.class);
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        return activity;
    }

    /** Opens a row's dialog the way its android:onClick="Profile" does. */
    private static Dialog row(ProfileActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Types a label into a number picker's field and leaves it, as a user entering a value does. */
    private static void pick(NumberPicker picker, String label) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            // A NumberPicker keeps its text field among its children. Focusing it, setting the
            // text and clearing focus makes the picker take the typed label as its value; if
            // requestFocus failed, the value would not be committed.
            if (picker.getChildAt(i) instanceof EditText) {
                EditText input = (EditText) picker.getChildAt(i);
                assertTrue(input.requestFocus());
                input.setText(label);
                input.clearFocus();
            }
        }
    }

    @Test
    public void loadsDetailsAndUpdateSavesThemAndCloses() throws Exception {
        String token = arrangeProfile("07:30");
        ProfileActivity activity = open();
        assertEquals("سارا", text(activity, R.id.edt_name));
        assertEquals("1370/01/13", text(activity, R.id.txt_birthday_value));
        assertEquals("70" + KG, text(activity, R.id.txt_weight_value));
        assertEquals("165" + CM, text(activity, R.id.txt_height_value));
        assertEquals("60" + KG, text(activity, R.id.txt_target_weight_value));
        assertEquals("07:30", text(activity, R.id.text_wakeup_time_value));
        Switch gender = activity.findViewById(R.id.your_gender), push = activity.findViewById(R.id.push_status);
        // The stored sex "female" shows as an unchecked gender switch. Clicking it later saves
        // "male".
        assertFalse(gender.isChecked());
        assertTrue(push.isChecked());

        Dialog weight = row(activity, R.id.weight_value);
        EditText field = weight.findViewById(R.id.edt_dialog_weight);
        assertEquals("70", field.getText().toString());
        field.setText("68");
        weight.findViewById(R.id.btnOk).performClick();
        assertEquals("68 " + KG, text(activity, R.id.txt_weight_value));

        Dialog time = row(activity, R.id.wakeup_time);
        pick(time.findViewById(R.id.hourNumberPicker), "06");
        pick(time.findViewById(R.id.minuteNumberPicker), "45");
        time.findViewById(R.id.btnOk).performClick();
        assertFalse(time.isShowing());
        assertEquals("06:45", text(activity, R.id.text_wakeup_time_value));

        gender.performClick();
        // Turning push off is sent to the server as the string "false".
        push.performClick();
        ((EditText) activity.findViewById(R.id.edt_name)).setText("سارا رضایی");
        activity.findViewById(R.id.update_profile).performClick();
        // The screen finishes only after the update request succeeds. Waiting for that ensures the
        // save is done before preferences and the server are read.
        waitUntil(activity::isFinishing);

        SharedPref pref = pref();
        assertEquals(68, pref.getWeight());
        assertEquals(165, pref.getHeight());
        assertEquals(60, pref.getTargetWeight());
        assertEquals("06:45", pref.getWakeupTime());
        assertEquals("male", pref.getGender());
        assertEquals("سارا رضایی", pref.getName());
        JSONObject stored = api("GET", "user/2/details", token, null).getJSONObject("data");
        assertEquals("سارا رضایی", stored.getString("name"));
        assertEquals("male", stored.getString("sex"));
        assertEquals("false", stored.getString("push_status"));
        assertEquals(68, stored.getInt("weight"));
        assertEquals(60, stored.getInt("goal_weight"));
        assertEquals("06:45", stored.getString("wake_up_time"));
        assertEquals("1370/01/13", stored.getString("birth_date"));
    }

    @Test
    public void dialogsShowPickedValuesAndRefuseSingleDigits() throws Exception {
        arrangeProfile(null);
        ProfileActivity activity = open();
        assertEquals("", text(activity, R.id.text_wakeup_time_value));

        Dialog birthday = row(activity, R.id.birthday_value);
        ViewGroup picker = birthday.findViewById(R.id.persianDatePicker);
        // The Persian date picker's first three children are the year, month and day pickers,
        // starting at the stored 1370/01/13.
        NumberPicker year = (NumberPicker) picker.getChildAt(0), month = (NumberPicker) picker.getChildAt(1),
                day = (NumberPicker) picker.getChildAt(2);
        assertEquals(1370, year.getValue());
        assertEquals(1, month.getValue());
        assertEquals(13, day.getValue());
        year.setValue(1371);
        month.setValue(2);
        day.setValue(5);
        birthday.findViewById(R.id.btnOk).performClick();
        // Single-digit month 2 and day 5 are zero-padded to 1371/02/05. The birth date reaches
        // preferences as soon as OK is tapped, without the update button.
        assertEquals("1371/02/05", text(activity, R.id.txt_birthday_value));
        assertEquals("1371/02/05", pref().getBirthDate());

        Dialog height = row(activity, R.id.height_value);
        EditText heightField = height.findViewById(R.id.edt_dialog_height);
        // The height dialog shares its layout with the weight dialog, with the weight part hidden.
        assertEquals(View.GONE, height.findViewById(R.id.layout_dialog_weight).getVisibility());
        assertEquals("165", heightField.getText().toString());
        // A one-digit height such as 9 is refused: the dialog stays open and the label keeps 165.
        // The three-digit 172 is accepted and closes it.
        heightField.setText("9");
        height.findViewById(R.id.btnOk).performClick();
        assertTrue(height.isShowing());
        assertEquals("165" + CM, text(activity, R.id.txt_height_value));
        heightField.setText("172");
        height.findViewById(R.id.btnOk).performClick();
        assertFalse(height.isShowing());
        assertEquals("172 " + CM, text(activity, R.id.txt_height_value));

        Dialog target = row(activity, R.id.target_weight_value);
        EditText targetField = target.findViewById(R.id.edt_dialog_target_weight);
        assertEquals("60", targetField.getText().toString());
        targetField.setText("58");
        // Close dismisses the dialog without applying the typed 58. The test then reopens it and
        // types the value again before OK.
        target.findViewById(R.id.close).performClick();
        assertFalse(target.isShowing());
        assertEquals("60" + KG, text(activity, R.id.txt_target_weight_value));
        target = row(activity, R.id.target_weight_value);
        ((EditText) target.findViewById(R.id.edt_dialog_target_weight)).setText("58");
        target.findViewById(R.id.btnOk).performClick();
        assertEquals("58 " + KG, text(activity, R.id.txt_target_weight_value));
    }

    @Test
    public void detailsErrorsShowSnackbar() throws Exception {
        signIn("09120000018");
        // Goal id 3 names a plan this user has no profile for, and the server's message for that
        // case is shown in the snackbar.
        pref().setGoalId(3);
        ProfileActivity activity = open();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("این برنامه برای شما ثبت نشده است."));

        // An unknown token makes the details request fail with wrong_user_info.
        pref().setToken("unknown");
        activity = open();
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.wrong_user_info)));
    }

    @Test
    public void detailsWithDecimalOrMissingValuesLoad() throws Exception {
        arrangeProfile("07:30");
        // failWith with status 200 serves a hand-made successful details body, with a decimal
        // weight and no goal_weight.
        server.failWith("details", 200, "{\"success\":true,\"data\":{\"name\":\"سارا\",\"sex\":\"female\","
                + "\"push_status\":\"true\",\"birth_date\":\"1370/01/13\",\"weight\":70.5,\"height\":165,"
                + "\"wake_up_time\":\"07:30\"}}");
        ProfileActivity activity = open();
        assertEquals("70.5" + KG, text(activity, R.id.txt_weight_value));
        // The label keeps 70.5, but preferences hold the whole number 70. The missing target
        // weight is stored as 0.
        assertEquals(70, pref().getWeight());
        assertEquals(165, pref().getHeight());
        assertEquals(0, pref().getTargetWeight());
    }

    /** Taps update and waits until the request has ended without closing the screen. */
    private static void update(ProfileActivity activity) {
        activity.findViewById(R.id.update_profile).performClick();
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        // A failed update must leave the screen open, unlike the successful update that finishes
        // it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestsHideSpinnerAndSaySo() throws Exception {
        String token = arrangeProfile("07:30");
        ProfileActivity expired = open();
        // The token is swapped after loading, so only the update request carries the unknown
        // token.
        pref().setToken("unknown");
        update(expired);
        assertTrue(texts(expired.getWindow().getDecorView()).contains(expired.getString(R.string.wrong_user_info)));

        pref().setToken(token);
        // A fresh screen is opened because the token is valid again; only the update route fails,
        // giving error_request.
        server.failWith("user/update", 500, "{\"success\":false}");
        ProfileActivity failed = open();
        update(failed);
        assertTrue(texts(failed.getWindow().getDecorView()).contains(failed.getString(R.string.error_request)));

        // With the details route failing, the screen still hides its spinner and reports
        // error_request.
        server.failWith("details", 500, "{\"success\":false}");
        ProfileActivity empty = open();
        assertTrue(texts(empty.getWindow().getDecorView()).contains(empty.getString(R.string.error_request)));
    }
}
