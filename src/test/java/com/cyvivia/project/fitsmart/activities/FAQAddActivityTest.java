/*
 * Drives the screen where a user asks questions about the current plan and sees their own
 * questions with any answers. A helper signs in, picks plan 1 and waits until the first load ends.
 * The tests check newest-first ordering, that sending reloads the list and clears the field, that
 * a failed load or send stops the spinner and keeps the text, the ten-character minimum, and that
 * a reused row shows the right answer.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FAQAddActivityTest extends BackendTestCase {
    /** Has two questions on plan 1 in the stand-in's seed: the older one answered. */
    private static final String MOBILE = "09123330012";

    /**
     * Plan 1 is stored before the screen is shown, since the questions listed belong to the chosen
     * plan. Waiting for the spinner to go returns on a finished load whether it worked or failed,
     * which the failure test relies on.
     */
    private static FAQAddActivity open(String mobile) {
        signIn(mobile);
        pref().setGoalId(1);
        FAQAddActivity activity = show(FAQAddActivity.class);
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void ownQuestionsWithAnswersAndSendingReloads() {
        FAQAddActivity activity = open(MOBILE);
        ListView list = activity.findViewById(R.id.list);
        // The two seeded questions appear newest first. The answered one yields its question and
        // answer, while the unanswered one yields only its question.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Collections.singletonList("قهوه در این برنامه مجاز است؟"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("صبحانه را چه ساعتی بخورم؟", "تا یک ساعت پس از بیدار شدن."),
                texts(list.getChildAt(1)));

        EditText question = activity.findViewById(R.id.edtQuestion);
        question.setText("میان‌وعده عصر چه باشد؟");
        // Sending reloads the list: the new question appears on top as a third row, and the input
        // is emptied.
        activity.findViewById(R.id.fab).performClick();
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(Collections.singletonList("میان‌وعده عصر چه باشد؟"), texts(list.getChildAt(0)));
        assertEquals("", question.getText().toString());
    }

    @Test
    public void failedLoadOrSendStopsTheSpinnerAndSaysSo() {
        server.failWith("user/faqs", 500, "{\"success\":false}");
        FAQAddActivity activity = open(MOBILE);
        // No wait is needed here, because open already waited for the spinner to go.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));

        server.failWith("faqs/store", 500, "{\"success\":false}");
        EditText question = activity.findViewById(R.id.edtQuestion);
        question.setText("میان‌وعده عصر چه باشد؟");
        // When the send fails, the spinner must stop and the typed question must stay, so it can
        // be sent again.
        activity.findViewById(R.id.fab).performClick();
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertEquals("میان‌وعده عصر چه باشد؟", question.getText().toString());
    }

    @Test
    public void questionNeedsTenCharacters() {
        // A different number from MOBILE signs in here, a user for whom no seeded questions are
        // asserted.
        FAQAddActivity activity = open("09121110012");
        EditText question = activity.findViewById(R.id.edtQuestion);
        View send = activity.findViewById(R.id.fab);
        send.performClick();
        // An empty question is refused with an error on the field.
        assertEquals("تعداد کاراکتر کمتر از حد مجاز است!", String.valueOf(question.getError()));

        // The error is cleared so the next assertion reflects only the next click.
        question.setError(null);
        question.setText("123456789");
        // Nine characters keep the send button disabled. performClick still runs the click
        // listener on a disabled view, so this checks the handler's own length check, and the
        // spinner staying hidden shows no request was sent.
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals("تعداد کاراکتر کمتر از حد مجاز است!", String.valueOf(question.getError()));
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());

        // Ten characters are the minimum that enables sending.
        question.setText("1234567890");
        assertTrue(send.isEnabled());
    }

    @Test
    public void recycledRowShowsTheAnswerOfItsQuestion() throws Exception {
        // Two more questions are posted straight to the API with this user's token, giving four in
        // all. Newest first, the answered seeded question ends up fourth.
        String token = server.signIn(MOBILE);
        for (String text : new String[]{"ناهار را چه ساعتی بخورم؟", "شام را چه ساعتی بخورم؟"})
            api("POST", "faqs/store", token, new JSONObject().put("question", text).put("plan_id", 1));
        ListView list = open(MOBILE).findViewById(R.id.list);
        // The adapter count is checked rather than child views, because only the visible rows are
        // created.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Scrolling the first, unanswered row out makes the list reuse its view for the answered fourth question.
        View first = list.getChildAt(0);
        // Scrolling the first row one pixel past its height out of view makes the list recycle it.
        list.scrollListBy(first.getHeight() + 1);
        assertSame(first, list.getChildAt(list.getChildCount() - 1));
        // The reused view must show both the question and the answer. A row that kept the empty
        // answer of the unanswered question would fail here.
        assertEquals(Arrays.asList("صبحانه را چه ساعتی بخورم؟", "تا یک ساعت پس از بیدار شدن."), texts(first));
    }
}
