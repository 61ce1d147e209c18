/*
 * Tests of the news list against the seeded backend: three posts with title, summary and view
 * count, opening a post's details, and the error path. open() waits until the list is visible and
 * holds three row views, the number of posts this user gets. After one visit to the details
 * screen, a fresh list shows that post's count raised by one.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class NewsActivityTest extends BackendTestCase {

    private static NewsActivity open() {
        NewsActivity activity = show(NewsActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        return activity;
    }

    private static List<String> row(NewsActivity activity, int position) {
        // Each text in a row is trimmed, so padding around the rendered title, summary or count
        // does not affect the comparison.
        return texts(((ListView) activity.findViewById(R.id.list)).getChildAt(position)).stream()
                .map(String::trim).collect(Collectors.toList());
    }

    @Test
    public void postsOpenTheirDetailsAndCountViews() {
        signIn("09121110015");
        NewsActivity news = open();
        assertEquals(Arrays.asList("نوشیدن آب کافی", "آب به سوخت\u200cوساز بدن کمک می\u200cکند.", "12"), row(news, 0));
        assertEquals(Arrays.asList("پادکست خواب خوب", "چرا خواب کافی در کاهش وزن مهم است.", "5"), row(news, 1));
        assertEquals("حرکات کششی صبحگاهی", row(news, 2).get(0));

        ((ListView) news.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(DetailsOfListActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed with show() to open the details screen. Its title is
        // filled in asynchronously, so the test waits for it.
        DetailsOfListActivity details = show(DetailsOfListActivity.class, intent);
        TextView title = details.findViewById(R.id.txt_title);
        waitUntil(() -> title.getText().toString().equals("نوشیدن آب کافی"));
        assertEquals("1403/02/10", ((TextView) details.findViewById(R.id.txt_date)).getText().toString());

        // A new list screen shows 13 views for the first post, one more than the 12 before, so
        // opening its details counted a view.
        assertEquals("13", row(open(), 0).get(2));
    }

    @Test
    public void failedLoadHidesSpinnerAndSaysSo() {
        signIn("09121110015");
        // With the "posts" route failing there are no rows to wait for, so the spinner's
        // disappearance marks the end of the request.
        server.failWith("posts", 500, "{\"success\":false}");
        NewsActivity news = show(NewsActivity.class);
        waitUntil(() -> news.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertTrue(texts(news.getWindow().getDecorView()).contains(news.getString(R.string.error_request)));
    }
}
