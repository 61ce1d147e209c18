/*
 * Loads the star ratings and comments for the goal id kept in shared preferences, and lets the
 * user send their own star rating and comment. onCreate finds the views and calls commentList.
 * That method fetches the list with a bearer token, caches the average star, the user's own star
 * and the user's comment in fields, and passes the comments array to readCommunications, which
 * builds the list adapter. The floating button opens communicationDialog, which pre-fills itself
 * from those cached fields, and its OK button calls sendComment to POST a JSON body. The static
 * instance field points at the most recently created activity.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fuzzproductions.ratingbar.RatingBar;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.CommunicationAdapter;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.EmptyView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommunicationActivity extends AppCompatActivity {

    /**
     * Rebuilt from scratch by each call to readCommunications, so it only ever holds the entries
     * of the latest successful load.
     */
    ArrayList<ItemList> itemList;
    /**
     * Assigned at the start of onCreate. It stays null until the first onCreate and afterwards
     * refers to the latest instance created, even after that instance is gone.
     */
    public static CommunicationActivity instance = null;
    private AVLoadingIndicatorView avi;
    /**
     * Cached from the last successful list load and used to pre-fill the dialog, which treats both
     * "" and the literal text "null" as no comment.
     */
    private String userComment = "";
    /**
     * 0 means no rating, so the dialog leaves its bar at the default instead of setting it.
     */
    private int userStar = 0;
    private double averageStar = 0.0;
    /**
     * Source of the goal id used in both request URLs or bodies, and of the token for the
     * Authorization header.
     */
    private SharedPref sharedPref;
    private ListView list;
    private ArrayAdapter adapter;
    /**
     * These bars come from the third-party rating bar library, while the dialog uses the platform
     * android.widget.RatingBar.
     */
    private RatingBar user_rate;
    private RatingBar average_rate;

    public static CommunicationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this activity while the layout
        // is still being built.
        instance = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_communication);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppHeader.getInstance().showHeader(this, R.string.title_activity_communication, getSupportActionBar());

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communicationDialog();
            }
        });

        EmptyView.getInstance().showView(this, R.raw.comment, R.string.no_item_found);

        list = findViewById(R.id.list);
        average_rate = findViewById(R.id.average_rate);
        user_rate = findViewById(R.id.user_rate);
        avi = findViewById(R.id.avi);
        // The ListView toggles empty_list itself according to whether its adapter has items.
        list.setEmptyView(findViewById(R.id.empty_list));
        sharedPref = new SharedPref(this);

        // Must stay last, because commentList uses list, avi and sharedPref, which are only
        // assigned above.
        commentList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply its custom fonts to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds and shows the rating and comment dialog each time it is called. It pre-fills from
     * userStar and userComment, so it shows whatever the last commentList response cached.
     */
    public void communicationDialog() {
        // init alert dialog
        final AlertDialog.Builder alert = new AlertDialog.Builder(CommunicationActivity.this);

        // create custom layout for dialog
        View view = getLayoutInflater().inflate(R.layout.dialog_communication_new, null);
        alert.setView(view);

        //set dialog cancelable
        alert.setCancelable(true);

        // init layout components
        final android.widget.RatingBar rating_bar = view.findViewById(R.id.rating_bar);
        Button btnOk = view.findViewById(R.id.btnOk);
        ImageView close = view.findViewById(R.id.close);

        // The cast requires the bar's progress drawable to be a LayerDrawable. Index 2 must exist,
        // so the drawable needs at least three layers, and that layer is tinted gray.
        LayerDrawable stars = (LayerDrawable) rating_bar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorGrayToggle), PorterDuff.Mode.SRC_ATOP);

        final EditText edt_user_view = view.findViewById(R.id.edt_user_view);
        edt_user_view.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));
        btnOk.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));

        Log.e("userStar", userStar + "");
        if (userStar != 0) {
            rating_bar.setRating(userStar);
        }

        // selectAll highlights the earlier comment so that typing replaces it instead of adding to
        // it.
        if (!userComment.equals("") && !userComment.equals("null")) {
            edt_user_view.setText(userComment);
            edt_user_view.selectAll();
        } else {
            edt_user_view.setText("");
        }

        // The listeners below capture this final dialog so they can dismiss it.
        final AlertDialog dialog = alert.create();
        dialog.show();


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // && binds tighter than ||, so the comment is sent when the bar is enabled with a
                // non-zero rating, or when the text is non-empty. For example, rating 0 with text
                // "ok" still sends "ok" with star 0. The dialog closes whether or not anything was
                // sent.
                if (rating_bar.isEnabled() && rating_bar.getRating() != 0 ||
                        edt_user_view.getText().toString().length() != 0) {
                    // The cast to int drops the fraction, so a rating of 3.5 is sent as 3.
                    sendComment(edt_user_view.getText().toString(),
                            (int) rating_bar.getRating());
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // Replaces the window background with the dialog_communication drawable after show.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_communication);
    }

    /**
     * Sends a single GET for the comments of the current goal id and updates the two rating bars
     * and the list from the reply. While the request runs, the list and the empty view are hidden
     * and the spinner is shown.
     */
    public void commentList() {
        list.setVisibility(View.GONE);

        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_CommentList + sharedPref.getGoalId());
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        StringRequest postRequest = new StringRequest(Request.Method.GET, Const.URL_CommentList + sharedPref.getGoalId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_Communication", "A" + response);

                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // empty_list is forced visible here after being hidden at the start. When
                        // an adapter with items is set later, the ListView hides it again.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            // "success" is read as text, so a JSON boolean true matches "true". A
                            // missing key throws and ends up in the catch below, leaving the
                            // spinner hidden and the list unchanged, and saying the request failed.
                            String type = mainObject.getString("success");
                            // "false" shows the server's data text. Any value other than "true" or
                            // "false" only leaves the spinner hidden and the list visible.
                            if (type.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), mainObject.getString("data"));
                            } else if (type.equals("true")) {

                                // This block needs "data" to be an object with a "star" object
                                // and a "comments" array inside it. Any of them missing throws
                                // JSONException.
                                JSONObject jsonObject = mainObject.getJSONObject("data");
                                Log.e("user_comment", "A" + jsonObject.optString("comment"));

                                JSONObject jsonObjectStar = jsonObject.getJSONObject("star");
                                // isNull is true both for a missing key and for JSON null, so in
                                // either case the cached field keeps its earlier value.
                                if (!(jsonObjectStar.isNull("avg_star"))) {
                                    averageStar = jsonObjectStar.optDouble("avg_star");
                                }

                                if (!(jsonObjectStar.isNull("user_star"))) {
                                    // optInt drops any fraction, so a user_star of 4.5 becomes 4.
                                    userStar = jsonObjectStar.optInt("user_star");
                                }

                                if (!(jsonObject.isNull("comment"))) {
                                    userComment = jsonObject.optString("comment");
                                }

                                // Both bars show cached fields. When a key is absent or null, the
                                // value from the previous load or the initial 0 stays in place.
                                average_rate.setRating((float) averageStar);
                                user_rate.setRating(userStar);

                                JSONArray comments = jsonObject.getJSONArray("comments");
                                // Read & set data
                                readCommunications(comments);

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
                // Timeout and connection errors are only logged here. Their message is the generic
                // one shown after the chain.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);

                    Keyboard.getInstance().hide(CommunicationActivity.this);
                    // A rejected token shows this message. The other error types say the request
                    // failed below.
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);

                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);

                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);

                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);

                }
                Log.e("Error", "errorMEssage: " + error);
                // Auth failures are left out because their branch already showed the
                // wrong-user-info message.
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read when Volley asks for the headers, that is when the request
                // runs, not when it is built.
                headers.put("Authorization", "Bearer " + new SharedPref(CommunicationActivity.this).getToken());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // This GET sends no body, so the declared body type has no effect on what is sent.
                return "application/json; charset=utf-8";
            }
        };
        // 30000 ms timeout and zero retries, so there is exactly one attempt and the backoff
        // multiplier never applies.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Both requests in this activity are queued under the same tag "postRequest".
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }

    /**
     * POSTs a JSON body such as {"comment":"good","star":"4","plan_id":...} for a rating of 4. On
     * success it shows a fixed message and does not reload the list, so the new entry appears only
     * after commentList runs again.
     */
    private void sendComment(String comment, int star) {
        JSONObject params = new JSONObject();
        final String requestBody;
        Keyboard.getInstance().hide(this);

        Log.e("comment", comment);
        Log.e("star", "" + star);
        Log.e("plan_id", "" + sharedPref.getGoalId());

        try {
            params.put("comment", comment);
            // The star is sent as a JSON string, not as a number.
            params.put("star", "" + star);
            params.put("plan_id", sharedPref.getGoalId());

        } catch (JSONException e) {
            System.out.println("error: " + e);

        }

        // Stored in a final local so that the anonymous request's getBody can read it.
        requestBody = params.toString();
        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_CommentNew);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Const.URL_CommentNew,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_CommentNew", "A" + response);
                        avi.setVisibility(View.GONE);
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            String type = mainObject.getString("success");
                            if (type.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), mainObject.getString("data"));
                            } else if (type.equals("true")) {

                                // On success a fixed message built from a Unicode string literal
                                // is shown, instead of the server's data field.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "\u0646\u0638\u0631 \u0634\u0645\u0627 \u0628\u0639\u062f \u0627\u0632 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.");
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
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                } else if (error instanceof AuthFailureError) {
                    Keyboard.getInstance().hide(CommunicationActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);

                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);

                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);

                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);

                }
                Log.e("Error", "errorMEssage: " + error);
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // When the server answered with a body, that body text is logged. The error itself
                // passes through unchanged, so an auth failure still reaches its branch.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // The response bytes are decoded with the platform default charset for logging
                    // only.
                    Log.e("volleyError", new String(volleyError.networkResponse.data));
                }

                return volleyError;
            }

            @Override
            public byte[] getBody() {
                // The body is the UTF-8 encoding of the JSON text. If requestBody were null, the
                // request would go out with no body.
                byte[] body = null;
                try {
                    if (requestBody != null) {
                        body = requestBody.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                }
                return body;
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map. getBody is overridden, so form parameters are not what
                // gets sent anyway.
                return new HashMap<>();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }


    /**
     * Turns each element of the comments array into an ItemList and installs a new
     * CommunicationAdapter on the list. An empty array yields an empty adapter, so the list shows
     * its empty view.
     */
    private void readCommunications(JSONArray jsonArray) {

        Log.e("readCommunications", "A" + jsonArray);

        //create List from all Items
        itemList = new ArrayList();
        itemList.clear();
        try {


            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object. The catch then only prints
                // the error, no adapter is set and the list keeps its previous adapter.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The opt getters fill in defaults for missing keys, 0 for the numbers and "" for
                // the strings, so a partial entry still makes an item.
                int id = jsonObject.optInt("id");
                String comment = jsonObject.optString("comment");

                String userLike = jsonObject.optString("user_like");
                int likes = jsonObject.optInt("likes");
                int dislikes = jsonObject.optInt("dislikes");
                int star = jsonObject.optInt("star");
                String created_at = jsonObject.optString("created_at");
                String user = jsonObject.optString("user");
                itemList.add(new ItemList(id, user, star, created_at, comment, likes, dislikes, userLike));

            }

            // Replaced on every call rather than updated, so the list always reflects only the
            // latest array.
            adapter = new CommunicationAdapter(this, itemList);
            list.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
