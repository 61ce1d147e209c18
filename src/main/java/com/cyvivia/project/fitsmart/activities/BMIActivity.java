/*
 * Shows the user's body mass index, computed from the height and weight saved in SharedPref during
 * setup, and on the next tap posts the whole setup profile to the settings endpoint. A step
 * counter ties the single next button to two actions. At step 1 the button switches to a
 * calculating screen that sends the profile after a 3-second delay. Only a successful reply sets
 * step 2, after which the button opens MainActivity and finishes the activities beneath it. The
 * request carries the bearer token that AuthorizeActivity saves, and the reply's plan list and
 * count are kept for MainActivity and SharedPref.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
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
import com.github.anastr.speedviewlib.SpeedView;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BMIActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPref sharedPref;

    /**
     * Both come from SharedPref and are sent unchanged in the profile request.
     */
    private String birthday = "", wakeupTime = "";
    private TextView digit_bmi, text_bmi_weight, text_bmi_height, text_result_bmi, btn_setting_next, calculate_text;
    /**
     * goalId is the plan id from the starting Intent, 0 when absent; the other values are read
     * from SharedPref in calculateBMI.
     */
    private int weight = 0, goalId = 0, height = 0, target_weight = 0;
    /**
     * user_plans from a successful reply. It is forwarded to MainActivity as text, so it arrives
     * as "null" if the reply had none.
     */
    JSONArray userPlans;
    private float bmi = 0;
    private LottieAnimationView calculate_diet;
    private AVLoadingIndicatorView avi;
    private SpeedView deluxeSpeedView;
    /**
     * 1 while the BMI is shown or until a send succeeds, 2 after a successful reply; onClick
     * branches on it.
     */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Order matters: calculateBMI creates sharedPref, so it must run before setDrawableGender
        // and the accent colour read below.
        initViews();
        calculateBMI();
        setDrawableGender();
        step1();

        Log.e("bmi", "" + 24);

        // The gauge takes the BMI truncated to an int, while the text shows up to two decimals.
        // For 70 and 175 the BMI is 22.857, the gauge goes to 22 and the text reads 22.86.
        deluxeSpeedView.speedTo((int) bmi);
        deluxeSpeedView.setWithTremble(false);
        deluxeSpeedView.setIndicatorColor(sharedPref.getAccentColor());

        // showMessage appends to this text, so it must come after setText.
        digit_bmi.setText(new DecimalFormat("##.##").format(bmi));
        showMessage();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, and that 0 is then sent as plan_id.
            goalId = extras.getInt("goalId");
        }

        wakeupTime = sharedPref.getWakeupTime();
    }

    private void step1() {
        step = 1;
        findViewById(R.id.layout_bmi).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_calculating).setVisibility(View.GONE);
        avi.setVisibility(View.GONE);


    }

    private void step2() {
        // step becomes 2 only once the update succeeds, so after a failure next sends it again.
        btn_setting_next.setEnabled(false);
        findViewById(R.id.layout_bmi).setVisibility(View.GONE);
        findViewById(R.id.layout_calculating).setVisibility(View.VISIBLE);
        Log.e("name", sharedPref.getName());
        Log.e("sex", sharedPref.getGender());
        Log.e("plan_id", "" + sharedPref.getGoalId());
        Log.e("birth_date", birthday);
        Log.e("weight", "" + weight);
        Log.e("height", "" + height);
        Log.e("goal_weight", "" + target_weight);
        Log.e("wakeup_time", wakeupTime);
        Log.e("bmi", "" + (int) bmi);

        // The send starts 3000 ms later on the main thread. The button stays disabled throughout,
        // so a second tap cannot schedule another send.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                calculate_diet.setAnimation(R.raw.animation_send_info);
                calculate_diet.playAnimation();
                calculate_diet.loop(true);
                avi.setVisibility(View.VISIBLE);
                Log.e("wakeupTime1", "" + sharedPref.getWakeupTime());
                Log.e("wakeupTime2", "" + wakeupTime);
                sendInfo();
            }
        }, 3000);
    }

    private void initViews() {
        btn_setting_next = findViewById(R.id.btn_setting_next);
        calculate_text = findViewById(R.id.calculate_text);
        text_result_bmi = findViewById(R.id.txt_bmi_title);
        text_result_bmi.setText(R.string.text_result_bmi);
        digit_bmi = findViewById(R.id.digit_bmi);
        calculate_diet = findViewById(R.id.calculate_diet);
        deluxeSpeedView = findViewById(R.id.deluxeSpeedView);
        avi = findViewById(R.id.avi);

        btn_setting_next.setOnClickListener(this);
    }

    /**
     * Also creates sharedPref, which the rest of onCreate relies on. Height is divided by 100
     * before squaring: 175 becomes 1.75, squared 3.0625, and a weight of 70 divided by that gives
     * about 22.857.
     */
    private void calculateBMI() {
        sharedPref = new SharedPref(this);

        birthday = sharedPref.getBirthDate();
        weight = sharedPref.getWeight();
        height = sharedPref.getHeight();
        target_weight = sharedPref.getTargetWeight();
        bmi = (float) (weight / Math.pow(((float) height / 100), 2));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only the exact values "male" and "female" set icons; any other gender value leaves both text
     * views without a drawable.
     */
    private void setDrawableGender() {
        text_bmi_weight = findViewById(R.id.text_bmi_weight);
        text_bmi_height = findViewById(R.id.text_bmi_height);
        if (sharedPref.getGender().equals("male")) {
            text_bmi_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_weight_boy, 0);
            text_bmi_height.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_height_boy, 0);
        } else {
            if (sharedPref.getGender().equals("female")) {
                text_bmi_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_weight_girl, 0);
                text_bmi_height.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_height_girl, 0);
            }
        }
    }

    /**
     * Adds a fixed label on a new line below the number.
     */
    private void showMessage() {
        digit_bmi.append("\n" + "شاخص توده بدنی");

    }

    /**
     * A tap at step 1, including after a failed or rejected send, calls step2 and sends again; at
     * step 2 it opens MainActivity. finishAffinity then finishes this activity and those below it
     * in the task with the same affinity, so Back does not return to setup.
     */
    @Override
    public void onClick(View v) {
        switch (step) {
            case 1:
                step2();
                break;
            case 2:
                startActivity(new Intent(BMIActivity.this, MainActivity.class)
                        .putExtra("UserPlans", "" + userPlans));
                finishAffinity();
                break;
        }
    }

    /**
     * Builds the profile body from the values loaded in calculateBMI and onCreate, plus name and
     * gender from SharedPref; bmi is sent truncated to an int.
     */
    private void sendInfo() {
        final JSONObject jsonObject = new JSONObject();
        Keyboard.getInstance().hide(this);

        Log.e("wakeupTime1", "" + sharedPref.getWakeupTime());
        Log.e("wakeupTime2", "" + wakeupTime);
        try {
            jsonObject.put("name", sharedPref.getName());
            jsonObject.put("sex", sharedPref.getGender());
            jsonObject.put("plan_id", goalId);
            jsonObject.put("birth_date", birthday);
            jsonObject.put("weight", weight);
            jsonObject.put("height", height);
            jsonObject.put("goal_weight", target_weight);
            jsonObject.put("wake_up_time", wakeupTime);
            jsonObject.put("bmi", (int) bmi);
        } catch (JSONException je) {
            System.out.println("error: " + je);
        }
        final String requestBody = jsonObject.toString();

        calculate_diet.setAnimation(R.raw.animation_send_info);
        calculate_diet.playAnimation();
        calculate_diet.loop(true);
        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_SendSetting);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.URL_SendSetting, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Authentication", "A" + response);
                avi.setVisibility(View.GONE);
                btn_setting_next.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.getString("success");

                    // A rejected profile shows the server's data text; step stays 1, so the next
                    // tap retries.
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("data"));
                    } else if (success.equals("true")) {
                        // getUserData keeps user_plans and the count. The getJSONObject call below
                        // then needs data to be a JSON object, or the catch runs and step stays 1.
                        getUserData(jObj.getString("data"));
                        JSONObject jObjData = jObj.getJSONObject("data");
                        Log.e("data", "" + jObjData);
                        calculate_text.setText(R.string.done_diet);
                        calculate_diet.setAnimation(R.raw.done_diet);
                        calculate_diet.playAnimation();
                        calculate_diet.loop(false);
                        // Saves the plan id that was sent, replacing the one stored from the
                        // authentication reply.
                        sharedPref.setGoalId(goalId);
                        sharedPref.setCount(jObjData.optInt("user_plans_count"));
                        step = 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                // Shows the error object's own text rather than a string resource; the button is
                // re-enabled so the user can retry.
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "" + error);
                avi.setVisibility(View.GONE);
                btn_setting_next.setEnabled(true);
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token that AuthorizeActivity saves once the typed code matches.
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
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

        // A 30-second timeout and no retries, so one tap sends at most one POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Parses the data text again. It sets userPlans, which is null when the key is absent, and
     * stores the count, which is 0 when that key is missing.
     */
    private void getUserData(String data) {
        try {
            JSONObject jObj = new JSONObject(data);
            userPlans = jObj.optJSONArray("user_plans");
            int userPlansCount = jObj.optInt("user_plans_count");
            sharedPref.setCount(userPlansCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
