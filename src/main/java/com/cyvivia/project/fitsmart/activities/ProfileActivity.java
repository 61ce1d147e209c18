/*
 * Loads the user's profile from the server, lets the user edit name, gender, push setting,
 * birthday, weight, height, target weight and wake-up time, and posts the result back. onCreate
 * binds the views and calls userDetails, whose GET response goes to readUserDetails to fill the
 * text views, switches and SharedPref. Each profile row opens a dialog through Profile, and each
 * dialog writes its choice into a text view, a field or SharedPref. The update button runs
 * calculateBMI, which re-reads the numbers from the text views and calls sendInfo. On a successful
 * POST the new values are stored in SharedPref after a short delay and the activity finishes.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import com.rm.rmswitch.RMSwitch;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.persiandatepicker.PersianDatePicker;
import com.cyvivia.project.fitsmart.utils.persiandatepicker.util.PersianCalendar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    /**
     * your_gender checked means male and unchecked means female, both when loading and when
     * sending; push_status drives the push field.
     */
    private RMSwitch your_gender, push_status;
    /**
     * Sent as push_status in the update body; starts as "on", and only the push switch observer
     * changes it.
     */
    private String push = "on";
    private String birthday = "";
    private String name = "";
    private String userGender;
    private EditText edt_name;
    /**
     * Whole numbers for kilograms and centimetres; calculateBMI overwrites all three from the text
     * views just before sending, so values set by the dialogs matter only until then.
     */
    private int weight = 0;
    private int height = 0;
    private int target_weight = 0;
    /**
     * Weight divided by the square of height in metres; truncated to an int when sent.
     */
    private float bmi = 0;
    private AVLoadingIndicatorView avi;
    private TextView txt_height_value, txt_weight_value, txt_target_weight_value, txt_birthday_value;
    /**
     * Wake-up hour and minute that sendInfo formats as HH:mm; set from the server value in
     * readUserDetails or from the wheels in selectWakeupTime, and 0 until either happens.
     */
    int valueHour, valueMinute;
    private TextView text_wakeup_time_value;
    /**
     * Filled in selectWakeupTime so that index i holds i as two digits, which lets a wheel index
     * map straight back to its number.
     */
    String[] hour = new String[24];
    String[] minute = new String[60];

    /**
     * Parsed from the stored birth date in selectBirthday to seed the date picker.
     */
    int year;
    int month;
    int day;
    /**
     * The date last picked in the birthday dialog; month and day are written out zero-padded.
     */
    private int selectedYear, selectedDay, selectedMonth;
    private PersianDatePicker persianDatePicker;
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_profile, getSupportActionBar());


        // Must exist before userDetails runs, since the request URL and header read the goal id
        // and token from it.
        sharedPref = new SharedPref(ProfileActivity.this);
        avi = findViewById(R.id.avi);
        // Shows the personal info panel and hides the account panel.
        tabPersonalInfo();
        your_gender = findViewById(R.id.your_gender);
        push_status = findViewById(R.id.push_status);
        // The observer only mirrors the new state; gender is read from the switch itself in
        // sendInfo rather than kept in a field.
        your_gender.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    your_gender.setChecked(true);
                } else {
                    your_gender.setChecked(false);

                }
            }
        });
        // Keeps push in step with the switch: checked sends "on", unchecked sends "off".
        push_status.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    push_status.setChecked(true);
                    push = "on";
                } else {
                    push_status.setChecked(false);
                    push = "off";

                }
            }
        });
        // These views are bound before userDetails because its response callback writes into them.
        edt_name = findViewById(R.id.edt_name);
        txt_birthday_value = findViewById(R.id.txt_birthday_value);
        txt_weight_value = findViewById(R.id.txt_weight_value);
        txt_height_value = findViewById(R.id.txt_height_value);
        txt_target_weight_value = findViewById(R.id.txt_target_weight_value);
        text_wakeup_time_value = findViewById(R.id.text_wakeup_time_value);

        userDetails();

        // The update flow is calculateBMI then sendInfo; nothing is sent when the numbers in the
        // text views fail to parse.
        findViewById(R.id.update_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateBMI();
            }
        });


    }

    /**
     * Wraps the base context with the Calligraphy wrapper so that library can apply its fonts to
     * the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void tabPersonalInfo() {
        findViewById(R.id.layoutPersonalInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutAccountInfo).setVisibility(View.GONE);

    }

    /**
     * Fetches the profile for the goal id held in SharedPref. On success it fills the screen
     * through readUserDetails. The spinner is hidden on any response and on any error.
     */
    private void userDetails() {
        avi.setVisibility(View.VISIBLE);
        // The URL is the details endpoint followed by the stored goal id and "/details", so goal
        // id 5 gives the base URL plus "5/details".
        Log.e("URL", Const.URL_UserDetails + sharedPref.getGoalId() + "/details");

        StringRequest request = new StringRequest(Request.Method.GET, Const.URL_UserDetails + sharedPref.getGoalId() + "/details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_UserDetails", "A" + response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body carries a string "success" and a "data" field: on "false"
                            // data is a message shown as-is, on "true" it is the profile object.
                            // Any other success value only hides the spinner; a missing key or a
                            // non-JSON body lands in the catch and shows the generic request
                            // error.
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));

                            } else if (success.equals("true")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                android.util.Log.e("data", "" + jsonObject.optJSONObject("data"));
                                readUserDetails(json);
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
                // Each error type is only logged here, except AuthFailureError, which also hides
                // the keyboard and shows its own message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(ProfileActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                // Keeps an auth failure to its one message; every other error, including a type
                // not listed above, shows the generic request error.
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {


            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + new SharedPref(ProfileActivity.this).getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // 30 second timeout and zero retries, so a request that times out is not repeated and goes
        // to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy
                (30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same tag as the POST in sendInfo.
        G.getInstance().addToRequestQueue(request, "postRequest");
    }


    /**
     * Copies one profile object into the switches, text views and SharedPref. A key missing from
     * the object comes back from optString as empty text, and a JSON null as the text "null".
     */
    private void readUserDetails(JSONObject json) {
        String usersex = json.optString("sex");
        String pushStatus = json.optString("push_status");
        // A sex other than male or female leaves the switch as it was; the same holds for
        // push_status values other than true or false.
        if (usersex.equalsIgnoreCase("female")) {
            your_gender.setChecked(false);
        } else if (usersex.equalsIgnoreCase("male")) {
            your_gender.setChecked(true);

        }
        if (pushStatus.equalsIgnoreCase("false")) {
            push_status.setChecked(false);
        } else if (pushStatus.equalsIgnoreCase("true")) {
            push_status.setChecked(true);

        }
        edt_name.setText(json.optString("name"));
        sharedPref.setName(json.optString("name"));
        android.util.Log.e("birth_date", "" + json.optString("birth_date"));
        txt_birthday_value.setText(json.optString("birth_date"));
        // The unit is appended with no space here but with a space in the dialogs; calculateBMI
        // removes the unit and trims, so both forms parse back to the number.
        txt_weight_value.setText(json.optString("weight") + getString(R.string.text_kg));
        txt_height_value.setText(json.optString("height") + getString(R.string.text_cm));
        txt_target_weight_value.setText(json.optString("goal_weight") + getString(R.string.text_kg));
        // Replacing "null" turns a JSON null wake-up time into an empty label and stored value.
        text_wakeup_time_value.setText(json.optString("wake_up_time").replace("null", ""));

        sharedPref.setWakeupTime(json.optString("wake_up_time").replace("null", ""));
        // weight, height and goal_weight come as JSON numbers. optInt drops any decimals and gives 0
        // for a missing value.
        sharedPref.setSetting(json.optString("birth_date"), json.optInt("weight"),
                json.optInt("height"),
                json.optInt("goal_weight"));
        sharedPref.setGender(json.optString("sex"));

        android.util.Log.e("wake_up_time", "" + json.optString("wake_up_time"));
        // Runs when the value is not JSON null and reads a time laid out as HH:mm, e.g. "07:30:00"
        // gives hour 7 from chars 0-1 and minute 30 from chars 3-4, shown as "07:30". These become
        // the values sendInfo sends unless the wheels change them.
        if (!json.optString("wake_up_time").equals("null")) {
            valueHour = Integer.parseInt(json.optString("wake_up_time").replace("null", "").substring(0, 2));
            valueMinute = Integer.parseInt(json.optString("wake_up_time").replace("null", "").substring(3, 5));
            text_wakeup_time_value.setText(String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));

        }

    }


    /**
     * Reads the three numbers back from their text views by removing the unit string and trimming,
     * so what is sent is what is on screen. Any exception, such as text that is not a whole
     * number, is printed and sendInfo is not called, so no request and no message follow.
     */
    private void calculateBMI() {
        try {
            // A new preference object replaces the field before sendInfo reads from it.
            sharedPref = new SharedPref(ProfileActivity.this);
            weight = Integer.parseInt(txt_weight_value.getText().toString().replace(getString(R.string.text_kg), "").trim());
            height = Integer.parseInt(txt_height_value.getText().toString().replace(getString(R.string.text_cm), "").trim());
            target_weight = Integer.parseInt(txt_target_weight_value.getText().toString().replace(getString(R.string.text_kg), "").trim());
            // Casting height to float before dividing by 100 keeps the fraction; integer division
            // would turn 175 into 1. E.g. 70 kg and 175 cm give 70 / (1.75 × 1.75) ≈ 22.86.
            bmi = (float) (weight / Math.pow(((float) height / 100), 2));
            sendInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Builds the JSON body from the name field, the gender switch, the numbers set by calculateBMI
     * and the wake-up values, with plan_id and birth_date taken from SharedPref, then POSTs it. On
     * success the same values are written to SharedPref and the activity finishes.
     */
    private void sendInfo() {
        JSONObject jsonBody = new JSONObject();
        Keyboard.getInstance().hide(ProfileActivity.this);
        android.util.Log.e("name", edt_name.getText().toString());
        android.util.Log.e("sex", sharedPref.getGender());
        android.util.Log.e("plan_id", "" + sharedPref.getGoalId());
        android.util.Log.e("birth_date", sharedPref.getBirthDate());
        android.util.Log.e("weight", "" + weight);
        android.util.Log.e("height", "" + height);
        android.util.Log.e("goal_weight", "" + target_weight);
        android.util.Log.e("wakeup_time", sharedPref.getWakeupTime());

        android.util.Log.e("push_status", push);


        android.util.Log.e("bmi", "" + bmi);
        // Checked maps to male and unchecked to female, so userGender is set on every call.
        if (your_gender.isChecked() == true) {
            userGender = "male";

        } else if (your_gender.isChecked() == false) {
            userGender = "female";

        }

        try {
            // birth_date comes from SharedPref, which selectBirthday updates as soon as its OK is
            // pressed, not from the birthday text view. bmi is truncated, so 22.86 is sent as 22.
            jsonBody.put("name", edt_name.getText().toString());
            jsonBody.put("sex", userGender);
            jsonBody.put("plan_id", sharedPref.getGoalId());
            jsonBody.put("birth_date", sharedPref.getBirthDate());
            jsonBody.put("weight", weight);
            jsonBody.put("height", height);
            jsonBody.put("goal_weight", target_weight);
            jsonBody.put("wake_up_time", String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));
            jsonBody.put("push_status", push);
            jsonBody.put("bmi", (int) bmi);

        } catch (JSONException e) {
            // If a put fails the error is printed and the body keeps only the keys added before
            // it.
            System.out.println("error: " + e);
        }

        // Final so the anonymous request can return it from getBody.
        final String requestBody = jsonBody.toString();

        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_SendSetting);


        StringRequest request = new StringRequest(Request.Method.POST, Const.URL_SendSetting,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Authentication", "A" + response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Same success/data contract as the details request; on "true" a
                            // confirmation message is shown.
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));

                            } else if (success.equals("true")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.profile_update));
                                // The 2800 ms delay lets the confirmation be seen before the
                                // values are saved and the activity closes.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // The birth date saved here is the text view's content,
                                        // which is either the server value or the date last
                                        // picked.
                                        sharedPref.setSetting(txt_birthday_value.getText().toString(), weight, height, target_weight);

                                        sharedPref.getWakeupTime();
                                        sharedPref.setWakeupTime(String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));
                                        sharedPref.setGender(userGender);
                                        sharedPref.setName(edt_name.getText().toString());

                                        finish();
                                    }
                                }, 2800);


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
                // Same handling as the details request: auth failures get their own message, every
                // other error the generic one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(ProfileActivity.this);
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


            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Here the activity's SharedPref field supplies the token.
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
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Logs the server's error body, when one came back, as text in the platform's
                // default charset.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // Only logs the body; the typed error (AuthFailureError etc.) goes on to the listener.
                    android.util.Log.e("volleyError", "" + new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Same 30 second, no-retry policy as the details request.
        request.setRetryPolicy(new DefaultRetryPolicy
                (30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }


    /**
     * Click handler shared by the profile rows: the clicked view's id picks which dialog opens,
     * and any other id is ignored. It is public and takes a View so it can serve as an onClick
     * target.
     */
    public void Profile(View v) {
        switch (v.getId()) {
            case R.id.birthday_value:
                selectBirthday();
                break;
            case R.id.weight_value:
                selectWeight();
                break;
            case R.id.height_value:
                selectHeight();
                break;
            case R.id.target_weight_value:
                selectTargetWeight();
                break;
            case R.id.wakeup_time:
                selectWakeupTime();
                break;

        }
    }


    /**
     * Opens a Persian date picker seeded with the stored birth date and, on OK, writes the picked
     * date to the birthday text view and SharedPref as year/MM/DD. The stored date must start with
     * a four-digit year; month and day are read by position.
     */
    public void selectBirthday() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_date, null);
        mBuilder.setView(mView);
        // Back and outside touches don't close this dialog; OK is the only way out.
        mBuilder.setCancelable(false);
        Button btnOk = mView.findViewById(R.id.btnOk);

        btnOk.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));
        year = Integer.parseInt(sharedPref.getBirthDate().substring(0, 4));
        try {
            // Two chars at index 5 are tried first; for a single-digit month in a y/m/d layout
            // that pair is the digit plus the slash and fails to parse, so the single char at
            // index 5 is used.
            month = Integer.parseInt(sharedPref.getBirthDate().substring(5, 7));
        } catch (NumberFormatException e) {
            month = Integer.parseInt(sharedPref.getBirthDate().substring(5, 6));

        }
        try {
            // The day is the last two chars, or only the last one when those two include the
            // slash, e.g. a trailing "/7" gives 7.
            day = Integer.parseInt(sharedPref.getBirthDate().substring(sharedPref.getBirthDate().length() - 2, sharedPref.getBirthDate().length()));
        } catch (NumberFormatException e) {
            day = Integer.parseInt(sharedPref.getBirthDate().substring(sharedPref.getBirthDate().length() - 1, sharedPref.getBirthDate().length()));
        }

        persianDatePicker = mView.findViewById(R.id.persianDatePicker);
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(year, month, day);
        persianDatePicker.setDisplayPersianDate(persianCalendar);


        final AlertDialog alert = mBuilder.create();
        alert.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar scheduled_date = persianDatePicker.getDisplayPersianDate();
                selectedYear = scheduled_date.getPersianYear();
                selectedMonth = scheduled_date.getPersianMonth();
                selectedDay = scheduled_date.getPersianDay();

                // Zero-padding turns month 3 and day 7 into "03" and "07", the two-digit layout
                // the parsing above tries first.
                txt_birthday_value.setText(selectedYear + "/" + String.format("%02d", selectedMonth) + "/" + String.format("%02d", selectedDay));
                birthday = selectedYear + "/" + String.format("%02d", selectedMonth) + "/" + String.format("%02d", selectedDay);
                sharedPref.setBirthDate(birthday);
                alert.dismiss();


            }
        });

    }


    /**
     * Weight dialog: the shared entry layout with only its weight section showing, prefilled from
     * SharedPref and fully selected so typing replaces it.
     */
    public void selectWeight()
    {

        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                ProfileActivity.this, R.style.AlertDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);

        // Set the custom layout as alert dialog view
        alertDialog2.setView(mView);

        alertDialog2.setCancelable(false);
        final EditText edt_dialog_weight = mView.findViewById(R.id.edt_dialog_weight);

        Button btnOk = mView.findViewById(R.id.btnOk);
        ImageView close = mView.findViewById(R.id.close);

        selectDialogLayout(mView);
        mView.findViewById(R.id.layout_dialog_weight).setVisibility(View.VISIBLE);

        edt_dialog_weight.setText(String.valueOf(sharedPref.getWeight()));
        edt_dialog_weight.selectAll();

        final AlertDialog dialog = alertDialog2.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries shorter than two characters are ignored and the dialog stays open, so a
                // single-digit value can't be set. On OK the label gets the number, a space and
                // the unit, which calculateBMI later strips.
                if (edt_dialog_weight.getText().toString().length() > 1) {


                    dialog.dismiss();
                    txt_weight_value.setText(edt_dialog_weight.getText().toString() + " " + getString(R.string.text_kg));
                    weight = Integer.parseInt(edt_dialog_weight.getText().toString());

                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Same flow as selectWeight for height in centimetres, using the height section of the shared
     * layout.
     */
    public void selectHeight() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                ProfileActivity.this, R.style.AlertDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);

        // Set the custom layout as alert dialog view
        alertDialog2.setView(mView);

        alertDialog2.setCancelable(false);
        final EditText edt_dialog_height = mView.findViewById(R.id.edt_dialog_height);

        Button btnOk = mView.findViewById(R.id.btnOk);
        ImageView close = mView.findViewById(R.id.close);

        selectDialogLayout(mView);
        mView.findViewById(R.id.layout_dialog_height).setVisibility(View.VISIBLE);

        edt_dialog_height.setText(String.valueOf(sharedPref.getHeight()));
        edt_dialog_height.selectAll();

        final AlertDialog dialog = alertDialog2.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-character minimum as the weight dialog.
                if (edt_dialog_height.getText().toString().length() > 1) {


                    dialog.dismiss();
                    txt_height_value.setText(edt_dialog_height.getText().toString() + " " + getString(R.string.text_cm));
                    height = Integer.parseInt(edt_dialog_height.getText().toString());

                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Same flow as selectWeight for the target weight, prefilled from SharedPref's target weight.
     */
    public void selectTargetWeight() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                ProfileActivity.this, R.style.AlertDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);

        // Set the custom layout as alert dialog view
        alertDialog2.setView(mView);

        alertDialog2.setCancelable(false);
        final EditText edt_dialog_target_weight = mView.findViewById(R.id.edt_dialog_target_weight);

        Button btnOk = mView.findViewById(R.id.btnOk);
        ImageView close = mView.findViewById(R.id.close);

        selectDialogLayout(mView);
        mView.findViewById(R.id.layout_dialog_target_weight).setVisibility(View.VISIBLE);

        edt_dialog_target_weight.setText(String.valueOf(sharedPref.getTargetWeight()));
        edt_dialog_target_weight.selectAll();


        final AlertDialog dialog = alertDialog2.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-character minimum as the weight dialog.
                if (edt_dialog_target_weight.getText().toString().length() > 1) {


                    dialog.dismiss();
                    txt_target_weight_value.setText(edt_dialog_target_weight.getText().toString() + " " + getString(R.string.text_kg));
                    target_weight = Integer.parseInt(edt_dialog_target_weight.getText().toString());


                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }


    /**
     * Time dialog with zero-padded hour and minute wheels; moving a wheel updates valueHour or
     * valueMinute at once, and OK only copies them into the label.
     */
    public void selectWakeupTime() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_time, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        ImageView close = mView.findViewById(R.id.close);

        Button btnOk = mView.findViewById(R.id.btnOk);

        btnOk.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));


        NumberPicker npHour = mView.findViewById(R.id.hourNumberPicker);
        NumberPicker npMinute = mView.findViewById(R.id.minuteNumberPicker);
        SettingActivity.setNumberPickerTextColor(npHour, Color.WHITE);
        SettingActivity.setNumberPickerTextColor(npMinute, Color.WHITE);

        // Labels index 0 to 23 as "00" to "23", one label for each value between the wheel's min
        // and max, as NumberPicker requires.
        for (int i = 0; i < hour.length; i++) {
            hour[i] = String.format("%02d", i);
        }

        npHour.setMaxValue(hour.length - 1);
        npHour.setMinValue(0);
        npHour.setDisplayedValues(hour);


        for (int i = 0; i < minute.length; i++) {
            minute[i] = String.format("%02d", i);
        }

        npMinute.setMaxValue(minute.length - 1);
        npMinute.setMinValue(0);
        npMinute.setDisplayedValues(minute);


        // Only changes are reported, so pressing OK without moving a wheel keeps the earlier
        // valueHour/valueMinute, from the server or a previous pick. The label at newVal 7 is
        // "07", which parses back to 7.
        npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valueMinute = Integer.valueOf(minute[newVal]);
            }
        });
        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valueHour = Integer.valueOf(hour[newVal]);
            }
        });

        final AlertDialog alert = mBuilder.create();
        alert.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the label changes here; SharedPref gets the time after a successful send.
                text_wakeup_time_value.setText(String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));
                alert.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }


    /**
     * The entry layout holds all three sections; this hides them all so each caller can then show
     * just its own.
     */
    private void selectDialogLayout(View mView) {
        mView.findViewById(R.id.layout_dialog_weight).setVisibility(View.GONE);
        mView.findViewById(R.id.layout_dialog_height).setVisibility(View.GONE);
        mView.findViewById(R.id.layout_dialog_target_weight).setVisibility(View.GONE);

    }


}
