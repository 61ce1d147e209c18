/*
 * Drives the education list screen against the backend server and checks what a user sees and
 * which screens it opens. The helpers sign in, show the activity and wait for the list before a
 * test reads a row, taps it or reads the latest dialog. Category tabs reload the list, and
 * unlocked items open the details screen. Locked items either buy from the wallet or lead through
 * a top-up dialog to a payment page. Deep links that carry a payment outcome are covered, as are
 * empty or failed loads, failed purchases and rows reused while scrolling.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class EducationListActivityTest extends BackendTestCase {
    /**
     * Every test signs in with this number. The wallet set on the server and any item bought stay
     * tied to one user, and the last part of lockedItemBuysFromWalletOrTopsUp relies on the
     * purchase still holding when the screen is opened again.
     */
    private static final String MOBILE = "09121110013";

    /**
     * Waits until the list is visible, has an adapter and holds the first tab's three items. Later
     * calls to row and tap can then find a view at positions 0 to 2 instead of racing the load.
     */
    private static EducationListActivity open() {
        signIn(MOBILE);
        EducationListActivity activity = show(EducationListActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return activity;
    }

    /** The texts of a list row, trimmed (the briefs are HTML). */
    private static List<String> row(Activity activity, int position) {
        return texts(item(activity, position)).stream().map(String::trim).collect(Collectors.toList());
    }

    /**
     * Clicks the row view itself, so it reaches the list's own click handling and not an inner
     * button.
     */
    private static void tap(Activity activity, int position) {
        item(activity, position).performClick();
    }

    /**
     * Reads from whichever dialog was shown last. It throws if no dialog was shown or the id is
     * not a TextView, so callers use it only right after a tap that opens one.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private static void assertOpensDetails(Activity activity, int itemId) {
        // A one-slot array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent from the queue. The result is
        // kept in the same call that polls, because asking a second time would return null.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DetailsOfListActivity.class.getName(), next[0].getComponent().getClassName());
        // The default of 0 makes a missing "ItemId" extra fail against any real id.
        assertEquals(itemId, next[0].getIntExtra("ItemId", 0));
        assertEquals("Education", next[0].getStringExtra("type"));
    }

    @Test
    public void categoryTabsSwitchItemsAndOpenItems() {
        EducationListActivity activity = open();
        assertEquals(Arrays.asList("تغذیه", "ورزش", "سلامت"), texts(activity.findViewById(R.id.layoutTab)));
        // Each row yields four texts in layout order, with title, brief and price label first.
        // Paid prices use comma grouping, such as 10,000.
        assertEquals(Arrays.asList("گروه\u200cهای غذایی", "شش گروه اصلی غذایی و سهم هر کدام در روز.", "قیمت: رایگان", "30"),
                row(activity, 0));
        assertEquals(Arrays.asList("کالری در یک دقیقه", "کالری چیست و چطور حساب می\u200cشود.", "قیمت: 10,000 ریال", "8"),
                row(activity, 1));

        ListView list = activity.findViewById(R.id.list);
        ((ViewGroup) activity.findViewById(R.id.layoutTab)).getChildAt(1).performClick();
        // The check waits for a count of 2, not just visibility, because the list may still hold
        // the first tab's three items.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("پیاده\u200cروی روزانه", row(activity, 0).get(0));
        assertEquals("قیمت: 5,000 ریال", row(activity, 1).get(2));
        // An item in this tab opens the details screen with no dialog, carrying id 201.
        tap(activity, 0);
        assertOpensDetails(activity, 201);
    }

    @Test
    public void lockedItemBuysFromWalletOrTopsUp() {
        // The wallet is set both on the server and in the stored preferences. The dialog text is
        // built from the stored balance, and the purchase itself goes to the server.
        server.setWallet(MOBILE, 15000);
        pref().setBalance(15000);
        EducationListActivity activity = open();
        tap(activity, 1);
        assertEquals("10,000 ریال", dialogText(R.id.price));
        // 15,000 is at least the 10,000 price, so the wallet line ends with the enough-balance
        // text.
        assertEquals("15,000 ریال\n" + activity.getString(R.string.enough_balance), dialogText(R.id.wallet));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // 15,000 minus the 10,000 price leaves 5,000. Waiting for that stored value shows the
        // purchase reply was handled before the details intent is checked.
        waitUntil(() -> pref().getBalance() == 5000);
        assertOpensDetails(activity, 102);

        tap(activity, 2);
        // After the purchase only 5,000 is left, which is not enough for this item, so the
        // low-balance text is shown.
        assertEquals("5,000 ریال\n" + activity.getString(R.string.low_balance), dialogText(R.id.wallet));
        // On a short wallet the first OK opens a top-up dialog prefilled with 15,000 instead of
        // buying.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("15,000", dialogText(R.id.edt_transaction));
        // The second OK requests a payment and opens its page as an ACTION_VIEW intent under the
        // server's /pay/ path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent[] pay = new Intent[1];
        waitUntil(() -> (pay[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        assertTrue(pay[0].getDataString().startsWith(server.host() + "/pay/"));
        // The balance stays at 5,000 because the payment page is never completed in this test.
        assertEquals(5000, pref().getBalance());

        // A new screen with the same user must open item 102 straight away. The earlier purchase
        // is kept on the server, so no lock dialog appears.
        EducationListActivity again = open();
        tap(again, 1);
        assertOpensDetails(again, 102);
    }

    @Test
    public void deepLinkStoresBalanceAndShowsOutcome() {
        signIn(MOBILE);
        // The three links, in order: "1-25000" stores 25000 and shows success, "0-3000" stores
        // 3000 and shows failure, and "1" carries no amount, so the 3000 from the previous round
        // stays and success is shown. The third case depends on the second having run first.
        String[] links = {"edu://1-25000", "edu://0-3000", "edu://1"};
        int[] balances = {25000, 3000, 3000};
        int[] messages = {R.string.text_success, R.string.text_faild, R.string.text_success};
        for (int i = 0; i < links.length; i++) {
            // setup() runs the full create-start-resume lifecycle with the deep-link intent, so
            // its handling happens before the balance is checked.
            Activity activity = Robolectric.buildActivity(EducationListActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]))).setup().get();
            assertEquals(balances[i], pref().getBalance());
            String message = activity.getString(messages[i]);
            waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(message));
        }
    }

    @Test
    public void noCategoriesOrFailedLoadStopTheSpinner() {
        signIn(MOBILE);
        // A 200 reply is used here to hand back a successful but empty category list, not an
        // error.
        server.failWith("categories", 200, "{\"success\":true,\"data\":[]}");
        EducationListActivity empty = show(EducationListActivity.class);
        // The spinner field avi is read directly. Its going away marks the end of loading, after
        // which the empty placeholder must be visible.
        waitUntil(() -> empty.avi.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_list).getVisibility());

        // A failing item load must show the request-error text and also stop the spinner.
        server.failWith("educations", 500, "{\"success\":false}");
        EducationListActivity failed = show(EducationListActivity.class);
        String error = failed.getString(R.string.error_request);
        waitUntil(() -> texts(failed.getWindow().getDecorView()).contains(error));
        assertEquals(View.GONE, failed.avi.getVisibility());
    }

    @Test
    public void failedPurchaseOrPaymentHidesSpinnerAndSaysSo() {
        server.setWallet(MOBILE, 15000);
        pref().setBalance(15000);
        EducationListActivity activity = open();
        View avi = activity.findViewById(R.id.avi);
        // The purchase call fails, and the spinner started by OK must be hidden again along with
        // the error text.
        server.failWith("education/buy", 500, "{\"success\":false}");
        tap(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> avi.getVisibility() == View.GONE
                && texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));

        server.failWith("payments", 500, "{\"success\":false}");
        // Two OK presses go first through the lock dialog and then through the top-up dialog.
        tap(activity, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The spinner shows as soon as the payment request is sent. The failed reply must hide it
        // again.
        assertEquals(View.VISIBLE, avi.getVisibility());
        waitUntil(() -> avi.getVisibility() == View.GONE);
        // With the payment request failed, no payment page may be opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void topUpAmountThatIsNoWholeNumberIsRefused() {
        EducationListActivity activity = open();
        tap(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_transaction)).setText("10 000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.text_error_amount)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void prefilledTopUpAmountIsSentWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is switched for this test and restored in finally, so later tests
        // still see the original one.
        Locale.setDefault(Locale.GERMANY);
        try {
            EducationListActivity activity = open();
            tap(activity, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            // Germany groups thousands with a dot, so the prefilled amount reads "10.000". This
            // test sets no balance, and the prefill equals item 1's 10,000 price. The payment page
            // still opening shows the amount is read back whatever the separator.
            assertEquals("10.000", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_transaction)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            Intent[] pay = new Intent[1];
            waitUntil(() -> (pay[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertTrue(pay[0].getDataString().startsWith(server.host() + "/pay/"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void recycledRowShowsTheBriefOfItsItem() {
        // A 200 reply replaces the item list with three items. The first has a null body, so its
        // row shows no brief.
        server.failWith("educations", 200, "{\"success\":true,\"data\":[{\"title\":\"A\",\"body\":null},"
                + "{\"title\":\"B\",\"body\":\"b\"},{\"title\":\"C\",\"body\":\"c\"}]}");
        ListView list = open().findViewById(R.id.list);
        // Scrolling the first row, which has no brief, out makes the list reuse its view for the third item.
        View first = list.getChildAt(0);
        // Scrolling one pixel past the first row's height pushes it off screen, so the list
        // recycles that view for the item coming in below.
        list.scrollListBy(first.getHeight() + 1);
        // assertSame proves the same view object now sits at the bottom.
        assertSame(first, list.getChildAt(list.getChildCount() - 1));
        // The reused view must show item C's title and its brief "c". A row that kept the empty
        // brief of item A would fail here.
        assertEquals("C", texts(first).get(0));
        assertEquals("c", texts(first).get(1).trim());
    }
}
