/*
 * Lets the user read the questions already asked for the current plan and submit a new one.
 * Creation loads the list with a GET to Const.URL_UserFaq plus the goal id from SharedPref, and
 * shows it through UserQuestionAdapter. The floating button posts the question text and the same
 * goal id as JSON. On a "true" response the list is fetched again and the field is cleared. The
 * button is tinted and disabled while the text is under ten characters, and the click handler
 * checks the same limit again; one SharedPref instance, created before the first request, supplies
 * the goal id and Bearer token for every call.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.UserQuestionAdapter;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FAQAddActivity extends AppCompatActivity {
    private EditText edtQuestion;
    private ListView list;
    private ArrayAdapter adapter;
    private AVLoadingIndicatorView avi;
    private List<ItemList> itemList;
    /**
     * Created in onCreate before userFaqList runs. Both requests and their headers read it, so it
     * must exist before any request starts.
     */
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_question, getSupportActionBar());

        FloatingActionButton fab = findViewById(R.id.fab);
        // The listener reads edtQuestion only when clicked, after the assignment further down has
        // run.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the ten-character check because the TextWatcher updates the button only
                // after the first edit. Shorter text sets an error on the field instead of
                // posting.
                if (edtQuestion.getText().toString().length() >= 10)
                    userFaqAdd();
                else
                    edtQuestion.setError("تعداد کاراکتر کمتر از حد مجاز است!");
            }
        });
        fab.setVisibility(View.VISIBLE);
        edtQuestion = findViewById(R.id.edtQuestion);

        sharedPref = new SharedPref(this);

        edtQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts the whole current text, so typing, pasting and deleting all update the
                // button: 9 characters tint and disable it, 10 clear the tint and enable it.
                if (edtQuestion.getText().toString().length() >= 10) {
                    fab.setColorFilter(null);
                    fab.setEnabled(true);
                } else {
                    // The tint only changes how the button looks; setEnabled(false) is what blocks
                    // clicks.
                    fab.setColorFilter(Color.parseColor("#dddedede"));

                    fab.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        list = findViewById(R.id.list);
        avi = findViewById(R.id.avi);

        // Runs after sharedPref is set, since the URL and headers are built from it.
        userFaqList();


    }


    /**
     * Fetches the user's questions for the current goal id and passes the "data" array to readFAQ.
     * The indicator is hidden as soon as any response or error arrives.
     */
    private void userFaqList() {
        avi.setVisibility(View.VISIBLE);
        String URL = Const.URL_UserFaq;
        Log.e("URL", URL);
        // The goal id is appended to the base URL, so goal 7 requests Const.URL_UserFaq followed
        // by "7".
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, URL + sharedPref.getGoalId(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_UserFaq", "A" + response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // "false" shows the server's "data" string as a message. A value other
                            // than "true" or "false" leaves the list unchanged.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                readFAQ(jsonArray);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", "Error: " + error.getMessage());
                        avi.setVisibility(View.GONE);
                        // Only AuthFailureError gets its own message and hides the keyboard; every
                        // other error class is logged and then shows the generic request error.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Dana-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(FAQAddActivity.this);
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
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");

                // Reads the token from the SharedPref instance created in onCreate rather than
                // from a new one.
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
        // Uses a 30 second timeout with no retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");

    }

    /**
     * Builds a new list and adapter on each load, so a reload replaces all rows with what the
     * server returns.
     */
    private void readFAQ(JSONArray jsonArray) {
        itemList = new ArrayList<>();
        itemList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject explrObject = jsonArray.getJSONObject(i);
                int id = explrObject.optInt("id");
                String question = explrObject.optString("question");
                String answer = explrObject.optString("answer");

                // Missing keys give id 0 and an empty question or answer string.
                itemList.add(new ItemList(id, question, answer));
            }
            adapter = new UserQuestionAdapter(this, itemList);
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Posts the question text and plan id as a JSON body. On success it reloads the list and
     * clears the field, which through the TextWatcher disables the button again.
     */
    private void userFaqAdd() {
        avi.setVisibility(View.VISIBLE);
        String URL = Const.URL_AddFaq;
        Log.e("URL", URL);

        // The body has the shape {"question": text, "plan_id": goal id}.
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("question", edtQuestion.getText().toString());
            jsonBody.put("plan_id", sharedPref.getGoalId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_AddFaq", "A" + response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // On "false" the text stays in the field, so the user can send it
                            // again.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                // The reload is asynchronous, so the field is cleared without
                                // waiting for the new list.
                                userFaqList();
                                edtQuestion.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", "Error: " + error.getMessage());
                        avi.setVisibility(View.GONE);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Dana-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(FAQAddActivity.this);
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
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");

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

            // Replaces Volley's parameter-based body with the prepared JSON string, encoded as
            // UTF-8. If the encoding fails, it logs the failure and sends no body.
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");

    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
