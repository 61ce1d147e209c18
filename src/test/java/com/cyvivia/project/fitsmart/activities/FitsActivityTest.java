/*
 * Drives the screen listing a plan's sections against the backend server. Each section is either
 * open, locked and buyable, or locked until an earlier one is bought. A helper signs in, sets
 * matching wallet values on the server and in the stored preferences, picks plan 1 and waits for
 * three sections. It returns the controller so a test can pause and resume the screen. The tests
 * cover opening a section, buying from the wallet, topping up through a payment page, the server
 * refusing a purchase, failed calls and locale-formatted amounts.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class FitsActivityTest extends BackendTestCase {
    /**
     * Every test signs in with this number, so the wallet set on the server and purchases apply to
     * one user.
     */
    private static final String MOBILE = "09123334455";

    /** Signs in with the wallet on the stand-in and in SharedPref, opens plan 1's sections and waits for the list. */
    private ActivityController<FitsActivity> open(int wallet) {
        signIn(MOBILE);
        server.setWallet(MOBILE, wallet);
        // The stored balance decides what the lock dialog offers, while the server's wallet
        // decides whether a purchase goes through. The last part of
        // shortWalletOffersTopUpAndRefusedPurchaseShowsMessage sets the two apart on purpose.
        pref().setBalance(wallet);
        pref().setGoalId(1);
        // The controller is returned, not just the activity, so sectionsOpenOrBuyFromWallet can
        // pause and resume the screen.
        ActivityController<FitsActivity> controller = Robolectric.buildActivity(FitsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return controller;
    }

    /**
     * Clicks the card inside the row, where the section's click handling is. It returns the latest
     * dialog, which is the lock dialog only when the section is locked.
     */
    private static Dialog openLocked(Activity activity, int position) {
        item(activity, position).findViewById(R.id.cardview).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted(Activity activity) {
        // The array slot lets the lambda keep the intent that getNextStartedActivity removes from
        // the queue while polling.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void sectionsOpenOrBuyFromWallet() throws Exception {
        ActivityController<FitsActivity> controller = open(50000);
        FitsActivity activity = controller.get();
        assertEquals(Arrays.asList("مرحله اول", "مرحله دوم", "مرحله سوم"), texts(activity.findViewById(R.id.list)));
        // The first section shows no lock icon, and the second shows one.
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.item_lock).getVisibility());
        assertEquals(View.VISIBLE, item(activity, 1).findViewById(R.id.item_lock).getVisibility());

        // An open section starts the diet screen directly with its id, 11, in "FitId".
        item(activity, 0).findViewById(R.id.cardview).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DietActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(11, open.getIntExtra("FitId", 0));

        // The third section can be bought only after the second: its button is off.
        Dialog later = openLocked(activity, 2);
        assertFalse(later.findViewById(R.id.btnOk).isEnabled());
        assertEquals(View.VISIBLE, later.findViewById(R.id.buy_status).getVisibility());
        // The dialog is closed so the next openLocked call finds the second section's dialog as
        // the latest.
        later.findViewById(R.id.close).performClick();

        Dialog lock = openLocked(activity, 1);
        assertEquals(activity.getString(R.string.fit_lock), ((TextView) lock.findViewById(R.id.title)).getText().toString());
        // The second section costs 20,000, and the 50,000 wallet covers it, so the wallet line
        // ends with the enough-balance text.
        assertEquals("20,000 ریال", ((TextView) lock.findViewById(R.id.price)).getText().toString());
        assertEquals("50,000 ریال\n" + activity.getString(R.string.enough_balance),
                ((TextView) lock.findViewById(R.id.wallet)).getText().toString());
        lock.findViewById(R.id.btnOk).performClick();
        Intent bought = nextStarted(activity);
        assertEquals(DietActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals(12, bought.getIntExtra("FitId", 0));
        // 50,000 minus 20,000 leaves 30,000. The test checks the stored balance and the wallet the
        // server reports for the user's plans.
        assertEquals(30000, pref().getBalance());
        assertEquals(30000, api("GET", "user/plans", pref().getToken(), null).getJSONObject("data").getInt("wallet"));

        // Coming back reloads the list: the bought section is open.
        controller.pause().resume();
        // The row may be missing for a moment while the list reloads, so the null check comes
        // first.
        waitUntil(() -> item(activity, 1) != null && item(activity, 1).findViewById(R.id.item_lock).getVisibility() == View.GONE);
    }

    @Test
    public void shortWalletOffersTopUpAndRefusedPurchaseShowsMessage() throws Exception {
        FitsActivity activity = open(5000).get();
        View content = activity.getWindow().getDecorView();

        Dialog lock = openLocked(activity, 1);
        // 5,000 is less than the 20,000 price, so the low-balance text is shown.
        assertEquals("5,000 ریال\n" + activity.getString(R.string.low_balance),
                ((TextView) lock.findViewById(R.id.wallet)).getText().toString());
        lock.findViewById(R.id.btnOk).performClick();
        Dialog topUp = ShadowDialog.getLatestDialog();
        EditText amount = topUp.findViewById(R.id.edt_transaction);
        // The top-up is prefilled with the shortfall: 20,000 minus 5,000 gives 15,000.
        assertEquals("15,000", amount.getText().toString());
        // An amount of 1000 is refused with the amount error, and no payment page opens.
        amount.setText("1000");
        topUp.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> texts(content).contains(activity.getString(R.string.text_error_amount)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Opening the lock again and pressing OK twice accepts the prefilled 15,000.
        openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent page = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(server.host() + "/pay/"));
        // The payment page is fetched from its URL. Its text must name the 15000 amount and the
        // unpaid state.
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("of 15000 rial (fit): unpaid"));
        }

        // The stored balance says enough, the stand-in's wallet does not: its refusal is shown.
        pref().setBalance(50000);
        openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
        waitUntil(() -> texts(content).contains("موجودی کیف پول کافی نیست."));
        // The server's wallet is still 5,000, so the refused purchase took nothing.
        assertEquals(5000, api("GET", "user/plans", pref().getToken(), null).getJSONObject("data").getInt("wallet"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPaymentOrPurchaseHidesSpinnerAndSaysSo() {
        FitsActivity activity = open(5000).get();
        View avi = activity.findViewById(R.id.avi);
        // With payment requests failing, going through the lock and top-up dialogs must end with
        // the spinner hidden and the request error shown.
        server.failWith("payments", 500, "{\"success\":false}");
        openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> avi.getVisibility() == View.GONE
                && texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));

        // A stored balance of 50,000 makes the dialog buy directly, which sends the purchase call
        // that fails here.
        pref().setBalance(50000);
        server.failWith("section-user", 500, "{\"success\":false}");
        openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
        // The spinner shows while the purchase call is pending, then the failure must hide it, and
        // no section opens.
        assertEquals(View.VISIBLE, avi.getVisibility());
        waitUntil(() -> avi.getVisibility() == View.GONE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void topUpAmountThatIsNoWholeNumberIsRefused() {
        FitsActivity activity = open(5000).get();
        openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
        Dialog topUp = ShadowDialog.getLatestDialog();
        ((EditText) topUp.findViewById(R.id.edt_transaction)).setText("15 000");
        topUp.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.text_error_amount)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void prefilledTopUpAmountIsSentWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is switched for this test and restored in finally, so later tests are
        // not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            FitsActivity activity = open(5000).get();
            openLocked(activity, 1).findViewById(R.id.btnOk).performClick();
            Dialog topUp = ShadowDialog.getLatestDialog();
            // Germany groups thousands with a dot, giving "15.000". The payment page still opening
            // shows the amount is parsed whatever the separator.
            assertEquals("15.000", ((EditText) topUp.findViewById(R.id.edt_transaction)).getText().toString());
            topUp.findViewById(R.id.btnOk).performClick();
            assertTrue(nextStarted(activity).getDataString().startsWith(server.host() + "/pay/"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void failedLoadHidesSpinnerAndSaysSo() {
        signIn(MOBILE);
        pref().setGoalId(1);
        // A failing section load must show the request error and hide the spinner.
        server.failWith("sections", 500, "{\"success\":false}");
        FitsActivity activity = show(FitsActivity.class);
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_request)));
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
    }
}
