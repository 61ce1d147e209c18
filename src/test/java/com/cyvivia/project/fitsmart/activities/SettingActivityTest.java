/*
 * Drives the settings wizard through Robolectric as a user would. wizard() signs in, taps a gender
 * on the start screen, builds SettingActivity from the intent that screen starts, and waits for
 * the plan grid to fill. The tests then tap plan pictures, fill value rows through their dialogs,
 * turn number-picker wheels and press next or back. After each action they check which step layout
 * is visible, whether next is enabled and what was saved in pref(). Every helper reads the newest
 * dialog from ShadowDialog, so a row must be clicked before its dialog is read or typed into.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivityTest extends BackendTestCase {

    @Test
    public void femaleWizardRegistersTheChosenGoal() {
        SettingActivity activity = wizard(R.id.female);
        GridView grid = activity.findViewById(R.id.gridView);
        // The female grid shows four plans in this fixed order, two of which appear only here and
        // not in the male grid. Next stays disabled until a plan is picked.
        assertEquals(Arrays.asList("افزایش وزن", "کاهش وزن", "دوران بارداری", "دوران شیردهی"), texts(grid));
        View next = activity.findViewById(R.id.btn_setting_next);
        assertFalse(next.isEnabled());
        goal(grid, "دوران بارداری");
        // Picking a plan copies its title into the step's text view, which is how the test
        // confirms the tap reached the right item.
        assertEquals("دوران بارداری", text(activity, R.id.textview));
        next.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step3).getVisibility());
        // Moving to step 3 disables next again until every value on that step is filled.
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.txt_birthday_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup picker = dialog.findViewById(R.id.persianDatePicker);
        // Before any birthday is chosen, the date dialog opens on this default. values() reads
        // year, month and day from the picker's first three children in that order.
        assertEquals(Arrays.asList(1370, 1, 13), values(picker));
        // move() is used rather than setValue() alone so the picker's change listener updates the
        // date it will report on OK.
        move((NumberPicker) picker.getChildAt(0), 1371);
        move((NumberPicker) picker.getChildAt(1), 2);
        move((NumberPicker) picker.getChildAt(2), 5);
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // Month 2 and day 5 come back zero-padded. The same string is already in the preferences
        // at OK, before the wizard finishes.
        assertEquals("1371/02/05", text(activity, R.id.txt_birthday_value));
        assertEquals("1371/02/05", pref().getBirthDate());

        enter(activity, R.id.txt_weight_value, R.id.edt_dialog_weight, "68");
        enter(activity, R.id.txt_height_value, R.id.edt_dialog_height, "164");
        // Three of the four step-3 values are in, so next stays off; only the target weight
        // completes the set.
        assertFalse(next.isEnabled());
        enter(activity, R.id.txt_target_weight_value, R.id.edt_dialog_target_weight, "60");
        assertTrue(next.isEnabled());
        // The height row shows the number, a space and the centimetre unit string.
        assertEquals("164 " + activity.getString(R.string.text_cm), text(activity, R.id.txt_height_value));
        next.performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step4).getVisibility());
        // Step 4 starts with next disabled until a wake-up time is confirmed.
        assertFalse(next.isEnabled());
        move(activity.findViewById(R.id.hourNumberPicker), 6);
        move(activity.findViewById(R.id.minuteNumberPicker), 45);
        // Turning the wheels is not enough; the time counts only after btn_time_ok.
        activity.findViewById(R.id.btn_time_ok).performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        Intent bmi = shadowOf(activity).getNextStartedActivity();
        assertEquals(BMIActivity.class.getName(), bmi.getComponent().getClassName());
        // The last next starts BMIActivity, and the goalId extra carries 3 for the plan picked in
        // this test.
        assertEquals(3, bmi.getIntExtra("goalId", 0));
        // Wheels set to 6 and 45 are saved zero-padded as hours and minutes.
        assertEquals("06:45", pref().getWakeupTime());
        assertEquals("1371/02/05", pref().getBirthDate());
        // Weight, height and target weight are stored as integers, in the order they were typed.
        assertEquals(Arrays.asList(68, 164, 60), Arrays.asList(pref().getWeight(), pref().getHeight(), pref().getTargetWeight()));
    }

    @Test
    public void maleGridLeavesOutFemalePlans() {
        SettingActivity activity = wizard(R.id.male);
        GridView grid = activity.findViewById(R.id.gridView);
        // The male grid has three plans, the third of which is missing from the female grid.
        assertEquals(Arrays.asList("افزایش وزن", "کاهش وزن", "عضله‌سازی"), texts(grid));
        // The female-only layout is hidden for a male wizard.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_female).getVisibility());
        goal(grid, "عضله‌سازی");
        // On the first wizard step, picking a plan is the only condition for next.
        assertTrue(activity.findViewById(R.id.btn_setting_next).isEnabled());
    }

    @Test
    public void nextWaitsForAllValuesAndNamesTheFirstMissing() {
        SettingActivity activity = wizard(R.id.female);
        goal(activity.findViewById(R.id.gridView), "کاهش وزن");
        View next = activity.findViewById(R.id.btn_setting_next);
        // This reaches step 3 with nothing filled, so every later entry can be checked against the
        // missing-value message.
        next.performClick();

        enter(activity, R.id.txt_weight_value, R.id.edt_dialog_weight, "7");
        // A weight of 7 is refused: the dialog stays open and the row stays empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(activity, R.id.txt_weight_value));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_weight)).setText("72");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // After each accepted entry a snackbar names the first value still missing. Birthday is
        // named even though weight and target weight are already in.
        snackbar(activity, R.string.error_message_birthday);
        enter(activity, R.id.txt_target_weight_value, R.id.edt_dialog_target_weight, "65");
        snackbar(activity, R.string.error_message_birthday);
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.txt_birthday_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Pressing OK without turning any wheel accepts the dialog's default date.
        assertEquals("1370/01/13", text(activity, R.id.txt_birthday_value));
        // With birthday filled, height is the only value left, so the message moves on to it.
        snackbar(activity, R.string.error_message_height);
        assertFalse(next.isEnabled());
        enter(activity, R.id.txt_height_value, R.id.edt_dialog_height, "180");
        // Height is the last missing value, so next turns on.
        assertTrue(next.isEnabled());
    }

    @Test
    public void backWalksTheStepsAndClosesOnTheFirst() {
        SettingActivity activity = wizard(R.id.female);
        goal(activity.findViewById(R.id.gridView), "افزایش وزن");
        View next = activity.findViewById(R.id.btn_setting_next);
        next.performClick();
        activity.findViewById(R.id.txt_birthday_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        enter(activity, R.id.txt_weight_value, R.id.edt_dialog_weight, "55");
        enter(activity, R.id.txt_height_value, R.id.edt_dialog_height, "160");
        enter(activity, R.id.txt_target_weight_value, R.id.edt_dialog_target_weight, "62");
        next.performClick();
        // This is now step 4, where next waits for the wake-up time.
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_step4).getVisibility());
        // Going back to step 3 re-enables next because the values entered there are kept.
        assertTrue(next.isEnabled());
        // The system back key walks one step back just as the on-screen back button does.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_step3).getVisibility());
        // Step 2 is the wizard's first layout here, and one back from step 3 does not close the
        // activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Back on step 2 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Picks the gender on the start screen and opens the wizard it starts. */
    private static SettingActivity wizard(int gender) {
        signIn("09127778888");
        StartSettingActivity start = show(StartSettingActivity.class);
        start.findViewById(gender).performClick();
        // The start screen starts the wizard only after its plan load answers, so the test waits
        // for the intent instead of reading it at once.
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // The grid fills after setup, so the helper returns only once at least one item is laid
        // out.
        waitUntil(() -> grid.getChildCount() > 0);
        return activity;
    }

    /** Taps the picture of the plan with this title in the grid. */
    private static void goal(GridView grid, String title) {
        // Only laid-out children are searched, so a plan scrolled out of view would not be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.item_text)).getText().toString())) {
                // The click goes to the item's image, not to the row view.
                item.findViewById(R.id.item_image).performClick();
                return;
            }
        }
        // The failure lists the titles that were found, which shows whether the grid was filtered
        // or still empty.
        throw new AssertionError("no plan " + title + " in " + texts(grid));
    }

    /** Turns a wheel to the value as a user's swipe does: the value changes and the listener hears of it. */
    private static void move(NumberPicker wheel, int value) {
        // The old value is captured before setValue() because the listener is told both the old
        // and the new value.
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue() does not call the change listener, so the helper calls it by
        // hand as a swipe would.
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        // A wheel without a listener only changes its value.
        if (listener != null)
            listener.onValueChange(wheel, old, value);
    }

    private static List<Integer> values(ViewGroup picker) {
        List<Integer> values = new ArrayList<>();
        // Every child is cast to NumberPicker, so the picker must hold only wheels; values come
        // back in child order.
        for (int i = 0; i < picker.getChildCount(); i++)
            values.add(((NumberPicker) picker.getChildAt(i)).getValue());
        return values;
    }

    /** Opens a value row's dialog, types the value and presses OK. */
    private static void enter(SettingActivity activity, int row, int field, String value) {
        activity.findViewById(row).performClick();
        // This takes whatever dialog opened last, so the row click must open one. When an entry is
        // refused, that dialog stays open and can be reused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** Waits until the newest snackbar on the screen shows this text. */
    private static void snackbar(SettingActivity activity, int text) {
        // Snackbars can appear after a delay, so the check repeats until it holds.
        waitUntil(() -> {
            List<String> found = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), found);
            // Only the last snackbar text in tree order is compared, so an older snackbar still on
            // screen cannot satisfy the wait. An empty list keeps waiting.
            return !found.isEmpty() && found.get(found.size() - 1).equals(activity.getString(text));
        });
    }

    /**
     * Walks the view tree depth first, parent before children, collecting the text of every view
     * with the snackbar's text id.
     */
    private static void collect(View view, List<String> found) {
        if (view.getId() == R.id.snackbar_text)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }
}
