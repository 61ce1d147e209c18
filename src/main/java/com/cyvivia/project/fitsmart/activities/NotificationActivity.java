/*
 * Fetches notifications from the server with the stored bearer token and lists them. onCreate sets
 * up the toolbar, the header and the empty view, then calls messageList. messageList queues one
 * GET request while a spinner shows. The response listener parses the JSON envelope and, on
 * success, hands its data array to readNotifications, which builds ItemList rows and sets a
 * NotificationsAdapter on the list. The error paths hide the spinner and report through a
 * snackbar.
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
import com.cyvivia.project.fitsmart.adapters.NotificationsAdapter;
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

public class NotificationActivity extends AppCompatActivity {

    /**
     * Backs the adapter set by readNotifications, which makes a new list each time a successful
     * response arrives.
     */
    ArrayList<ItemList> itemList;
    private ListView list;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_notification, getSupportActionBar());
        EmptyView.getInstance().showView(this, R.raw.message, R.string.no_item_found);

        avi = findViewById(R.id.avi);
        list = findViewById(R.id.list);
        // The ListView shows this view by itself whenever its adapter is empty, which covers a
        // success response with an empty data array.
        list.setEmptyView(findViewById(R.id.empty_list));

        // Runs on every creation, so a rotation or recreation of the activity fetches again.
        messageList();

    }

    /**
     * Hides the list and the empty view and shows the spinner before sending, so only the loading
     * indicator is visible until a callback runs.
     */
    private void messageList() {
        list.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        String URL = Const.URL_Notification;
        Log.e("URL", "" + URL);
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        // Volley delivers both callbacks on the main thread, so they can change views directly.
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        Log.e("URL_Faq", "A" + data);
                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // Showing the empty view here lets it cover the "false" and parse-failure
                        // paths. Once an adapter with rows is set, the ListView hides it again.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {
                            JSONObject parent = new JSONObject(data);
                            String success = parent.getString("success");
                            // "success" is compared as text, and getString turns a JSON boolean
                            // into "true" or "false". Any other value shows nothing. A missing key
                            // throws and is reported as a failed request, after the spinner is
                            // already hidden.
                            if (success.equals("false")) {
                                // The server's data field is shown as the message text.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), parent.getString("data"));
                            } else if (success.equals("true")) {
                                // getJSONArray throws when data is missing or is not an array, and
                                // that lands in the catch below.
                                readNotifications(parent.getJSONArray("data"));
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
                // Only the spinner is hidden here. The list and the empty view stay hidden from
                // when the request started, so the screen shows just the snackbar.
                avi.setVisibility(View.GONE);
                // An auth failure tells the user to sign in again; every other error kind is
                // logged and reported once below as a failed request.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Dana-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(NotificationActivity.this);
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

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time Volley asks for headers, so the token is read from SharedPref
                // when the request is sent, not when it was created.
                HashMap<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + new SharedPref(NotificationActivity.this).getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // An empty map adds no form fields, and a GET sends no body anyway.
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // A 30,000 ms timeout and zero retries mean the request is tried once. The backoff
        // multiplier has no effect because there is no retry for it to scale.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }


    /**
     * Maps each element of the data array to an ItemList of id, title and body. The opt calls turn
     * missing keys into 0 or an empty string, so {"id":5,"title":"Hi"} becomes ItemList(5, "Hi",
     * ""). Only an element that is not an object throws, and then no adapter is set for this
     * response.
     */
    private void readNotifications(JSONArray parent) {
        itemList = new ArrayList<>();
        itemList.clear();
        try {
            for (int i = 0; i < parent.length(); i++) {
                JSONObject obj = parent.getJSONObject(i);
                int id = obj.optInt("id");
                String title = obj.optString("title");
                String details = obj.optString("body");
                itemList.add(new ItemList(id, title, details));
                Log.e("getTitle", "A" + title);
                Log.e("getDetails", "A" + details);
            }
            NotificationsAdapter adapter = new NotificationsAdapter(NotificationActivity.this, itemList);
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated in this activity get its
        // font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
