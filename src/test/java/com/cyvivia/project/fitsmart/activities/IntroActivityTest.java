/*
 * Drives the splash screen. It checks the connection and the app version, and for a signed-in user
 * loads their plans before choosing the next screen. Tests cover a user with no token, routing by
 * plan count, an update offered and either downloaded or declined, no network with a retry dialog,
 * an unknown token, a failed plan load with a retry button, and a malformed version reply. The
 * started helper shows the splash with the stored token and returns the screen it opens.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class IntroActivityTest extends BackendTestCase {

    @Test
    public void withoutTokenStartOpensSignIn() {
        // With no stored token the start button appears once the checks pass, and it leads to
        // sign-in.
        IntroActivity activity = show(IntroActivity.class);
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        assertEquals(AuthorizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserIsRoutedByPlanCount() throws Exception {
        // A user with no plans: the server's wallet of 4500 is copied into the stored balance, the
        // plan count is 0, and start leads to the settings screen.
        signIn("09120000000");
        server.setWallet("09120000000", 4500);
        IntroActivity none = show(IntroActivity.class);
        View start = none.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        assertEquals(4500, pref().getBalance());
        assertEquals(0, pref().getCount());
        start.performClick();
        assertEquals(StartSettingActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());

        // signIn returns a token that is used to give this user plan 2, so they have exactly one
        // plan.
        api("POST", "user/update", signIn("09120000001"), new JSONObject().put("plan_id", 2));
        // With plans the splash opens the main screen by itself, without the start button. One
        // plan passes no "UserPlans" extra.
        Intent one = started();
        assertEquals(MainActivity.class.getName(), one.getComponent().getClassName());
        assertFalse(one.hasExtra("UserPlans"));
        assertEquals(1, pref().getCount());

        // This user gets plans 1 and 5 and a wallet of 700.
        String token = signIn("09120000002");
        api("POST", "user/update", token, new JSONObject().put("plan_id", 1));
        api("POST", "user/update", token, new JSONObject().put("plan_id", 5));
        server.setWallet("09120000002", 700);
        Intent two = started();
        assertEquals(MainActivity.class.getName(), two.getComponent().getClassName());
        // Two plans are passed on as the "UserPlans" string holding both titles, and the count and
        // balance are stored.
        String plans = two.getStringExtra("UserPlans");
        assertTrue(plans, plans.contains("افزایش وزن") && plans.contains("عضله‌سازی"));
        assertEquals(2, pref().getCount());
        assertEquals(700, pref().getBalance());
    }

    @Test
    public void newerVersionOffersTheUpdateDownload() {
        // A newer version on the server makes the splash offer an update. The storage permission
        // is granted so that accepting can queue a download.
        server.setVersion(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity activity = show(IntroActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("نسخه جدید برنامه قابل دسترس است. مایلید آن را دانلود کنید؟"));
        // The start button stays hidden while the update dialog is open.
        assertEquals(View.GONE, activity.findViewById(R.id.btnStart).getVisibility());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil(() -> shadowOf(manager).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(server.host() + "/files/app-update.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/fitsmart.apk"));
    }

    @Test
    public void withoutNetworkRetryDialogTriesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the retry dialog is shown during setup, so it can be read without
        // waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IntroActivity activity = show(IntroActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("خطا در برقراری ارتباط..."));

        // The network is restored before retry is pressed, so the second attempt passes and the
        // start button appears.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unknownTokenShowsWrongUserInfo() {
        // A token the server does not know leads to the wrong-user-info text, and start stays
        // hidden.
        pref().setToken("no-such-token");
        IntroActivity activity = show(IntroActivity.class);
        String wrong = activity.getString(R.string.wrong_user_info);
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(wrong));
        assertEquals(View.GONE, activity.findViewById(R.id.btnStart).getVisibility());
    }

    @Test
    public void failedGoalsOfferRetry() {
        signIn("09120000000");
        // A failing plan load shows the retry button and hides the spinner.
        server.failWith("user/plans", 500, "{\"success\":false}");
        IntroActivity activity = show(IntroActivity.class);
        View retry = activity.findViewById(R.id.btnRetry);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());

        // This test relies on this call replacing the earlier user/plans failure. The retry then
        // loads the plans, and start appears.
        server.failWith("no-such-call", 500, "{}");
        retry.performClick();
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
    }

    @Test
    public void malformedVersionReplyOffersRetryDialog() {
        // A successful reply without the version data is treated like a connection error and shows
        // the retry dialog.
        server.failWith("check/version", 200, "{\"success\":true}");
        Robolectric.buildActivity(IntroActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("خطا در برقراری ارتباط..."));
    }

    @Test
    public void decliningTheUpdateGoesOn() {
        server.setVersion(3);
        IntroActivity activity = show(IntroActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
    }

    /** Starts the splash with the stored token and returns the screen it opens. */
    private static Intent started() {
        IntroActivity activity = show(IntroActivity.class);
        // peekNextStartedActivity leaves the intent queued while polling. The following get
        // removes it, so the next call of this helper sees only a fresh intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
