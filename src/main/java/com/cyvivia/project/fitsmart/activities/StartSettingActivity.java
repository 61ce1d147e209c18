/*
 * Lets the user pick female or male on a full-screen start page, saves that choice and the
 * matching theme colors in SharedPref, then loads the goal list from the server. Both gender
 * buttons lead to goalList(), which sends a GET request authorized with the stored token. On
 * success the JSON "data" array is passed as a string extra to SettingActivity. A "false" status,
 * a parse failure or a network error shows a snackbar instead. The loading indicator avi starts
 * hidden, is shown while the request runs, and is hidden again by either callback.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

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
 * In this Activity, User select gender
 */

public class StartSettingActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the click handlers write gender and colors to it, and getHeaders reads
     * the token from it.
     */
    SharedPref sharedPref;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // FLAG_FULLSCREEN hides the status bar, so the page fills the whole screen along with the
        // hidden action bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        avi = findViewById(R.id.avi);
        // Must be assigned before any click can happen, because both listeners and the request
        // headers use it.
        sharedPref=new SharedPref(this);
        findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPref.setGender("female");
                // Colors are resolved from resources at click time and stored under the "female"
                // key, so later screens can read the chosen palette from SharedPref.
                sharedPref.setThemeColors("female",
                        ContextCompat.getColor(getApplicationContext(), R.color.colorGirlPrimaryDark),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorGirlPrimary),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorGirlAccent));
                goalList();
            }
        });
        findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPref.setGender("male");
                sharedPref.setThemeColors("male",
                        ContextCompat.getColor(getApplicationContext(), R.color.colorBoyPrimaryDark),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorBoyPrimary),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorBoyAccent));
                goalList();
            }
        });
        // The indicator stays hidden until a gender is picked and goalList() shows it.
        avi.setVisibility(View.GONE);
    }

    //Pull the JSON list of plans from the API
    private void goalList() {
        avi.setVisibility(View.VISIBLE);
        Log.e("URL_Goals", Const.URL_Goals);
        avi.setVisibility(View.VISIBLE);
        {
            // Response handling: a "false" status shows the server's own message from "data", a
            // "true" status opens SettingActivity, and a malformed body shows the generic error.
            StringRequest request = new StringRequest(Request.Method.GET, Const.URL_Goals, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("URL_Goals", "A" + response);
                    avi.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(response);
                        // getString throws JSONException when "success" is missing, which goes to
                        // the catch block. A value other than "true" or "false" only hides the
                        // spinner.
                        String status = root.getString("success");
                        if (status.equals("false")) {
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), root.getString("data"));
                        } else if (status.equals("true")) {
                            Log.e("data", "" + root.optJSONArray("data"));
                            // The array is turned back into JSON text by string concatenation and
                            // sent under the key "JsonArray". getJSONArray throws if "data" is not
                            // an array, which leads to the error snackbar.
                            startActivity(new Intent(StartSettingActivity.this, SettingActivity.class).
                                    putExtra("JsonArray", "" + root.getJSONArray("data")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Error: ", "Error: " + error.getMessage());
                    avi.setVisibility(View.GONE);
                    // Timeouts and lost connections are only logged here. An auth failure hides
                    // the keyboard and shows wrong_user_info, and other Volley errors are logged
                    // by type.
                    if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                        if (error instanceof AuthFailureError) {
                            Log.e("Error", "Atefeh-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(StartSettingActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);
                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);
                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);
                        }
                    } else {
                        Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    }
                    // Every error except AuthFailureError also gets the generic error_request
                    // snackbar, so an auth failure shows only its own message.
                    if (!(error instanceof AuthFailureError))
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                    Log.e("Error", "errorMEssage: " + error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    // The token is read each time the headers are built, so the value stored most
                    // recently in SharedPref is sent.
                    headers.put("Authorization",
                            "Bearer "+sharedPref.getToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // A 30-second timeout with 0 retries means one attempt only, so the backoff multiplier
            // never applies.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            G.getInstance().addToRequestQueue(request, "postRequest");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
