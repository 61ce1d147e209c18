/*
 * Covers the comments screen for one plan: the average and own rating bars, the comment list, the
 * dialog for writing or editing one's own comment, and like and dislike on each row. Other users'
 * comments are put on the server through comments/store before the screen opens, and open waits
 * until the list adapter holds the expected count. Votes reload the list, so one test keeps a row
 * view from before the reload to check that the server also refuses a second vote. Failure cases
 * switch replies with failWith and expect the spinner hidden and a message shown.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CommunicationActivityTest extends BackendTestCase {

    /** Another user comments through the stand-in's comments/store. */
    private static void comment(String mobile, int planId, String text, int star) throws Exception {
        // Each author signs in with its own mobile, so no comment belongs to the user who opens
        // the screen; the star is sent as a string.
        api("POST", "comments/store", server.signIn(mobile),
                new JSONObject().put("comment", text).put("star", String.valueOf(star)).put("plan_id", planId));
    }

    /** Signs in on plan 1 and opens the screen, waiting for the given number of comments. */
    private static CommunicationActivity open(int comments) {
        signIn("09127778899");
        pref().setGoalId(1);
        CommunicationActivity activity = show(CommunicationActivity.class);
        ListView list = activity.findViewById(R.id.list);
        // The adapter is null until the first load, so it is checked before its count; open(0)
        // thus waits for a loaded, empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == comments);
        return activity;
    }

    /**
     * Reads the text of any TextView in a row; the tests use it for the like and dislike counts.
     */
    private static String count(CommunicationActivity activity, int position, int id) {
        return ((TextView) item(activity, position).findViewById(id)).getText().toString();
    }

    private static float rating(CommunicationActivity activity, int id) {
        return ((RatingBar) activity.findViewById(id)).getRating();
    }

    @Test
    public void showsRatingsAndCommentsAndNewCommentChangesAverage() throws Exception {
        // Two comments on plan 1 and one on plan 2: the screen lists only plan 1's two, averaging
        // (5 + 3) / 2 = 4.0, and the own rating is 0 because this user has not commented.
        comment("09120000001", 1, "Very good", 5);
        comment("09120000002", 1, "Not bad", 3);
        comment("09120000003", 2, "Other plan", 1);
        CommunicationActivity activity = open(2);
        assertEquals(4.0f, rating(activity, R.id.average_rate), 0f);
        assertEquals(0f, rating(activity, R.id.user_rate), 0f);
        // Rows come newest first, so the later "Not bad" with 3 stars is row 0 and "Very good" is
        // row 1.
        View first = item(activity, 0);
        assertEquals(Arrays.asList("کاربر", "Not bad", "0", "0"), Arrays.asList(
                ((TextView) first.findViewById(R.id.item_name)).getText().toString(),
                ((TextView) first.findViewById(R.id.item_view)).getText().toString(),
                count(activity, 0, R.id.item_like), count(activity, 0, R.id.item_dislike)));
        assertEquals(3f, ((RatingBar) first.findViewById(R.id.item_rate)).getRating(), 0f);
        assertEquals("Very good", ((TextView) item(activity, 1).findViewById(R.id.item_view)).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(1);
        ((EditText) dialog.findViewById(R.id.edt_user_view)).setText("Too hard");
        // OK posts the comment, and the screen confirms with a message; the next open lists three
        // comments.
        dialog.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("نظر شما بعد از بررسی نمایش داده خواهد شد."));

        CommunicationActivity again = open(3);
        // With the new 1-star comment, the average is (5 + 3 + 1) / 3 = 3.0 and the own rating bar
        // shows 1.
        assertEquals(3.0f, rating(again, R.id.average_rate), 0f);
        assertEquals(1f, rating(again, R.id.user_rate), 0f);
        assertEquals("Too hard", ((TextView) item(again, 0).findViewById(R.id.item_view)).getText().toString());
        // For a user who has already commented, the dialog opens filled with that comment and its
        // rating.
        again.findViewById(R.id.fab).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Too hard", ((EditText) edit.findViewById(R.id.edt_user_view)).getText().toString());
        assertEquals(1f, ((RatingBar) edit.findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    @Test
    public void likeAndDislikeReloadListAndSecondVoteIsRefused() throws Exception {
        comment("09120000001", 1, "Very good", 5);
        comment("09120000002", 1, "Not bad", 3);
        CommunicationActivity activity = open(2);
        View staleLike = item(activity, 0).findViewById(R.id.img_like);
        staleLike.performClick();
        // The count turning to 1 means the reply came back and the list was reloaded.
        waitUntil(() -> count(activity, 0, R.id.item_like).equals("1"));
        assertEquals("0", count(activity, 0, R.id.item_dislike));
        // The reloaded row takes no second vote; a tap that still reaches the server is refused there.
        assertFalse(item(activity, 0).findViewById(R.id.img_like).performClick());
        staleLike.performClick();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("شما قبلاً به این نظر رأی داده‌اید."));
        assertEquals("1", count(activity, 0, R.id.item_like));

        // A dislike counts only on its own row, and the order holds: row 0 still has "Not bad"
        // with its single like.
        item(activity, 1).findViewById(R.id.img_dislike).performClick();
        waitUntil(() -> count(activity, 1, R.id.item_dislike).equals("1"));
        assertEquals("0", count(activity, 1, R.id.item_like));
        assertEquals("1", count(activity, 0, R.id.item_like));
        assertTrue(texts(item(activity, 0)).contains("Not bad"));
    }

    @Test
    public void recycledRowOfVotedCommentTakesNoVote() throws Exception {
        comment("09120000001", 1, "Voted", 4);
        comment("09120000002", 1, "Second", 4);
        comment("09120000003", 1, "Third", 4);
        String token = server.signIn("09127778899");
        // Index 2 of the server's list is "Voted", which the list shows as its third row; liking
        // it through the API means the screen loads it already voted on.
        int voted = api("GET", "comments/1", token, null).getJSONObject("data").getJSONArray("comments")
                .getJSONObject(2).getInt("id");
        api("POST", "comments/like", token, new JSONObject().put("comment_id", voted).put("like_type", "like"));
        ListView list = open(3).findViewById(R.id.list);
        // Scrolling the first row out makes the list reuse its view for the third, voted comment.
        View first = list.getChildAt(0);
        // Scrolling one pixel past the first row's height takes that row fully off screen.
        list.scrollListBy(first.getHeight() + 1);
        assertSame(first, list.getChildAt(list.getChildCount() - 1));
        assertEquals("Voted", ((TextView) first.findViewById(R.id.item_view)).getText().toString());
        // performClick returns false when no click listener is set, so the reused view took no
        // like handler for an already voted comment.
        assertFalse(first.findViewById(R.id.img_like).performClick());
    }

    @Test
    public void failedOrBrokenLoadAndFailedPostStopTheSpinnerAndSaySo() {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_request);
        signIn("09127778899");
        pref().setGoalId(1);
        // Each pair is a status and a body: a 500 failure, and a 200 success whose star object is
        // empty; both must end in error_request.
        for (String[] reply : new String[][]{{"500", "{\"success\":false}"}, {"200", "{\"success\":true,\"data\":{\"star\":{}}}"}}) {
            server.failWith("comments", Integer.parseInt(reply[0]), reply[1]);
            CommunicationActivity activity = show(CommunicationActivity.class);
            waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(failed));
            assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
        }

        server.reset();
        // After the reset, plan 1 has no comments, so open(0) waits for the empty list.
        CommunicationActivity activity = open(0);
        for (int status : new int[]{500, 401}) {
            // A 500 on posting shows error_request, while a 401 shows wrong_user_info; the same
            // activity and fab serve both passes.
            server.failWith("comments/store", status, "{\"success\":false}");
            activity.findViewById(R.id.fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_user_view)).setText("Good");
            dialog.findViewById(R.id.btnOk).performClick();
            String shown = status == 500 ? failed : activity.getString(R.string.wrong_user_info);
            waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(shown));
            assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
        }
    }
}
