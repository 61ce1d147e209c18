/*
 * Signs a user in by mobile number in two on-screen steps. The mobile step posts the number and
 * the stored push token to the authentication endpoint. A successful reply fills the activity's
 * fields (session token, expected activation code, plan count and plan id), saves profile and plan
 * data to SharedPref, and switches to the code step. Every edit of the code field is compared with
 * the code from that reply; a match saves the session token and opens the next screen, chosen by
 * the user's plan count. A failed request fetches a fresh Firebase push token into SharedPref, so
 * the next attempt sends a current one.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.cyvivia.project.fitsmart.utils.ConnectionDetector;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AuthorizeActivity extends AppCompatActivity {

    private EditText edtName, edtMobile, edtVerification;
    /**
     * Filled by getUserData from the authentication reply. startActivity branches on
     * userPlansCount and passes userPlansId as the plan id only when the count is exactly 1.
     */
    private int userPlansCount, userPlansId;
    /**
     * The user_plans array from the reply; optJSONArray leaves it null when the key is absent or
     * not an array. It is forwarded to MainActivity as text, so a null arrives as the string
     * "null".
     */
    private JSONArray userPlans;
    private JSONArray allPlans;
    private AVLoadingIndicatorView avi;
    /**
     * The code the user must type. It is null until an authentication reply arrives, and because
     * it is built from optInt, a missing or non-numeric activation_code becomes "0".
     */
    private String verificationCode;
    private SharedPref sharedPref;
    /**
     * Session token from the reply. It is held here and written to SharedPref only once the typed
     * code matches, so a sign-in abandoned at the code step stores no token.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Hides the status bar; together with the hidden action bar the screen runs full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();

        // Created once and captured by the click listener below, which is why it must be final.
        final ConnectionDetector cd;
        cd = new ConnectionDetector(this);
        Log.e("activity", "ok");

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("btnSend", "ok");
                // Only numbers of at least 11 characters are sent; for example a 10-character
                // entry gets the field error and no request.
                if (edtMobile.getText().toString().length() != 0 && edtMobile.getText().toString().length() >= 11) {
                    if (!cd.isConnectingToInternet()) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.Error_connection));
                    } else {
                        // Disabled before the request so repeated taps cannot queue duplicate
                        // authentication requests; the response and error callbacks turn it back
                        // on.
                        findViewById(R.id.btnSend).setEnabled(false);
                        authenticationUser();
                    }

                } else {
                    edtMobile.setError(getString(R.string.check_mobile));
                }
            }
        });

        // Lets the user go back from the code step to the mobile step. The fields and the stored
        // code are left as they are, so the previous code still matches until a new reply replaces
        // it.
        findViewById(R.id.txtCheckMobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step1();
            }
        });

        edtVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("edtVerification", "" + edtVerification.getText().toString());
                // Runs on every edit. equalsIgnoreCase with a null verificationCode returns false,
                // so nothing matches before the reply arrives. Example: with code 4821, typing 48
                // shows nothing, 4821 opens the next screen and 4820 shows the error.
                if (edtVerification.getText().toString().equalsIgnoreCase(verificationCode)) {
                    Keyboard.getInstance().hide(AuthorizeActivity.this);
                    // This is the private no-argument overload below, not the framework method
                    // that takes an Intent.
                    startActivity();
                } else if (((edtVerification.getText().toString().length() >= 4) && (!edtVerification.getText().toString().equals(verificationCode)))
                        ) {
                    edtVerification.setError(getString(R.string.wrong_user_info));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        // Must run before anything reads sharedPref or the layouts. step1() below depends on
        // layoutMobile and layoutVerificationCode being assigned first, and it starts the screen
        // on the mobile step with the spinner hidden.
        sharedPref = new SharedPref(this);
        edtMobile = findViewById(R.id.edtMobile);
        edtName = findViewById(R.id.edtName);
        edtVerification = findViewById(R.id.edtVerification);
        layoutMobile = findViewById(R.id.user);
        layoutVerificationCode = findViewById(R.id.sms);
        avi = findViewById(R.id.avi);
        step1();
        avi.setVisibility(View.GONE);
    }

    /**
     * Assigned in initViews. step1 and step2 each show one of these and hide the other, so only
     * one step is visible at a time.
     */
    private LinearLayout layoutMobile, layoutVerificationCode;

    private void step1() {
        layoutMobile.setVisibility(View.VISIBLE);
        layoutVerificationCode.setVisibility(View.GONE);
    }

    private void step2() {
        layoutVerificationCode.setVisibility(View.VISIBLE);
        layoutMobile.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Posts the mobile number and push token as a JSON body and handles the reply asynchronously
     * in Volley's callbacks. On success, getUserData must run before step2 so that
     * verificationCode is set by the time the user can type the code.
     */
    private void authenticationUser() {

        final JSONObject jsonObject = new JSONObject();
        Keyboard.getInstance().hide(this);
        findViewById(R.id.btnSend).setEnabled(false);
        try {
            jsonObject.put("mobile", edtMobile.getText().toString());
            // The push token stored earlier, which a previous failed attempt may have refreshed in
            // the error callback below.
            jsonObject.put("push_token", sharedPref.getPushToken());
        } catch (JSONException je) {
            // A put failure is only printed; the request still goes out with whatever fields were
            // added.
            System.out.println("error: " + je);
        }
        final String requestBody = jsonObject.toString();

        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_Authentication);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.URL_Authentication, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnSend).setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.getString("success");

                    // success is compared as text, and getString also turns a JSON boolean into
                    // its text. Any other value changes nothing except re-enabling the button.
                    if (success.equals("false")) {
                        // On rejection the server's data text is shown as the message.
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("data"));
                    } else if (success.equals("true")) {
                        // data is read as text and parsed again in getUserData. A parse failure
                        // there is caught inside that method, so the name and mobile are still
                        // saved and the code step still shows.
                        getUserData(jObj.getString("data"));
                        sharedPref.setName(edtName.getText().toString());
                        sharedPref.setMobile(edtMobile.getText().toString());
                        step2();
                        findViewById(R.id.btnSend).setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not JSON or lacks success or data.
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                avi.setVisibility(View.GONE);
                // Timeout and no-connection errors re-enable the button; further down they also
                // show the generic request error.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                     findViewById(R.id.btnSend).setEnabled(true);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(AuthorizeActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }

                // On every error the Firebase instance token is fetched again and saved. The
                // listener is tied to this activity, so it is dropped if the activity stops first.
                // The new token is used only by the next authenticationUser call.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(AuthorizeActivity.this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String token = instanceIdResult.getToken();
                                sharedPref.setPushToken(token);
                            }
                        });

                Log.e("Error", "errorMEssage: " + error);
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                findViewById(R.id.btnSend).setEnabled(true);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Sends the JSON built above as the body, encoded as UTF-8 to match
                // getBodyContentType.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // log the server's response body; the typed error is kept for the listener
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    Log.e("volleyError", new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();

                return p;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 30-second timeout with no retries, so a slow server produces one TimeoutError instead
        // of a second POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through the shared G request queue under the tag postRequest.
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Chooses the next screen by plan count: 0 opens StartSettingActivity, 1 opens MainActivity
     * with the plan id from the reply, and more than 1 opens it with PlanId 0. A negative count
     * opens nothing. Example: count 3 sends PlanId 0, while count 1 with plan_id 7 sends 7.
     */
    private void startActivity() {
        sharedPref.setToken(token);
        if (userPlansCount == 0) {
            startActivity(new Intent(AuthorizeActivity.this, StartSettingActivity.class));
        } else if (userPlansCount == 1) {
            startActivity(new Intent(AuthorizeActivity.this, MainActivity.class)
                    .putExtra("PlanId", userPlansId)
                    .putExtra("UserPlansCount", userPlansCount)
                    .putExtra("UserPlans", "" + userPlans));
        } else if (userPlansCount > 1) {
            startActivity(new Intent(AuthorizeActivity.this, MainActivity.class)
                    .putExtra("PlanId", 0)
                    .putExtra("UserPlansCount", userPlansCount)
                    .putExtra("UserPlans", "" + userPlans));
        }
    }

    private void getUserData(String data) {
        // Uses opt getters, so absent keys give 0, empty text or null instead of throwing. Only
        // malformed data text reaches the catch, and that leaves the fields from any earlier reply
        // untouched.
        try {
            JSONObject jObj = new JSONObject(data);
            token = jObj.optString("token");
            // wallet is not kept as a field; it goes straight to SharedPref as the balance.
            int wallet = jObj.optInt("wallet");
            verificationCode = jObj.optInt("activation_code") + "";
            allPlans = jObj.optJSONArray("plans");
            userPlans = jObj.optJSONArray("user_plans");
            userPlansCount = jObj.optInt("user_plans_count");
            userPlansId = jObj.optInt("plan_id");

            sharedPref.setCount(userPlansCount);
            sharedPref.setGoalId(userPlansId);
            // Stored as the array's JSON text, or as "null" when plans is absent.
            sharedPref.setAllPlans(allPlans + "");
            sharedPref.setBalance(wallet);

            Log.e("userPlansCount", "" + jObj.optInt("user_plans_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
