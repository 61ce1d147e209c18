/*
 * Drives the plan picker. It is started with the user's plans passed as a JSON string, lists their
 * titles, and on a pick stores the plan's id and title as the goal and finishes. Started with no
 * plans, it shows the empty placeholder.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class GoalActivityTest extends BackendTestCase {

    @Test
    public void listsUserPlansAndPickStoresGoal() {
        // The "UserPlans" extra is a JSON array string, and each plan carries an id, a title and
        // an image_url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoalActivity.class).putExtra("UserPlans",
                "[{\"id\":1,\"title\":\"افزایش وزن\",\"image_url\":\"\"},{\"id\":2,\"title\":\"کاهش وزن\",\"image_url\":\"\"},"
                        + "{\"id\":5,\"title\":\"عضله‌سازی\",\"image_url\":\"\"}]");
        GoalActivity activity = show(GoalActivity.class, intent);
        ListView list = activity.findViewById(R.id.list);
        // populateItems makes the list create its row views under Robolectric, so texts can read
        // the titles.
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("افزایش وزن", "کاهش وزن", "عضله‌سازی"), texts(list));

        // Picking the third row stores that plan's id, 5, and its title, then the screen finishes.
        shadowOf(list).performItemClick(2);
        assertEquals(5, pref().getGoalId());
        assertEquals("عضله‌سازی", pref().getGoal());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPlansShowsPlaceholder() {
        // MainActivity passes no plans when the user has one.
        GoalActivity activity = show(GoalActivity.class);
        // With no extra, the empty placeholder and the no-item text are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.no_item_found)));
    }
}
