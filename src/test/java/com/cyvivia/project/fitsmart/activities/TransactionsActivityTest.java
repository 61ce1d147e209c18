package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TransactionsActivityTest extends BackendTestCase {
    private static final String MOBILE = "09120000018";

    private static TransactionsActivity open(Intent intent) {
        TransactionsActivity activity = show(TransactionsActivity.class, intent);
        // The spinner hides on success and on failure alike, so later checks can read the screen
        // right after this.
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        return activity;
    }

    /** Types the amount into the top-up dialog the floating button opens and confirms it. */
    private static void topUp(TransactionsActivity activity, String amount) {
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_transaction)).setText(amount);
        dialog.findViewById(R.id.btnOk).performClick();
        // The dialog closes even when the amount is later refused; the refusal shows on the screen
        // instead.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void topUpOpensPaymentPage() throws Exception {
        signIn(MOBILE);
        server.setWallet(MOBILE, 20000);
        TransactionsActivity activity = open(null);
        // The balance is shown with thousands separators and is also saved to pref().
        assertEquals("موجودی: 20,000 ریال", text(activity, R.id.txtWallet));
        assertEquals(20000, pref().getBalance());

        topUp(activity, "2500");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opened is the backend's /pay/ address for the new request.
        assertTrue(page.getDataString().startsWith(server.host() + "/pay/"));
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Reading that page shows the requested amount and the wallet purpose, still unpaid,
            // so opening the page credits nothing.
            assertTrue(html, html.contains(" of 2500 rial (wallet): unpaid."));
        }
    }

    @Test
    public void transactionsShowTypeLabelsAndStateColours() throws Exception {
        String token = signIn(MOBILE);
        server.setWallet(MOBILE, 50000);
        api("POST", "section-user/store", token, new JSONObject().put("section_id", 12));
        api("POST", "education/buy", token, new JSONObject().put("education_id", 102));
        api("POST", "payments/request", token, new JSONObject().put("amount", 3000).put("type", "wallet"));
        // Starting from 50,000, the section costs 20,000 and the education 10,000, leaving 20,000.
        // The 3,000 request is only recorded as a pending transaction and does not change the
        // balance.
        JSONArray stored = api("GET", "payments", token, null).getJSONObject("data").getJSONArray("transactions");

        TransactionsActivity activity = open(null);
        assertEquals("موجودی: 20,000 ریال", text(activity, R.id.txtWallet));
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 3);
        // Rows are newest first: the request made last is on top, then the education and the
        // section purchase.
        String[] titles = {"3,000 ریال - افزایش اعتبار", "10,000 ریال - کاهش اعتبار (خرید آموزش)",
                "20,000 ریال - کاهش اعتبار (خرید فیت)"};
        // The unpaid request gets dark red, and the two completed purchases get green.
        int[] colours = {R.color.colorRedDark, R.color.colorGreen, R.color.colorGreen};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            // Each row's date is shown exactly as the payments call returns it.
            assertEquals(stored.getJSONObject(i).getString("date"),
                    ((TextView) row.findViewById(R.id.item_date_time)).getText().toString());
            assertEquals(ContextCompat.getColor(activity, colours[i]),
                    ((ColorDrawable) row.findViewById(R.id.item_state).getBackground()).getColor());
        }
    }

    @Test
    public void topUpUnder1500IsRefused() throws Exception {
        String token = signIn(MOBILE);
        TransactionsActivity activity = open(null);
        topUp(activity, "1400");
        // Idling the main looper lets the posted error message reach the screen before it is read.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.text_error_amount)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No transaction is stored, so an amount of 1400 is refused in the app without any payment
        // request reaching the server.
        assertEquals(0, api("GET", "payments", token, null).getJSONObject("data").getJSONArray("transactions").length());
    }

    @Test
    public void walletDeepLinkShowsPaymentResult() {
        signIn(MOBILE);
        // The first link is expected to report success and the second failure; the part after the
        // scheme is read by the activity.
        String[] links = {"wallet://1-4000", "wallet://0-0"};
        int[] messages = {R.string.text_success, R.string.text_faild};
        for (int i = 0; i < 2; i++) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest routes browsable VIEW intents with the wallet scheme to
            // TransactionsActivity.
            assertEquals(TransactionsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(link, 0).activityInfo.name);
            TransactionsActivity activity = open(link);
            assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(messages[i])));
        }
    }

    @Test
    public void topUpTooLargeAmountIsRefused() {
        signIn(MOBILE);
        TransactionsActivity activity = open(null);
        // 30000000000 is above the largest Java int (2,147,483,647) and is refused with the same
        // amount message.
        topUp(activity, "30000000000");
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.text_error_amount)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRequestsHideSpinnerAndSaySo() {
        signIn(MOBILE);
        // Only the payment request fails here, so the first screen still loads and then reports
        // the failed top-up.
        server.failWith("payments/request", 500, "{\"success\":false}");
        TransactionsActivity paying = open(null);
        topUp(paying, "2500");
        waitUntil(() -> paying.findViewById(R.id.avi).getVisibility() == View.GONE);
        assertTrue(texts(paying.getWindow().getDecorView()).contains(paying.getString(R.string.error_request)));

        // Now the listing call fails too, so the second screen shows the request error after its
        // spinner hides.
        server.failWith("payments", 500, "{\"success\":false}");
        TransactionsActivity listing = open(null);
        assertTrue(texts(listing.getWindow().getDecorView()).contains(listing.getString(R.string.error_request)));
    }
}
