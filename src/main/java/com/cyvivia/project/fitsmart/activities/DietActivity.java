/*
 * Shows a diet screen for the fit id passed in the intent. On create it requests that section from
 * the server, builds a row of tab TextViews from its subSections and fills the list with its
 * contents. Tapping a tab stores that subsection's id and fetches its contents, which replace the
 * list's adapter. Both requests send JSON Accept and bearer-token headers, wait 30 seconds with no
 * retry, and show a snackbar for a "false" reply or a failure. A section message that is not empty
 * and not "null" is shown in a dialog.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.DietAdapter;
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

public class DietActivity extends AppCompatActivity {



    /**
     * One (id, title) entry per subsection, in the same order as the tabs.
     */
    ArrayList<ItemList> subSectionsLists;
    /**
     * One tab view per subsection; index i matches position i of the subSections array, and the
     * click handlers index into it.
     */
    TextView[] textNumberArray;
    /**
     * Set by a tab click just before contentList reads it to build the URL.
     */
    private int subSectionId;

    private ListView list;
    /**
     * Stays 0 when the intent has no extras, and the diet URL is then built with 0.
     */
    private int fitId;
    private LinearLayout layoutTab;

    private ArrayList<ItemList> items;
    /**
     * Replaced by a new DietAdapter each time readContents succeeds.
     */
    private ArrayAdapter adapter;
    private SharedPref sharedPref;
    /**
     * Rebuilt by every readContents call; it backs the adapter currently on the list.
     */
    ArrayList<ItemList> contentsList;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        assert toolbar!=null;
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this,R.string.title_activity_diet,getSupportActionBar());
        avi = findViewById(R.id.avi);
        list=findViewById(R.id.list);
        // Fills the shared empty view with the food animation and the "no item found" text.
        EmptyView.getInstance().showView(this,R.raw.food,R.string.no_item_found);
        // The list shows empty_list only while its adapter has no rows.
        list.setEmptyView(findViewById(R.id.empty_list));
        items=new ArrayList<>();
        sharedPref=new SharedPref(this);
        layoutTab= findViewById(R.id.layoutTab);
        Bundle b=getIntent().getExtras();
        if(b!=null){
            // getInt gives 0 when the "FitId" key is absent.
            fitId=b.getInt("FitId");
        }
        // Runs last, because its callbacks use avi, list, layoutTab and sharedPref set above.
        dietList();


    }
    /**
     * Shows a server message in a custom dialog whose only button dismisses it.
     */
    private void alertDialog(String TextMessage) {

        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        View v= G.layoutInflater.inflate(R.layout.dialog_welcome, null);
        builder.setView(v);
        TextView message=v.findViewById(R.id.message);
        message.setText(TextMessage);
        // The same font is applied to both the message and the button.
        Typeface myfont=ResourcesCompat.getFont(this,R.font.font_iran_sans);
        message.setTypeface(myfont);
        TextView button=v.findViewById(R.id.button);
        button.setTypeface(myfont);
        final AlertDialog alert_=builder.create();
        assert button!=null;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_.dismiss();
            }
        });
        // The window size is set after show so the full-width layout is not replaced by the
        // dialog's default size.
        alert_.show();
        Window window = alert_.getWindow();
        assert window != null;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background show at the edges.
        window.setBackgroundDrawableResource(R.color.colorTransparent);

    }


    /**
     * Loads the whole section for fitId. On success it builds the tabs first and then fills the
     * list with the section's own contents array.
     */
    private void dietList() {
        avi.setVisibility(View.VISIBLE);
        // With fitId 5 the URL is URL_Diet followed by "5/show".
        String dietList=Const.URL_Diet+fitId+"/show";
        Log.e("URL",dietList );
        // Hidden during the load so "no item found" does not flash before any data arrives.
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        StringRequest strReq=new StringRequest(Request.Method.GET, dietList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_Diet","A"+response);
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws if "success" is missing, which lands in the catch
                            // below. A value other than "true" or "false" only hides the spinner.
                            String success = object.getString("success");
                            if (success.equals("false")) {

                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                        object.getString("data"));
                            }
                            else if(success.equals("true")){

                                // Both arrays live under data.section, unlike the content reply,
                                // where data is the array itself.
                                JSONObject objectSection=object.getJSONObject("data").getJSONObject("section");
                                Log.e("readSubSection","A"+objectSection.optJSONArray("subSections"));
                                // Subsections become tabs. A missing subSections or contents array
                                // throws, and the catch below says the request failed.
                                readSubSection(objectSection.getJSONArray("subSections"));
                                readContents(objectSection.getJSONArray("contents"));
                                // optString gives "" for a missing message, so no dialog then.
                                String Message=objectSection.optString("message");
                                if(!Message.isEmpty()) {
                                    // optString turns a JSON null into the text "null", so that
                                    // case is skipped as well.
                                    if (!Message.equalsIgnoreCase("null")) {
                                        alertDialog( Message);
                                    }
                                }

                            }
                        }
                        catch (JSONException e1) {
                            e1.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyLog.d("Error: ", "Error: " + volleyError.getMessage());
                        avi.setVisibility(View.GONE);
                        // Timeout, connection, server, network and parse errors are only logged
                        // here; each one gets the generic snackbar below.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + volleyError);

                        } else if (volleyError instanceof AuthFailureError) {
                            // Of the error cases, only an auth failure hides the keyboard and
                            // tells the user the login info is wrong.
                            Log.e("Error", "Dev-AuthFailureError:" + volleyError);
                            Keyboard.getInstance().hide(DietActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                    getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);

                        } else if (volleyError instanceof ServerError) {
                            Log.e("Error", "ServerError:" + volleyError);
                        } else if (volleyError instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + volleyError);
                        } else if (volleyError instanceof ParseError) {
                            Log.e("Error", "ParseError:" + volleyError);
                        }
                        Log.e("Error", "errorMEssage: " + volleyError);
                        // This check keeps an auth failure from showing a second snackbar on top
                        // of the wrong-user-info one.
                        if (!(volleyError instanceof AuthFailureError))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from SharedPref when the request is sent, not when it is
                // built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+ sharedPref.getToken());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // The request is a GET, so the empty parameter map adds nothing.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // 30000 ms timeout and 0 retries, so a slow request fails once instead of being sent
        // again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with the screen's name so onDestroy can cancel it.
        G.getInstance().addToRequestQueue(strReq, "DietActivity");
    }



    /**
     * Loads the contents of the tab in subSectionId and swaps them into the list. The spinner and
     * the hidden list mark the loading state.
     */
    private void contentList() {
        avi.setVisibility(View.VISIBLE);
        // Subsection id 12 gives URL_DietContent followed by "12".
        String dietList=Const.URL_DietContent+subSectionId;
        Log.e("URL",dietList );
        // Hidden until the reply arrives, so the old subsection's rows are not shown while
        // loading.
        list.setVisibility(View.GONE);
        StringRequest strReq=new StringRequest(Request.Method.GET, dietList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_DietContent","A"+response);
                        avi.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        // Undoes the GONE set by dietList, so a subsection with no contents can
                        // show the empty view.
                        findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                        try {
                            JSONObject object = new JSONObject(response);
                            String success = object.getString("success");
                            if (success.equals("false")) {

                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                        object.getString("data"));
                            }
                            else if(success.equals("true")){

                                // Here data is the contents array itself, not an object that holds
                                // one.
                                readContents(object.getJSONArray("data"));

                            }
                        }
                        catch (JSONException e1) {
                            e1.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyLog.d("Error: ", "Error: " + volleyError.getMessage());
                        // The list hidden at the start of the request is not shown again on this
                        // path.
                        avi.setVisibility(View.GONE);
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + volleyError);

                        } else if (volleyError instanceof AuthFailureError) {
                            Log.e("Error", "Dev-AuthFailureError:" + volleyError);
                            Keyboard.getInstance().hide(DietActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                    getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);

                        } else if (volleyError instanceof ServerError) {
                            Log.e("Error", "ServerError:" + volleyError);
                        } else if (volleyError instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + volleyError);
                        } else if (volleyError instanceof ParseError) {
                            Log.e("Error", "ParseError:" + volleyError);
                        }
                        Log.e("Error", "errorMEssage: " + volleyError);
                        if (!(volleyError instanceof AuthFailureError))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+ sharedPref.getToken());
                return headers;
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same tag as dietList, so the cancel in onDestroy covers both requests.
        G.getInstance().addToRequestQueue(strReq, "DietActivity");
    }




    /**
     * Builds one tab per subsection into layoutTab and marks the first as selected. Each tab's
     * click handler captures its index and id. Views already in layoutTab are not removed.
     */
    private void readSubSection(final JSONArray array) {
        Log.e("readSubSection","true"+array.length());
        subSectionsLists=new ArrayList<>();
        subSectionsLists.clear();
        // Sized to the reply, so the click loop over array.length() covers every tab.
        textNumberArray=new TextView[array.length()];
        try {
            for(int i=0;i<array.length();i++){

                JSONObject object=array.getJSONObject(i);
                // optInt gives 0 for a missing id, while a missing title throws and stops the
                // loop. Tabs already added then stay in place.
                final int finalId=object.optInt("id");
                final String title=object.getString("title");

                subSectionsLists.add(new ItemList(finalId,title));

                final int finalI = i;
                textNumberArray[i]=new TextView(this);
                LinearLayout.LayoutParams params=  new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Margins and padding are in raw pixels, so their size on screen depends on the
                // device density.
                params.setMargins(12, 0,12, 0);
                textNumberArray[i].setPadding(32, 20, 32, 20);
                textNumberArray[finalI].setLayoutParams(params);
                textNumberArray[finalI].setMinWidth(180);
                textNumberArray[finalI].setText(title);
                // Sets a gradient shader on the tab's paint before the color, font and size are
                // applied.
                paintDraw(textNumberArray[finalI]);
                textNumberArray[finalI].setTextColor(Color.WHITE);
                Typeface myfont=ResourcesCompat.getFont(this,R.font.font_iran_sans);
                textNumberArray[finalI].setTypeface(myfont);
                // The size comes from a dimension resource already in pixels, hence
                // COMPLEX_UNIT_PX.
                textNumberArray[finalI].setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen._4sdp));
                textNumberArray[finalI].setBackgroundResource(R.drawable.stroke_primary);
                textNumberArray[finalI].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                textNumberArray[finalI].setTextColor(Color.WHITE);
                // Gives tab 0 the filled background. It is reapplied on every pass, and the loop
                // only reaches this line when there is at least one tab.
                textNumberArray[0].setBackgroundResource(R.drawable.fill_primary);
                textNumberArray[finalI].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tab is reset to the outline first, so only the tapped one ends up
                        // filled.
                        for(int j=0;j<array.length();j++){
                            textNumberArray[j].setBackgroundResource(R.drawable.stroke_primary);
                        }
                        textNumberArray[finalI].setTextColor(Color.WHITE);
                        textNumberArray[finalI].setBackgroundResource(R.drawable.fill_primary);
                        Log.e("finalI",""+finalId );
                        // The id must be stored before contentList runs, because contentList reads
                        // the field to build its URL.
                        subSectionId=finalId;
                        contentList();

                    }
                });

                layoutTab.addView(textNumberArray[finalI]);
            }
            HorizontalScrollView hScrollView =  findViewById(R.id.horiz);
           try {
               // With an empty subSections array textNumberArray[0] throws, which this inner catch
               // absorbs. Otherwise it scrolls the row to the first tab.
               hScrollView.requestChildFocus(textNumberArray[0],textNumberArray[0] );
           } catch (Exception e) {
              Log.e("Exception",""+e);
           }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts a horizontal linear gradient of six light colors on the view's paint.
     */
    private void paintDraw(TextView textview) {
        //Paint
        final TextView gradient_text = textview;
        // The gradient's end x comes from a fixed sample string measured at this paint's size, not
        // from the tab's own text.
        float width = gradient_text.getPaint().measureText("Tianjin, China");
        // The gradient runs from (90, 90) to (width, text size). CLAMP repeats the edge colors
        // beyond those points.
        Shader textShader=new LinearGradient(90, 90, width, gradient_text.getTextSize(),
                new int[]{
                        Color.parseColor("#e4e7fc"),
                        Color.parseColor("#f3effd"),
                        Color.parseColor("#f7edfe"),
                        Color.parseColor("#f6ebfe"),
                        Color.parseColor("#fef2fa"),
                        Color.parseColor("#fff9fd"),
                },
                null, Shader.TileMode.CLAMP);
        gradient_text.getPaint().setShader(textShader);

    }
    /**
     * Turns each element's body into a row and puts a new DietAdapter on the list, replacing any
     * earlier rows.
     */
    private void readContents(JSONArray array) {
        contentsList=new ArrayList<>();
        contentsList.clear();
        String body;
        int id;
        try {
            for(int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                body=object.getString("body");
                // Ids are 1-based positions, not server ids, so the third body gets id 3.
                id=i+1;
                contentsList.add(new ItemList(id,body));
            }
            // This line is only reached if every element parsed. After a JSONException the list
            // keeps its previous adapter.
            adapter = new DietAdapter(DietActivity.this, contentsList);
            list.setAdapter(adapter);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would show its dialog on a dead window.
        G.getInstance().cancelPendingRequests("DietActivity");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so its font settings reach the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
