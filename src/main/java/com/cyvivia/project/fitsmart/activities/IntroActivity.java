/*
 * Runs the app's launch screen: it checks connectivity, asks the server for the latest Android
 * version code and, if it is newer than 2, offers to download and install the update. Otherwise it
 * routes the user through checkUser. Users with no stored token get a start button that leads to
 * authorization. Users with a token trigger an authenticated goals request, and readUserInitialize
 * picks the next screen from the number of plans returned. Control moves only through asynchronous
 * callbacks, Volley responses and dialog clicks, and every step reads the shared sharedPref, views
 * and file_url set up before checkNet runs.
 */
package com.cyvivia.project.fitsmart.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.ConnectionDetector;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity {

    /**
     * btnStart and btnRetry start hidden; btnStart appears only when the user must choose to go
     * on, and btnRetry only after the goals request fails.
     */
    private TextView btnStart, txtVersion, btnRetry;
    /**
     * Holds the android_version value from the version response as text; it is parsed to an int
     * right after the JSON is read.
     */
    String version;
    private AVLoadingIndicatorView avi;
    private SharedPref sharedPref;
    /**
     * Filled from the android_app field of the version response and stays empty until that
     * response parses; doInBackground builds its download request from this field, not from the
     * url copy handed to the task.
     */
    private String file_url = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);
        // Full-screen mode stays on for the whole launch flow and is cleared only when an update
        // download begins.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initViews();
        // The push token arrives asynchronously and independently of the checkNet chain, and it is
        // only written to sharedPref. Passing the activity scopes the listener to it, so the
        // callback is dropped once the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String pToken = instanceIdResult.getToken();
                        Log.e( "tokenId",":AA"+pToken );
                        sharedPref.setPushToken(pToken);
                    }
                } );

        // Starts the chain connectivity, then version check, then user routing, and every later
        // step is reached from a callback of the step before.
        checkNet();
    }

    private void initViews() {

        // Must be created before any request or callback runs, because the token listener,
        // checkUser and both responses all read or write it.
        sharedPref = new SharedPref(this);

        avi = findViewById(R.id.avi);
        btnStart = findViewById(R.id.btnStart);
        btnRetry = findViewById(R.id.btnRetry);
        txtVersion = findViewById(R.id.txtVersion);
        btnStart.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);

        // Retry repeats only the goals request; the version check is not run again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                avi.setVisibility(View.VISIBLE);
                userGoals();
            }
        });

        // The label text is fixed and is not the same value as the version code 2 compared in
        // checkVersion.
        txtVersion.setText(getString(R.string.text_version) + "1.1.0");

    }

    /**
     * An empty stored token means nobody is signed in, so after 3500 ms the start button is shown
     * and opens AuthorizeActivity. Any non-empty token skips the wait and fetches goals at once.
     * The length test needs getToken to return a non-null string.
     */
    private void checkUser() {

        if (sharedPref.getToken().length() > 0)
            userGoals();
        else {
            // The Handler is bound to the looper of the calling thread; checkUser is reached from
            // Volley responses and dialog clicks, so the delayed Runnable touches views on the
            // main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    btnStart.setVisibility(View.VISIBLE);
                    avi.setVisibility(View.GONE);
                    btnStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivity(new Intent(IntroActivity.this, AuthorizeActivity.class));
                            // Finishing here keeps Back on the authorization screen from returning
                            // to this launch screen.
                            finish();
                        }
                    });
                }
            }, 3500);
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library swap in its fonts for every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    /**
     * Sends an authenticated GET for the user's goals. A "true" success value hands the JSON to
     * readUserInitialize, while "false" shows the server's data text in a snackbar. Malformed
     * JSON, or a missing field inside readUserInitialize, shows the retry button.
     */
    private void userGoals() {

        avi.setVisibility(View.VISIBLE);
        String POST_URL = Const.URL_UserGoals;
        Log.e("URL_Goals", POST_URL);
        btnRetry.setVisibility(View.GONE);
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                POST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("URL_UserGoals", "A" + response);

                avi.setVisibility(View.GONE);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // success is read as a string, so a value other than "true" or "false", such
                    // as "1", hides the indicator and shows neither a message nor any button.
                    String apiStatus = jsonObject.getString("success");
                    if (apiStatus.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                    } else if (apiStatus.equals("true")) {
                        readUserInitialize(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnRetry.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {

            // Only an AuthFailureError shows the wrong-user message without offering retry; every
            // other error type ends with the retry button visible, and the middle branches only
            // log.
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                avi.setVisibility(View.GONE);

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    avi.setVisibility(View.GONE);
                    btnRetry.setVisibility(View.VISIBLE);

                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Dev-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(IntroActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                            getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);

                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                if (!(error instanceof AuthFailureError))
                    btnRetry.setVisibility(View.VISIBLE);
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // The stored token is sent as a bearer credential, so the server sees the same
                // token checkUser tested for being non-empty.
                params.put("Authorization", "Bearer " + sharedPref.getToken());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // 30 000 ms timeout and zero retries, so each call or Retry tap makes exactly one attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "postRequest");

    }

    /**
     * Picks the next screen from the length of data.plans. With [] (count 0) the start button
     * opens StartSettingActivity and this screen stays. With one plan MainActivity starts with the
     * message count. With two or more, the plans JSON text is added as well. A missing wallet or
     * plans throws JSONException back to userGoals, while a missing new_messages becomes 0.
     */
    private void readUserInitialize(JSONObject jsonObject) throws JSONException {

        Log.e("data", "" + jsonObject.optJSONObject("data"));

        JSONObject success = jsonObject.getJSONObject("data");
        int userPlansCount = success.getJSONArray("plans").length();
        int userMessageCount = success.optInt("new_messages");
        // Balance and plan count are stored before navigation, so the next screen can read them
        // from sharedPref.
        sharedPref.setBalance(success.getInt("wallet"));
        sharedPref.setCount(userPlansCount);
        Log.e("userPlansCount", "" + userPlansCount);
        if (userPlansCount == 0) {

            //user has no plan
            btnStart.setVisibility(View.VISIBLE);
            // This screen is not finished, so Back from StartSettingActivity returns to it with
            // the button still shown.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(IntroActivity.this, StartSettingActivity.class));
                }
            });

        } else if (userPlansCount == 1) {
            //user has just one plan
            startActivity(new Intent(IntroActivity.this, MainActivity.class)
                    .putExtra("MessageCount", userMessageCount));

            finish();

        } else {
            //user has more than one plan
            startActivity(new Intent(IntroActivity.this, MainActivity.class)
                    .putExtra("UserPlans", success.optString("plans"))
                    .putExtra("MessageCount", userMessageCount));
            finish();

        }
    }


    private void checkNet() {

        // Without a connection no request is sent; the dialog's positive button calls this method
        // again.
        if (new ConnectionDetector(IntroActivity.this).isConnectingToInternet())
            checkVersion();
        else
            retryConnectionDialog();
    }

    /**
     * Sends an unauthenticated GET for data.android_version and data.android_app, stores the app
     * URL in sharedPref, and compares the version with the installed code 2. A parse failure or
     * any network error opens the retry dialog instead.
     */
    private void checkVersion() {
        findViewById( R.id.avi ).setVisibility( View.VISIBLE );
        String POST_URL = Const.URL_CheckVersion;
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                POST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("responseVersion", "AA" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data_obj = jsonObject.getJSONObject("data");
                    // Concatenating with "" turns the value into text whether the server sends it
                    // as a JSON number or a string.
                    version = "" + data_obj.get("android_version");
                    file_url = "" + data_obj.get("android_app");
                    sharedPref.setAppUrl(file_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    retryConnectionDialog();
                    return;
                }

                // Example: an android_version of "3" parses to 3, which is above 2 and opens the
                // update dialog. A value of "2" or "1" goes straight to checkUser.
                int latestVersion = Integer.parseInt(version);

                Log.e( "file_url",""+file_url);
                Log.e("latestVersion", "" + latestVersion);
                Log.e("appVersion", "2");

                // The indicator is hidden only after a successful parse; the error paths leave it
                // visible behind the dialog.
                findViewById( R.id.avi ).setVisibility( View.GONE );

                // the installed app's version code is 2
                if (2 < latestVersion) {

                    availableUpdateDialog();

                } else
                    checkUser();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }

                // Every error type ends in the same dialog; the branches above only change what is
                // logged.
                retryConnectionDialog();
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

    }

    /**
     * Shows a non-cancelable dialog whose positive button reruns checkNet and whose negative
     * button only dismisses it, leaving the screen idle. Any exception while building or showing
     * the dialog is swallowed.
     */
    private void retryConnectionDialog() {

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(IntroActivity.this, R.style.AlertDialogTheme);
            dialog.setCancelable(false);
            dialog.setMessage("خطا در برقراری ارتباط...");
            dialog.setPositiveButton("دوباره سعی کن"
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkNet();
                            dialog.dismiss();

                        }
                    });
            // Showing a dialog on an activity that is finishing can throw, so the method returns
            // before show() in that case.
            if (isFinishing())
                return;
            dialog.setNegativeButton("انصراف"
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * A yes answer goes on to the storage permission and download. A no answer skips the update
     * and continues with checkUser, so the flow goes on either way.
     */
    public void availableUpdateDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage("نسخه جدید برنامه قابل دسترس است. مایلید آن را دانلود کنید؟");
        dialog.setPositiveButton("بله"
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        checkPermissionWriteExternalStorage();

                        dialog.dismiss();

                    }
                });

        dialog.setNegativeButton("خیر"
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkUser();

                    }
                });

        dialog.create().show();
    }

    /**
     * Writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE, which must be granted
     * at runtime from API 23. Both rationale branches make the same request with code 160, which
     * onRequestPermissionsResult matches. Below API 23, or when already granted, the download
     * starts at once.
     */
    public void checkPermissionWriteExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(IntroActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 160);
                } else {
                    ActivityCompat.requestPermissions(IntroActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 160);

                }
            } else {
                new DownloadNewVersion(file_url, G.context).execute();
            }

        } else {
            new DownloadNewVersion(file_url, G.context).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A grant starts the download. A denial, or an empty result array from a cancelled
        // request, falls back to checkUser so the launch flow still finishes.
        if (requestCode == 160) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadNewVersion(file_url, G.context).execute();
            } else {

                checkUser();

            }
        }
    }

    /**
     * Runs onPreExecute on the UI thread and doInBackground on a worker thread. The worker
     * enqueues a DownloadManager request for Downloads/fitsmart.apk and registers a receiver that,
     * on completion, checks the file's signer and opens the package installer.
     */
    private class DownloadNewVersion extends AsyncTask<Void, Void, Void> {
        String url;
        Context context;

        private DownloadNewVersion(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Toast.makeText(IntroActivity.this, "اپلیکیشن در حال دانلود میباشد...", Toast.LENGTH_LONG).show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The apk is written to the shared public Downloads folder under a fixed name, so
                // each update download reuses the same path.
                String DestinationDirectory = Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS) + "/";
                String destinationPath = DestinationDirectory + "fitsmart.apk";
                final Uri toInstall = Uri.parse("file://" + destinationPath);
                final File file = new File(destinationPath);


                // A previous fitsmart.apk is removed so the file checked and installed afterwards
                // comes from this download.
                if (file.exists()) {
                    file.delete();

                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));

                request.setDescription("اپلیکیشن در حال بروزرسانی میباشد");
                request.setTitle("در حال دانلود...");

                request.setDestinationUri(toInstall);

                final DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);

                // The returned id is kept for getMimeTypeForDownloadedFile when the installer
                // intent is built.
                final long downloadId = manager.enqueue(request);
                // opens the installer once the download has finished
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    // The signer check runs before any install intent is built; on mismatch the
                    // receiver unregisters itself and nothing is installed.
                    public void onReceive(Context ctxt, Intent intent) {

                        if (!hasSameSigner(context, file)) {
                            Log.e("UpdateAPP", "Update error! downloaded package does not match the installed app");
                            context.unregisterReceiver(this);
                            return;
                        }

                        Intent install;

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(context, "com.cyvivia.project.fitsmart" +
                                    ".provider", file);

                            install = new Intent(Intent.ACTION_VIEW, uri);
                            install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));

                        } else {

                            install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(toInstall, manager.getMimeTypeForDownloadedFile(downloadId));
                        }
                        // NEW_TASK is required to start an activity from a non-activity context,
                        // and the read-URI grant lets the installer open the content URI.
                        install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(install);
                        // Unregistering after the first handled broadcast makes the receiver run
                        // once per download.
                        context.unregisterReceiver(this);

                    }
                };

                // The receiver is registered after enqueue and stays registered until onReceive
                // unregisters it.
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager
                        .ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception ex) {
                // Any failure here is only logged; checkUser is not called, so the user stays on
                // this screen.
                Log.e("UpdateAPP", "Update error! " + ex.getMessage());

            }

            return null;
        }

        /**
         * Returns true only when the archive parses, carries at least one signature, names this
         * app's package, and has a signature array equal element by element, in order, to the
         * installed one. For example, an apk with this package name but a different signing key
         * returns false.
         */
        private boolean hasSameSigner(Context context, File apk) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || installed.signatures == null)
                    return false;
                return context.getPackageName().equals(archive.packageName)
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                // Raised if this app's own package info cannot be read; the update is then treated
                // as not matching.
                return false;
            }
        }

    }

}
