package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class EducationListActivity extends AppCompatActivity {
    private LinearLayout layoutTab;
    private ArrayAdapter adapter;
    private ListView list;
    /**
     * Loading indicator; shown while a request is pending and hidden by the response and error
     * handlers.
     */
    public AVLoadingIndicatorView avi;
    /**
     * One TextView per category, index-aligned with id, so position i in both arrays describes the
     * same tab.
     */
    TextView[] textNumberArray;
    ArrayList<ItemList> itemList;
    /**
     * Category ids in server order; id[i] is the category behind textNumberArray[i].
     */
    int[] id;
    /**
     * Category whose items educationList requests; it starts at 1 but is replaced by the first
     * server category once categories load.
     */
    private int categoryId = 1;
    /**
     * False until the first onResume after onCreate, so that resume does not repeat the load that
     * onCreate already starts.
     */
    private boolean isShouldExecute;
    /**
     * Most recently created instance, set in onCreate and not cleared in this class; null until
     * the activity is first created.
     */
    public static EducationListActivity instance = null;

    /**
     * The first resume after onCreate only flips the flag, because categoryList already leads to
     * educationList. Each later resume, such as returning from another screen, reloads the items
     * of the current categoryId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isShouldExecute)
            isShouldExecute = true;
        else
            educationList();
    }

    /**
     * Returns the static field as it stands, which is null before any onCreate has run.
     */
    public static EducationListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Reset here so a newly created activity again skips its first onResume reload.
        isShouldExecute = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_education_list,getSupportActionBar());

        layoutTab = findViewById(R.id.layoutTab);
        avi =  findViewById(R.id.avi);
        list = findViewById(R.id.list);

        // Prepares the shared empty-state view, which the ListView shows in place of the list
        // while its adapter has no rows.
        EmptyView.getInstance().showView(this, R.raw.education, R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));
        // Starts the chain categoryList, then readCategories, then educationList; each result
        // arrives later on the request callbacks.
        categoryList();

        // Deep link of the form edu://<status>-<balance>
        Uri data = this.getIntent().getData();
        if (data != null) {
            Log.e("rdata", data + "");
            String rdata = data.toString().replace("edu://", "");
            String decodedKey[] = rdata.split("-");
            Log.e("rdata", decodedKey[0] + "");
            // Only an all-digit second part is passed to Integer.parseInt, so letters or a sign
            // never reach it.
            if (decodedKey.length > 1 && decodedKey[1].matches("\\d+")) {
                Log.e("rdata", decodedKey[1] + "");
                SharedPref sharedPref = new SharedPref(this);
                sharedPref.setBalance(Integer.parseInt(decodedKey[1]));
            }
            // Any first part other than "1", including an empty one, leads to the failure message.
            if (decodedKey[0].equals("1")){
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content),getString(R.string.text_success));

            }else {
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content),getString(R.string.text_faild));

            }
        }

    }


    /**
     * Requests all categories and hands the "data" array to readCategories. The indicator stays
     * visible on success so educationList can keep it up, and it is hidden on a parse error or a
     * network error.
     */
    private void categoryList() {
        avi.setVisibility(View.VISIBLE);
        String URL = Const.URL_EducationCategory;
        Log.e("URL", URL);
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_EducationCategory", "A" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // A "success" value other than "true" or "false" does nothing further
                            // and leaves the indicator shown.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                readCategories(jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            avi.setVisibility(View.GONE);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", "Error: " + error.getMessage());
                        avi.setVisibility(View.GONE);
                        // The error type only changes the log text, except AuthFailureError, which
                        // hides the keyboard and shows the wrong-user-info message instead of the
                        // generic request error.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Dana-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(EducationListActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);


                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);

                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);

                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);

                        }
                        // Every other error class, including ones not matched above, ends with the
                        // generic request-error message.
                        if (!(error instanceof AuthFailureError))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        Log.e("Error", "errorMEssage: " + error);

                    }
                }
        ) {
            // Headers are built per request: the token is read from SharedPref at that moment and
            // sent as a Bearer Authorization header, together with a JSON Accept header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                SharedPref sharedPref = new SharedPref(EducationListActivity.this);
                params.put("Authorization", "Bearer " + sharedPref.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters are added to the request.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Uses a 30 second timeout and zero retries, so a slow request fails once into the error
        // listener instead of being repeated.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Enqueued on the app-wide queue under the tag "postRequest", the same tag the item
        // request uses.
        G.getInstance().addToRequestQueue(postRequest, "postRequest");

    }
    /**
     * Builds the tab strip from the category array, marks the first tab as selected and loads that
     * category's items. For an empty array it only hides the indicator.
     */
    private void readCategories(JSONArray jsonArray) {
        Log.e("readCategories", "true"+jsonArray.length());
        // Both arrays are sized to the response so that tab index and category id line up by
        // position.
        textNumberArray = new TextView[jsonArray.length()];
        id = new int[jsonArray.length()];

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject explrObject = jsonArray.getJSONObject(i);
                // optInt and optString return 0 and an empty string for a missing key instead of
                // throwing.
                final int finalId = explrObject.optInt("id");
                String title = explrObject.optString("name");
                Log.e("title",title+"");
                id[i] = finalId;
                textNumberArray[i] = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins, padding and the minimum width are raw pixel values, not dp.
                params.setMargins(12, 0, 12, 0);
                textNumberArray[i].setPadding(32, 20, 32, 20);
                textNumberArray[i].setLayoutParams(params);
                textNumberArray[i].setMinWidth(180);
                textNumberArray[i].setText(title);
                // Puts a gradient shader on the text paint; see paintDraw.
                paintDraw(textNumberArray[i]);
                textNumberArray[i].setTextColor(Color.WHITE);
                textNumberArray[i].setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));
                textNumberArray[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen._4sdp));
                textNumberArray[i].setBackgroundResource(R.drawable.stroke_primary);
                textNumberArray[i].setGravity(Gravity.CENTER);
                textNumberArray[i].setTextColor(Color.WHITE);
               // Runs on every pass but always targets index 0, so after the loop the first tab
               // has the filled background that marks the selection.
               textNumberArray[0].setBackgroundResource(R.drawable.fill_primary);
                final int finalI = i;
                // finalI and finalId capture this tab's index and category for its listener.
                textNumberArray[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Resets every tab to the outline background before filling the clicked
                        // one, so exactly one tab looks selected.
                        for (int k = 0; k < jsonArray.length(); k++)
                            textNumberArray[k].setBackgroundResource(R.drawable.stroke_primary);
                        textNumberArray[finalI].setTextColor(Color.WHITE);
                        textNumberArray[finalI].setBackgroundResource(R.drawable.fill_primary);
                        Log.e("finalI",finalId+"");
                        // categoryId must be set before educationList runs, because the request
                        // URL is built from it.
                        categoryId=finalId;
                        educationList();


                    }
                });


                layoutTab.addView(textNumberArray[i]);
            }

            // Selecting the first server category replaces the default of 1, so the first load
            // matches the tab shown as filled.
            if (id.length > 0) {
                categoryId=id[0];
                educationList();
            } else
                avi.setVisibility(View.GONE);


            // Scrolls the strip so the first tab is in view. With no categories,
            // textNumberArray[0] throws ArrayIndexOutOfBoundsException, which is caught and
            // logged.
            HorizontalScrollView hScrollView = findViewById(R.id.horiz);
            try {
                hScrollView.requestChildFocus(textNumberArray[0], textNumberArray[0]);
            } catch (Exception e) {
                Log.e("Exception", e + "");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Gives the text paint a diagonal linear gradient through six colours. They are spaced evenly
     * because the positions array is null, and CLAMP extends the end colours beyond the gradient's
     * ends.
     */
    private void paintDraw(TextView textView) {

        // The gradient's end x is the width of a fixed sample string, measured at the TextView's
        // text size at this moment, before the caller applies setTextSize.
        float width = textView.getPaint().measureText("Tianjin, China");

        // The gradient runs from (90, 90) to (width, current text size) in the view's text
        // coordinates.
        Shader textShader = new LinearGradient(90, 90, width,
                textView.getTextSize(),
                new int[]{
                        Color.parseColor("#e4e7fc"),
                        Color.parseColor("#f3effd"),
                        Color.parseColor("#f7edfe"),
                        Color.parseColor("#f6ebfe"),
                        Color.parseColor("#fef2fa"),
                        Color.parseColor("#fff9fd")
                }, null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);

    }



    /**
     * Loads the items of categoryId. The list and the empty view are hidden while loading, then
     * the response shows both again and readArray installs a fresh adapter.
     */
    private void educationList() {
        avi.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);

        // The category id is appended directly to the base URL, so categoryId 3 requests
        // Const.URL_Education followed by "3".
        String URL = Const.URL_Education+categoryId;
        Log.e("URL", URL);
        // Hiding the empty view keeps the no-item message from showing while the request is
        // pending.
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_Education", "A" + response);
                        avi.setVisibility(View.GONE);
                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // Both views are made visible again. Once readArray sets the adapter, the
                        // empty-view link made in onCreate decides whether the rows or the no-item
                        // message are seen.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                readArray(jsonArray);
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
                            Keyboard.getInstance().hide(EducationListActivity.this);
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
                SharedPref sharedPref = new SharedPref(EducationListActivity.this);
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
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");

    }


    /**
     * Turns the item array into ItemList rows and replaces the list's adapter, so the previous
     * category's rows disappear even when the new array is empty.
     */
    private void readArray(JSONArray jsonArray) {
        itemList = new ArrayList<>();
        itemList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject explrObject = jsonArray.getJSONObject(i);
                // Missing numeric keys become 0 and missing string keys become empty.
                int id = explrObject.optInt("id");
                String title = explrObject.optString("title");
                String state = explrObject.optString("state");
                String edu_type = explrObject.optString("edu_type");
                String image_url = explrObject.optString("image_url");
                String body = explrObject.optString("body");
                int price = explrObject.optInt("price");
                int view_count = explrObject.optInt("view_count");


                // ItemList takes edu_type before state, the opposite of the order in which they
                // are read above.
                itemList.add(new ItemList(id, title, edu_type, state, image_url, price, body, view_count));
            }
            adapter = new EducationAdapter(this, itemList);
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
