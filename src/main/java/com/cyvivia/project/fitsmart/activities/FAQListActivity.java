/*
 * Fetches the question-and-answer list for the goal id stored in SharedPref and shows it through
 * QuestionAdapter. onCreate sets up the toolbar, the add button and the empty placeholder, then
 * calls faqList once. faqList sends an authenticated GET through G's shared request queue. The
 * reply's "success" field chooses between a snackbar with the server's message and readFAQ, which
 * turns the "data" array into rows. onCreate is the only caller of faqList, so coming back from
 * FAQAddActivity does not reload the list.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import com.cyvivia.project.fitsmart.adapters.QuestionAdapter;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.EmptyView;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The current plan's questions and answers; a row expands to its answer. The button opens
 * FAQAddActivity to ask a new question.
 */
public class FAQListActivity extends AppCompatActivity {
    private ListView list;
    private AVLoadingIndicatorView avi;
    /**
     * Replaced with a fresh list on each successful reply and handed whole to QuestionAdapter.
     */
    private List<ItemList> itemList;
    /**
     * Supplies the goal id for the URL and the token for the Authorization header when the request
     * is built.
     */
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_faq_list, getSupportActionBar());

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FAQListActivity.this, FAQAddActivity.class));
            }
        });

        sharedPref = new SharedPref(this);
        list = findViewById(R.id.list);
        avi = findViewById(R.id.avi);

        // R.id.empty_list holds the placeholder. After setEmptyView, the ListView shows that
        // placeholder instead of itself whenever its adapter has no rows.
        EmptyView.getInstance().showView(this, R.raw.comment, R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));

        faqList();
    }

    /**
     * Builds and queues the request and returns at once; the reply or the error arrives later in
     * one of the two listeners.
     */
    private void faqList() {
        // The list and the placeholder stay hidden while loading.
        list.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        String URL = Const.URL_Faq;
        Log.e("URL", URL);
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        // The goal id is appended straight onto Const.URL_Faq with no separator; for example, goal
        // id 7 gives URL_Faq followed by "7".
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, URL + sharedPref.getGoalId(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_Faq", "A" + response);
                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // Both views are made visible here. Once readFAQ sets an adapter, the
                        // ListView hides one of them according to whether the adapter has rows.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // The server reports failure as "success" = "false" with a message in
                            // "data". Any value other than "true" or "false" changes nothing but
                            // the view visibility.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                readFAQ(jsonObject.getJSONArray("data"));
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
                        // Apart from the authentication case, these branches differ only in what
                        // they log.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "AuthFailureError:" + error);
                            // For an authentication failure the keyboard is hidden before the
                            // snackbar with wrong_user_info is shown.
                            Keyboard.getInstance().hide(FAQListActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);

                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);

                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);

                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);

                        }
                        // Every error type except an authentication failure ends in the same
                        // generic snackbar.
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
        };
        // A 30-second timeout with zero retries means a single attempt; with no retries the
        // backoff multiplier never comes into play.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the same "postRequest" string that FitsActivity uses for its own request.
        G.getInstance().addToRequestQueue(postRequest, "postRequest");

    }

    /**
     * Each element of the array is expected to be an object holding id, question and answer.
     */
    private void readFAQ(JSONArray jsonArray) {
        itemList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // optInt and optString fall back to 0 and "" when a key is missing, so an
                // incomplete entry still produces a row.
                int id = obj.optInt("id");
                String question = obj.optString("question");
                String answer = obj.optString("answer");

                itemList.add(new ItemList(id, question, answer));
            }
            // A new adapter is built on every call, and an empty array yields an empty adapter, so
            // the placeholder shows.
            QuestionAdapter adapter = new QuestionAdapter(this, itemList);
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
