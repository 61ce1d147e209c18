/*
 * Drives the plan's question list. It checks that each row starts collapsed, that tapping a row
 * expands it to show the answer and an up arrow, that rows expand independently, and that the add
 * button opens the ask screen. A failed load must stop the spinner and show the request error.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FAQListActivityTest extends BackendTestCase {
    /**
     * The two question-answer pairs plan 2 is expected to list, in this order.
     */
    private static final String Q1 = "شام را تا چه ساعتی بخورم؟", A1 = "بهتر است دست\u200cکم سه ساعت پیش از خواب باشد.";
    private static final String Q2 = "میوه در رژیم مجاز است؟", A2 = "بله، روزانه دو تا سه واحد.";

    @Test
    public void plansQuestionsExpandOnTapAndButtonOpensAsk() {
        signIn("09121110011");
        // Plan 2 is chosen before showing, since the list loads that plan's questions.
        pref().setGoalId(2);
        FAQListActivity activity = show(FAQListActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(Collections.singletonList(Q1), texts(first));
        assertEquals(Collections.singletonList(Q2), texts(second));

        // A tap expands the row in place: its texts grow to question plus answer and the arrow
        // icon switches to the up drawable.
        first.performClick();
        assertEquals(Arrays.asList(Q1, A1), texts(first));
        assertEquals(R.drawable.ic_arrow_up,
                shadowOf(((ImageView) first.findViewById(R.id.item_arrow)).getDrawable()).getCreatedFromResId());
        // Expanding the second row leaves the first one expanded as well.
        second.performClick();
        assertEquals(Arrays.asList(Q2, A2), texts(second));
        // A second tap on the first row collapses only that row, so expansion is kept for each row
        // and not shared.
        first.performClick();
        assertEquals(Collections.singletonList(Q1), texts(first));
        assertEquals(Arrays.asList(Q2, A2), texts(second));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(FAQAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadHidesSpinnerAndSaysSo() {
        signIn("09121110011");
        pref().setGoalId(2);
        // A failing load must show the request error and hide the spinner.
        server.failWith("faqs", 500, "{\"success\":false}");
        FAQListActivity activity = show(FAQListActivity.class);
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
    }
}
