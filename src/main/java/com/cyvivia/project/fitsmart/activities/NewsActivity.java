/*
 * Shows news items fetched from the server. onCreate sets up the toolbar header and an empty-state
 * view, then newsList sends one authenticated GET through Volley, showing a loading indicator
 * while the list and empty view are hidden. When the JSON reply's "success" is "true", readPosts
 * turns its "data" array into ItemList rows bound to an EducationAdapter. A "false" reply, a
 * malformed body or a network error shows a snackbar instead.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
import com.cyvivia.project.fitsmart.adapters.EducationAdapter;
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

public class NewsActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch by readPosts on each successful reply.
     */
    ArrayList<ItemList> itemList;
    private ArrayAdapter adapter;
    private ListView list;
    private AVLoadingIndicatorView avi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this,R.string.text_news,getSupportActionBar());

        list = findViewById(R.id.list);
        avi = findViewById(R.id.avi);


        // Once registered with the ListView, the empty view shows whenever the list has no adapter
        // or an empty one.
        EmptyView.getInstance().showView(this,R.raw.news,R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));
        newsList();



    }

    private void newsList() {


        // Both the list and the empty view are hidden while loading, so neither flashes before the
        // reply arrives.
        list.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        final String postsURL = Const.URL_News;
        Log.e("URL",postsURL);
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        StringRequest request =
                new StringRequest(Request.Method.GET, postsURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("URL_Education", "A" + response);
                                avi.setVisibility(View.GONE);
                                list.setVisibility(View.VISIBLE);
                                // Any reply that reaches this listener, including a "false" one,
                                // brings back the list and the empty-state view.
                                findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // getString also turns a JSON boolean into "true" or "false".
                                    // Any other value matches neither branch and leaves the list
                                    // empty.
                                    String type = json.getString("success");
                                    if (type.equals("false")) {
                                        // On failure, the server's "data" field is the message
                                        // text shown to the user.
                                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), json.getString("data"));
                                    } else if (type.equals("true")) {
                                        readPosts(json.getJSONArray("data"));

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
                        // Only the indicator is changed here; the list and empty view keep the
                        // hidden state that newsList gave them.
                        avi.setVisibility(View.GONE);

                        // An auth failure tells the user to sign in again; every other error
                        // type is logged and reported once below as a failed request.
                        if ((error instanceof TimeoutError || error instanceof NoConnectionError)) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Mina-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(NewsActivity.this);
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

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from SharedPref on each call, so a change to the stored token
                // takes effect on the next request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + new SharedPref(NewsActivity.this).getToken());


                return headers;
            }

            /**
             * Passing some request params
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley sends getParams only as a POST or PUT body, so this empty map has no
                // effect on the GET.
                Map<String, String> params = new HashMap<>();


                return params;

            }

            /**
             * Passing some request content type
             */
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };


        //Incase of error du to slow network, set retry policy
        int socketTime = 30000; // 30 seconds
        // 30-second timeout with zero retries, so there is a single attempt and a timeout reaches
        // onErrorResponse as a TimeoutError.
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The request runs asynchronously, and Volley delivers both listeners above on the main
        // thread.
        request.setRetryPolicy(policy);

        // Adding request to request queue
        G.getInstance().addToRequestQueue(request, "postRequest");

    }
    /**
     * Maps each element of data to an ItemList from id, title, edu_type, image_url, view_count and
     * body, using the opt* defaults for missing keys, then binds a new adapter. A non-object
     * element aborts with a printed trace before any adapter is set.
     */
    private void readPosts(JSONArray data) {
        itemList = new ArrayList<>();
        itemList.clear();

        try {

            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                int id=obj.optInt("id");
                String title=obj.optString("title");
                String edu_type=obj.optString("edu_type");
                String image_url=obj.optString("image_url");
                String body=obj.optString("body");
                int view_count=obj.optInt("view_count");

                itemList.add(new ItemList(id,title,edu_type,image_url,view_count, body));

            }

            // Setting a new adapter replaces any earlier rows; with zero items the registered
            // empty view appears.
            adapter = new EducationAdapter(NewsActivity.this, itemList);
            list.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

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
