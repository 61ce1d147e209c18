/*
 * Tests the diet screen for one section id. It loads the section's tabs, shows the first tab's
 * contents as numbered rows, may show the section's message in a dialog, and loads a tab's
 * contents when that tab is tapped. Replies are reshaped through failWith to cover failed, broken
 * and empty sections, and a locked section is also checked. The last test holds the request queue
 * so the reply arrives after the screen is destroyed, and checks that no dialog opens.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class DietActivityTest extends BackendTestCase {

    private static DietActivity open(int sectionId) {
        signIn("09125556677");
        // FitId carries the section id; per the assertions below, 11 has a message, 21 has none
        // and 12 is locked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DietActivity.class).putExtra("FitId", sectionId);
        return show(DietActivity.class, intent);
    }

    private static List<String> rows(DietActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        // ListView builds row views only when laid out; populateItems creates them so texts can
        // read every row.
        shadowOf(list).populateItems();
        return texts(list);
    }

    @Test
    public void showsTabsFirstContentsMessageAndTabLoadsItsContents() {
        DietActivity activity = open(11);
        ViewGroup tabs = activity.findViewById(R.id.layoutTab);
        waitUntil(() -> tabs.getChildCount() == 2);
        // Rows are numbered from 1 in order, and the section's message is the first text of the
        // latest dialog.
        assertEquals(Arrays.asList("روز اول", "روز دوم"), texts(tabs));
        assertEquals(Arrays.asList("1- صبحانه: دو عدد تخم‌مرغ، نان سبوس‌دار و یک لیوان شیر",
                "2- ناهار: برنج، مرغ و سالاد", "3- شام: عدسی با نان"), rows(activity));
        assertEquals("پیش از شروع، هر روز دست‌کم هشت لیوان آب بنوشید.",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));

        // Tapping a tab loads its own contents, two rows for the second tab; tapping the first tab
        // again brings back its three.
        tabs.getChildAt(1).performClick();
        waitUntil(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList("1- صبحانه: جو دوسر با شیر و موز", "2- ناهار: ماکارونی با گوشت"), rows(activity));
        tabs.getChildAt(0).performClick();
        waitUntil(() -> rows(activity).size() == 3);
    }

    @Test
    public void sectionWithoutMessageShowsNoDialogAndLockedSectionIsRefused() {
        DietActivity plain = open(21);
        ViewGroup tabs = plain.findViewById(R.id.layoutTab);
        waitUntil(() -> tabs.getChildCount() == 2);
        assertEquals(2, rows(plain).size());
        // No dialog has opened at all, since section 21 has no message.
        assertNull(ShadowDialog.getLatestDialog());

        DietActivity locked = open(12);
        // A locked section shows its message and builds no tabs and no rows.
        waitUntil(() -> texts(locked.getWindow().getDecorView()).contains("این بخش قفل است. ابتدا آن را خریداری کنید."));
        assertEquals(0, ((ViewGroup) locked.findViewById(R.id.layoutTab)).getChildCount());
        assertTrue(rows(locked).isEmpty());
    }

    @Test
    public void failedOrBrokenRepliesStopTheSpinnerAndSaySo() {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_request);
        server.failWith("sections", 500, "{\"success\":false}");
        DietActivity down = open(11);
        waitUntil(() -> texts(down.getWindow().getDecorView()).contains(failed));
        assertEquals(View.GONE, down.findViewById(R.id.avi).getVisibility());

        // A section object without subSections or contents counts as broken and shows
        // error_request.
        server.failWith("sections", 200, "{\"success\":true,\"data\":{\"section\":{}}}");
        DietActivity broken = open(11);
        waitUntil(() -> texts(broken.getWindow().getDecorView()).contains(failed));

        // Empty lists are accepted: loading ends with the spinner hidden and neither a message
        // dialog nor an error.
        server.failWith("sections", 200, "{\"success\":true,\"data\":{\"section\":{\"subSections\":[],\"contents\":[]}}}");
        DietActivity bare = open(11);
        waitUntil(() -> bare.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertNull(ShadowDialog.getLatestDialog());

        server.reset();
        DietActivity activity = open(11);
        ViewGroup tabs = activity.findViewById(R.id.layoutTab);
        waitUntil(() -> tabs.getChildCount() == 2);
        // The failure is set only after the tabs have loaded, so only the tab's contents request
        // gets the reply without data.
        server.failWith("contents", 200, "{\"success\":true}");
        tabs.getChildAt(1).performClick();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(failed));
    }

    @Test
    public void replyAfterLeavingShowsNoDialog() {
        signIn("09125556677");
        // the queue holds the request until the screen is gone
        G.getInstance().getRequestQueue().stop();
        // setup and destroy run back to back, so the screen is gone before any reply.
        Robolectric.buildActivity(DietActivity.class, new Intent(RuntimeEnvironment.getApplication(), DietActivity.class)
                .putExtra("FitId", 11)).setup().destroy();
        // Restarting lets the held request go out; waiting 2 s of wall time gives its reply time
        // to reach the destroyed screen, which must open no dialog.
        G.getInstance().getRequestQueue().start();
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
