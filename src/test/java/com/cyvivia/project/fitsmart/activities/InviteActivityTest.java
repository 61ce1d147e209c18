/*
 * Robolectric tests of InviteActivity in its two modes, picked by the "TypeActivity" extra:
 * "About", which shows backend settings, and "Share", which offers the app link. Each test signs a
 * user in and may seed preferences or a failing server route. It then opens the screen through
 * open() and checks view visibility, view texts, the clipboard, started intents or snackbar texts.
 * shareText builds the expected share message from the before_link_share string and the app URL.
 * The Share tests therefore store that same URL with setAppUrl before they open the screen.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class InviteActivityTest extends BackendTestCase {

    private static InviteActivity open(String type) {
        InviteActivity activity = show(InviteActivity.class,
                new Intent().putExtra("TypeActivity", type));
        // The spinner goes away once the settings request has ended, whether it succeeded or
        // failed. Reading views before that would find them not yet filled.
        waitUntil(() -> activity.findViewById(R.id.avi).getVisibility() == View.GONE);
        return activity;
    }

    /** The texts on screen once the queued snackbar has shown. */
    private static List<String> screen(InviteActivity activity) {
        // Idling the main looper runs posted work, so a snackbar queued by a click or a request is
        // in the view tree before texts() reads it.
        shadowOf(activity.getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView());
    }

    /** The app link as the start screen stores it from the version check. */
    private static String shareText(InviteActivity activity) {
        return activity.getString(R.string.before_link_share) + server.host() + "/files/app-update.apk";
    }

    @Test
    public void aboutShowsBackendSettings() throws Exception {
        String token = signIn("09120000019");
        // The expected values are read from the same API the screen calls, so the test follows the
        // backend's seeded settings instead of fixed strings.
        JSONObject setting = api("GET", "setting", token, null).getJSONObject("data").getJSONObject("setting");
        InviteActivity activity = open("About");
        assertEquals(View.GONE, activity.findViewById(R.id.content_share).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_about).getVisibility());
        assertEquals(setting.getString("about"), text(activity, R.id.txtAbout));
        String call = text(activity, R.id.txtCall);
        // The whole txtCall text is passed as the failure message, so a missing address, phone or
        // postal code shows what was actually rendered.
        assertTrue(call, call.contains(setting.getString("address")));
        assertTrue(call, call.contains(setting.getString("telephone")));
        assertTrue(call, call.contains(setting.getString("postal_code")));
    }

    @Test
    public void failedSettingsStopTheSpinnerAndSaySo() {
        signIn("09120000019");
        // The "setting" route answers 500 with success false. The screen must still hide its
        // spinner, or open() would keep waiting, and it must show error_request.
        server.failWith("setting", 500, "{\"success\":false}");
        InviteActivity activity = open("About");
        assertTrue(screen(activity).contains(activity.getString(R.string.error_request)));
    }

    @Test
    public void shareCopiesLinkToClipboard() {
        signIn("09120000019");
        pref().setAppUrl(server.host() + "/files/app-update.apk");
        InviteActivity activity = open("Share");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_about).getVisibility());
        // txtInviteCode shows the bare URL, while the clipboard and every share intent carry the
        // longer text with the before_link_share prefix.
        assertEquals(server.host() + "/files/app-update.apk", text(activity, R.id.txtInviteCode));

        activity.findViewById(R.id.txtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping txtCopy puts the full share text into the primary clip's first item and queues
        // the save_in_memory snackbar.
        assertEquals(shareText(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(screen(activity).contains(activity.getString(R.string.save_in_memory)));
    }

    @Test
    public void otherShareWaysStartTheirIntents() {
        signIn("09120000019");
        pref().setAppUrl(server.host() + "/files/app-update.apk");
        InviteActivity activity = open("Share");
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.txtInviteMessage).performClick();
        // getNextStartedActivity takes intents off a queue in order, so each tap's intent must be
        // read right after that tap.
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent uses SENDTO with the exact data string "smsto:09" and puts the message in
        // the "sms_body" extra.
        assertEquals("smsto:09", sms.getDataString());
        assertEquals(shareText(activity), sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.txtMore).performClick();
        // The More, Telegram and Email taps each start a chooser, and the real send intent sits in
        // its EXTRA_INTENT extra, so the test unwraps it.
        Intent more = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(shareText(activity), more.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.txtTelegram).performClick();
        // While no package with the Telegram package name is installed in the shadow package
        // manager, the tap starts nothing and shows telegram_not_installed. Installing a bare
        // PackageInfo makes the next tap target that package.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(screen(activity).contains(activity.getString(R.string.telegram_not_installed)));
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "ir.persianfox.messenger";
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        activity.findViewById(R.id.txtTelegram).performClick();
        Intent viaTelegram = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ir.persianfox.messenger", viaTelegram.getPackage());
        assertEquals(shareText(activity), viaTelegram.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.txtEmail).performClick();
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(shareText(activity), mail.getStringExtra(Intent.EXTRA_TEXT));
        // The email tap both starts the chooser and shows the literal " Gmail not Installed" text;
        // the leading space is part of the match.
        assertTrue(screen(activity).contains(" Gmail not Installed"));
    }
}
