/*
 * Lets the user share an invite link held in preferences, or read an about and contact panel, with
 * the mode picked by the "TypeActivity" intent extra. onCreate wires every clickable view to this
 * activity's onClick. Each share route (SMS, generic chooser, messenger, mail, clipboard) builds
 * the same text: the before_link_share string followed by whatever txtInviteCode currently shows.
 * In both modes setting() then fetches server settings over an authorized GET, shows the spinner
 * until a reply or error arrives, and fills the about and contact texts from the JSON reply.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This activity is used to share the invitation code or to show information about the app
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the app URL from SharedPref; every share path reads its link from this view's text, so
     * changing what is shown here changes what is sent.
     */
    private TextView txtInviteCode;
    private TextView txtAbout,txtCall;
    /**
     * Loading spinner; hidden when the panels are set up or when setting() gets any reply or
     * error.
     */
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared current-activity reference is set before anything else so code reading it
        // during this setup already sees this screen.
        G.currentActivity=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Forces left-to-right layout for the whole window, whatever the device locale.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        ImageView back = findViewById(R.id.back);
        back.setColorFilter(Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtInviteCode = findViewById(R.id.txtInviteCode);
        txtAbout=findViewById(R.id.txtAbout);
        txtCall=findViewById(R.id.txtCall);
        avi=findViewById(R.id.avi);
        ImageView image_share=findViewById(R.id.image_share);
        // "Share" shows the share panel and the gift icon; "About" shows the about panel and the
        // padded logo. With any other value both panels keep their layout visibility. In Share
        // mode the spinner hidden here is shown again by setting() at the end of onCreate, until
        // the request finishes.
        if (getIntent().getStringExtra("TypeActivity").equals("Share")){
            findViewById(R.id.content_share).setVisibility(View.VISIBLE);
            findViewById(R.id.content_about).setVisibility(View.GONE);
            avi.setVisibility(View.GONE);
            image_share.setImageResource(R.mipmap.ic_giftbox);
        }else if (getIntent().getStringExtra("TypeActivity").equals("About")){
            findViewById(R.id.content_share).setVisibility(View.GONE);
            findViewById(R.id.content_about).setVisibility(View.VISIBLE);
            image_share.setImageResource(R.mipmap.logo_colored);
            // The same _8sdp dimension is applied to all four sides, cast from float pixels to
            // int.
            image_share.setPadding(
                    (int)getResources().getDimension(R.dimen._8sdp),
                    (int)getResources().getDimension(R.dimen._8sdp),
                    (int)getResources().getDimension(R.dimen._8sdp),
                    (int)getResources().getDimension(R.dimen._8sdp));
        }
        TextView txtVersion=findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.text_version)+"1.1.0");
        // These five views share this activity as listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.txtInviteMessage).setOnClickListener(this);
        findViewById(R.id.txtMore).setOnClickListener(this);
        findViewById(R.id.txtTelegram).setOnClickListener(this);
        findViewById(R.id.txtEmail).setOnClickListener(this);
        findViewById(R.id.txtCopy).setOnClickListener(this);
        SharedPref sharedPref = new SharedPref(this);
        txtInviteCode.setText(sharedPref.getAppUrl());
        // Runs in both modes, so the about and contact texts are loaded even while the share panel
        // is visible.
        setting();
    }

    /**
     * Long snackbar on the root content view, with the text aligned to the end and tinted;
     * SnackView builds the same style.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG);
        TextView textView=snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.END);
        textView.setTextColor(Color.parseColor("#88ffff"));
        snackbar.show();
    }
    /**
     * Lets the system chooser list every app that accepts plain text, with the invite text as the
     * body.
     */
    private void ShareWithMore() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.before_link_share) + txtInviteCode.getText().toString());
        startActivity(Intent.createChooser(sendIntent, " :" + "اشتراک کد توسط"));
    }
    public void sendSmsBySIntent() {
        // SENDTO with an smsto: URI targets SMS apps only and prefills that address; the invite
        // text goes in the "sms_body" extra.
        Uri uri = Uri.parse("smsto:" + "09");
        Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsSIntent.putExtra("sms_body", getString(R.string.before_link_share) + txtInviteCode.getText().toString());
        // Any exception from starting the SMS app is caught, so a device with no SMS app shows a
        // toast instead of crashing.
        try {
            startActivity(smsSIntent);
        } catch (Exception ex) {
            Toast.makeText(this, "Your sms has failed...",
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
    /**
     * Tries three messenger packages in a fixed order, the first, then the third, then the second
     * one checked, and sends to the first one installed. Each branch builds the same plain-text
     * SEND intent bound to that package. If none is installed, only a snackbar is shown.
     */
    void sendMessageByTelegram(String telegram) {
        Log.e("msg","A"+telegram);
        boolean IsOfficial = isAppAvailable( getApplicationContext(),"org.telegram.messenger");
        boolean IsThird = isAppAvailable( getApplicationContext(),"com.hanista.mobogram");
        boolean IsPersianfox = isAppAvailable( getApplicationContext(),"ir.persianfox.messenger");
        if (IsOfficial) {
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.setType("text/plain");
            feedbackIntent.setPackage("org.telegram.messenger");
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, telegram);
            startActivity(Intent.createChooser(feedbackIntent,  "Share with"));
        } else if(IsPersianfox)
        {
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.setType("text/plain");
            feedbackIntent.setPackage("ir.persianfox.messenger");
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, telegram);
            startActivity(Intent.createChooser(feedbackIntent,  "Share with"));
        }
        else if(IsThird) {
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.setType("text/plain");
            feedbackIntent.setPackage("com.hanista.mobogram");
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, telegram);
            startActivity(Intent.createChooser(feedbackIntent,  "Share with"));
        } else {
         SnackView(getString(R.string.telegram_not_installed));
        }
    }
    /**
     * Targets one mail package directly; when it is missing, a snackbar is shown and sendEmail
     * falls back to any mail client.
     */
    void sendMessageByGmail(String gmail) {
        boolean IsOfficial = isAppAvailable( getApplicationContext(),"com.google.android.gm");
        if (IsOfficial) {
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.setType("text/plain");
            feedbackIntent.setPackage("com.google.android.gm");
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, gmail);
            startActivity(Intent.createChooser(feedbackIntent,  "Share with"));
        } else {
            SnackView(" Gmail not Installed");
            sendEmail();

        }
    }
    /**
     * Returns true only when the package manager finds package info for the name; a
     * NameNotFoundException means not installed. The GET_ACTIVITIES flag just asks for activity
     * info as well, and the result itself is not used.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " نرم افزار فیت اسمارت");

        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.before_link_share) + txtInviteCode.getText().toString());

        // If no activity can take the chooser, the toast is shown instead of letting the exception
        // end the activity.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy library so its custom fonts apply to views
        // inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    private void SnackView(String message)
    {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.content), message + "", Snackbar.LENGTH_LONG);
        TextView textView=snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.END);
        textView.setTextColor(Color.parseColor("#88ffff"));
        snackbar.show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtInviteMessage:
                sendSmsBySIntent();
                break;
            case R.id.txtMore:
                ShareWithMore();
                break;
            case R.id.txtTelegram:
                sendMessageByTelegram(getString(R.string.before_link_share) + txtInviteCode.getText().toString());
                break;
            case R.id.txtEmail:
                sendMessageByGmail(getString(R.string.before_link_share) + txtInviteCode.getText().toString());
                break;
            case R.id.txtCopy:
                // The service lookup can return null, so the copy is skipped in that case, but the
                // "saved" snackbar still shows.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getString(R.string.before_link_share) + txtInviteCode.getText().toString());
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);
                showSnackbar(getString(R.string.save_in_memory));
                break;
        }
    }

    /**
     * Sends one GET to the settings URL and updates the UI from the reply. Both listeners run on
     * the main thread, so they can touch views directly.
     */
    public void setting() {
        avi.setVisibility(View.VISIBLE);
        Log.e("URL",Const.URL_Setting);
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                Const.URL_Setting,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_Setting","A"+ response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // success is read as a string and compared to "true" and "false"
                            // exactly. Any other value leaves the panels unchanged, with the
                            // spinner already hidden.
                            String success = jObj.getString("success");
                            if (success.equals("false")) {
                                // On "false", the "data" field is shown as the error text.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("data"));
                            } else if (success.equals("true")) {

                                JSONObject data=jObj.getJSONObject("data");
                                JSONObject ObjectSettings=data.getJSONObject("setting");
                                // A missing "about" key throws here, so neither contact text is
                                // set and the generic error snackbar appears.
                                txtAbout.setText(ObjectSettings.getString("about"));
                                // optString gives "" for a missing key and "null" for a JSON null,
                                // so both checks are needed on address and telephone. For example,
                                // telephone null with address present clears txtCall.
                                if(!ObjectSettings.optString("address").equals("null") && !ObjectSettings.optString("address").equals("") && !ObjectSettings.optString("telephone").equals("null") && !ObjectSettings.optString("telephone").equals("")) {
                                    // postal_code is read with getString. If it is missing, the
                                    // JSONException skips this setText and the log line below,
                                    // txtCall keeps its layout text and the error snackbar shows.
                                    txtCall.setText("تماس با ما\n" + ObjectSettings.getString("address") + "\nتلفن : " + ObjectSettings.getString("telephone") + "\nکدپستی: " + ObjectSettings.getString("postal_code"));

                                }else
                                {
                                    txtCall.setText("");
                                }
                                // Runs after either branch. If "telephone" is missing, txtCall has
                                // already been cleared by the else branch, and this getString
                                // throws, so the error snackbar still shows.
                                Log.e("telephone", ""+ObjectSettings.getString("telephone"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", "Error: " + error.getMessage());
                        avi.setVisibility(View.GONE);
                        // Timeout, no connection, server, network and parse errors are only logged
                        // here; they all reach the shared error_request snackbar below.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Dana-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(InviteActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);
                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);
                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);
                        }
                        if (!(error instanceof AuthFailureError))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        Log.e("Error", "errorMEssage: " + error);
                    }

                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                SharedPref sharedPref = new SharedPref(InviteActivity.this);
                headers.put("Authorization", ("Bearer " + sharedPref.getToken()));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 30000 ms socket timeout with zero retries gives one attempt. With no retries the
        // backoff multiplier never applies, so the timeout error arrives after about 30 seconds.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);

        // Adding request to request queue
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }

}
