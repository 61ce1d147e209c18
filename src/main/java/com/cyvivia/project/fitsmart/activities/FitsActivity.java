/*
 * Fetches the sections of the goal stored in SharedPref each time the screen comes to the front
 * and shows them through FitAdapter. onCreate only sets up the toolbar, the views and the empty
 * placeholder, and publishes this activity as the static instance. The request is sent from
 * onResume, which Android calls after onCreate, so the views are found before fitList uses them.
 * fitList sends an authenticated GET through G's request queue. The reply's "success" field
 * chooses between a snackbar with the server's message and readFits, which replaces the rows
 * rather than adding to them.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.os.Bundle;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.FitAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the sections of the current plan with FitAdapter, which handles opening, the lock dialog,
 * buying from the wallet and topping up. FitAdapter reaches avi through getInstance().
 */
public class FitsActivity extends AppCompatActivity {

    private ListView list;
    /**
     * Public so that FitAdapter can show or hide the loading indicator through getInstance().
     */
    public AVLoadingIndicatorView avi;
    ArrayList<ItemList> itemList;
    private SharedPref sharedPref;
    /**
     * Holds the last instance whose onCreate ran; it is never cleared in this class.
     */
    private static FitsActivity instance = null;

    /**
     * Returns null until the first onCreate has run.
     */
    public static FitsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume loads the list, so returning after a purchase shows bought sections open.
        fitList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the instance is already set while the rest of
        // onCreate runs.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fits);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_fits, getSupportActionBar());

        avi = findViewById(R.id.avi);
        list = findViewById(R.id.list);
        sharedPref = new SharedPref(this);

        EmptyView.getInstance().showView(this, R.raw.food, R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));
    }

    /**
     * Builds and queues the request and returns at once; the reply or the error arrives later in
     * one of the two listeners.
     */
    private void fitList() {
        // The list and the placeholder stay hidden while loading.
        list.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        // The goal id is appended straight onto Const.URL_FitList; for example, goal id 7 gives
        // URL_FitList followed by "7".
        String URL = Const.URL_FitList + sharedPref.getGoalId();
        Log.e("URL", URL);
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_FitList", "A" + response);
                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // Both views are made visible here. Setting the adapter in readFits lets
                        // the ListView hide one of them according to whether it has rows.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // A "false" reply carries its message in "data". Any value other than
                            // "true" or "false" changes only the view visibility.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                readFits(jsonObject.getJSONArray("data"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing "success" or "data" key, shows the
                            // generic request error.
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list and the placeholder stay as they were set before sending;
                // only the indicator is hidden.
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                avi.setVisibility(View.GONE);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "AuthFailureError:" + error);
                    // Only an authentication failure hides the keyboard and shows wrong_user_info;
                    // every other error type differs only in what it logs.
                    Keyboard.getInstance().hide(FitsActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                // Every error type except an authentication failure shows the same generic
                // snackbar.
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {
            // Read when Volley sends the request, so the token in SharedPref at that moment is
            // used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }
        };
        // A 30-second timeout with zero retries gives a single attempt, so the backoff multiplier
        // has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same "postRequest" tag that FAQListActivity uses.
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    /**
     * One row per section: ItemList(id, title, status, image_url, price, details). A status of
     * "false" makes FitAdapter show the row locked.
     */
    private void readFits(JSONArray jsonArray) {
        itemList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Missing keys fall back to 0 for id and price and to "" for the strings, so an
                // incomplete entry still produces a row.
                int id = obj.optInt("id");
                String title = obj.optString("title");
                String status = obj.optString("status");
                String image_url = obj.optString("image_url");
                int price = obj.optInt("price");
                String details = obj.optString("details");

                itemList.add(new ItemList(id, title, status, image_url, price, details));
            }
            // A fresh adapter on each successful load; an empty array leaves the placeholder
            // showing.
            FitAdapter adapter = new FitAdapter(this, itemList);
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
