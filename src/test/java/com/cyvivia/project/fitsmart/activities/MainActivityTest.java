/*
 * Robolectric tests of MainActivity: the drawer header, the goal picker, the welcome, education
 * and after-nine dialogs, navigation from cards and menu items, the message badge and sign-out.
 * start() writes the preferences that sign-in and the intro screen write, then launches with the
 * PLANS extra and a MessageCount of 3. Which dialogs appear depends on the stored wake-up time,
 * the plan count and the firstRun flag. ShadowDialog's list of shown dialogs keeps growing across
 * starts within one test, so later counts include the dialogs from earlier starts.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends BackendTestCase {
    /**
     * Two plans with ids 1 and 2 and empty image URLs. The picker is expected to list their titles
     * in this order, and picking row 1 stores id 2.
     */
    private static final String PLANS = "[{\"id\":1,\"title\":\"افزایش وزن\",\"image_url\":\"\"},"
            + "{\"id\":2,\"title\":\"کاهش وزن\",\"image_url\":\"\"}]";

    /** Stores what sign-in and the intro screen store, then opens the home screen as IntroActivity does. */
    private static ActivityController<MainActivity> start(String wakeUp, int planCount) {
        SharedPref pref = pref();
        pref.setName("Sara");
        pref.setMobile("09121112233");
        pref.setGoal("افزایش وزن");
        // The drawer shows 1250000 grouped by thousands as "موجودی: 1,250,000 ریال".
        pref.setBalance(1250000);
        pref.setWakeupTime(wakeUp);
        pref.setCount(planCount);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("UserPlans", PLANS).putExtra("MessageCount", 3);
        // setup() takes the activity all the way to a resumed, visible state. Any dialog shown on
        // start is therefore already in ShadowDialog's list when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static List<String> dialogTexts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void drawerShowsUserAndGoalPickerStoresThePick() {
        // firstRun(true) is the state reached after the education dialog has been dismissed. With
        // it, no welcome dialog appears and the goal picker for two plans is the only dialog.
        pref().firstRun(true);
        MainActivity activity = start("07:30", 2).get();
        assertEquals(Arrays.asList("Sara", "09121112233", "هدف شما: افزایش وزن", "موجودی: 1,250,000 ریال"),
                Arrays.asList(text(activity, R.id.txtName), text(activity, R.id.txtMobile),
                        text(activity, R.id.txtGoal), text(activity, R.id.txtWallet)));
        // The badge shows the MessageCount extra of 3 passed by start().
        assertEquals("3", text(activity, R.id.messageCount));

        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ListView list = picker.findViewById(R.id.list);
        // populateItems turns the adapter's rows into real child views, so texts() and
        // performItemClick can reach them.
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("افزایش وزن", "کاهش وزن"), texts(list));
        // Row 1 is the second plan (id 2). Picking it stores that id and title, rewrites the
        // drawer goal line and dismisses the picker.
        shadowOf(list).performItemClick(1);
        assertEquals(2, pref().getGoalId());
        assertEquals("کاهش وزن", pref().getGoal());
        assertEquals("هدف شما: کاهش وزن", text(activity, R.id.txtGoal));
        assertFalse(picker.isShowing());
    }

    @Test
    public void welcomeUntilFirstRunMarkedAfterNineAndPickerRules() {
        String afterNine = RuntimeEnvironment.getApplication().getString(R.string.text_after_nine);
        start("09:01", 1);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // firstRun is unset here, so the welcome dialog shows first. The after-nine dialog follows
        // because 09:01 is later than 09:00.
        assertEquals(2, shown.size()); // one plan: no goal picker
        Dialog welcome = shown.get(0);
        assertTrue(dialogTexts(welcome).get(0).startsWith("سلام Sara عزیز"));
        assertEquals(afterNine, dialogTexts(shown.get(1)).get(0));

        // The welcome button clears firstRun and opens the education dialog, read as the latest
        // dialog. Only that dialog's button sets the flag back to true.
        welcome.findViewById(R.id.button).performClick();
        assertFalse(pref().firstRun());
        Dialog education = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(education).get(0).startsWith("کاربر گرامی"));
        education.findViewById(R.id.button).performClick();
        assertTrue(pref().firstRun());

        // Marked: a later start at 09:00 shows neither the welcome nor the after-nine dialog.
        start("09:00", 1);
        // The count stays at 3: the welcome, after-nine and education dialogs from before. Nothing
        // new shows, because firstRun is now set and 09:00 is not after nine.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        start("10:00", 3);
        // The dialogs from this third start are those after index 3. With three plans and 10:00,
        // they are the goal picker, found by its list view, and the after-nine dialog.
        List<Dialog> later = ShadowDialog.getShownDialogs().subList(3, ShadowDialog.getShownDialogs().size());
        assertEquals(2, later.size());
        assertTrue(later.get(0).findViewById(R.id.list) != null);
        assertEquals(afterNine, dialogTexts(later.get(1)).get(0));
    }

    @Test
    public void cardsAndDrawerItemsOpenScreensBellClearsAndExitSignsOut() {
        pref().firstRun(true);
        pref().setToken("token-1");
        ActivityController<MainActivity> controller = start("07:30", 1);
        MainActivity activity = controller.get();
        // ids and screens are parallel arrays: entry i of one pairs with entry i of the other.
        // Adding a view needs an entry at the same place in both.
        int[] ids = {R.id.card_main_program, R.id.card_main_communication, R.id.card_main_question,
                R.id.card_main_education, R.id.card_main_profile, R.id.card_main_share, R.id.menuProfile,
                R.id.menuBalance, R.id.menuGoals, R.id.menuNews, R.id.menuAbout};
        Class<?>[] screens = {FitsActivity.class, CommunicationActivity.class, FAQListActivity.class,
                EducationListActivity.class, ProfileActivity.class, InviteActivity.class, ProfileActivity.class,
                TransactionsActivity.class, GoalActivity.class, NewsActivity.class, InviteActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Both the share card and the About menu open InviteActivity; only the TypeActivity
            // extra tells them apart.
            if (ids[i] == R.id.card_main_share) assertEquals("Share", started.getStringExtra("TypeActivity"));
            if (ids[i] == R.id.menuAbout) assertEquals("About", started.getStringExtra("TypeActivity"));
            // The goals menu passes the home screen's UserPlans extra on unchanged.
            if (ids[i] == R.id.menuGoals) assertEquals(PLANS, started.getStringExtra("UserPlans"));
        }

        activity.findViewById(R.id.notification).performClick();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messageCount).getVisibility());
        // Tapping the bell alone leaves the badge visible. It disappears only after the screen is
        // paused and resumed.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.messageCount).getVisibility());

        activity.findViewById(R.id.menuExit).performClick();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exit resets the stored token to an empty string and the balance to 0, starts
        // IntroActivity and finishes the home screen.
        assertEquals("", pref().getToken());
        assertEquals(0, pref().getBalance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPlansExtraOpensWithoutPicker() {
        pref().firstRun(true);
        pref().setCount(2);
        // Without extras there is no UserPlans, so no picker shows even with a stored count of 2,
        // and firstRun being set keeps the welcome away.
        MainActivity activity = show(MainActivity.class);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_main_program).getVisibility());
    }

    /**
     * A hidden view yields null, so a string comparison fails when the view is not visible instead
     * of reading its text.
     */
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
