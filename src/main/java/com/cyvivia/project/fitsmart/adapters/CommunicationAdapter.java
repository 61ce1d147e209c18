/*
 * Shows comment items as list rows with a name, star rating, date, view count and like and dislike
 * counts, and lets the user vote on a comment that has no recorded vote. getView inflates or
 * reuses a row and hands it to a ViewHolder, whose fill sets texts, tints and click handlers on
 * every bind. A vote tap calls sendLike, which POSTs a JSON body with a bearer token through the
 * shared request queue in G. On a "true" reply it shows a message and asks CommunicationActivity
 * to reload its comment list. The activity field supplies fonts, colors, the token and the view
 * where snackbars appear.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.fuzzproductions.ratingbar.RatingBar;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.CommunicationActivity;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationAdapter extends ArrayAdapter<ItemList> {

    /**
     * Same list reference handed to the ArrayAdapter superclass; getView reads rows through
     * getItem, not through this field.
     */
    public List<ItemList> itemList;
    /**
     * Used for fonts, colors, token lookup, hiding the keyboard and finding R.id.content, where
     * every snackbar here is shown.
     */
    public Activity activity;

    /**
     * The superclass gets the app-wide context from G, not the activity; the activity is kept
     * separately for the lookups above.
     */
    public CommunicationAdapter(Activity activity, List<ItemList> itemList) {
        super(G.context, R.layout.item_communication, itemList);
        this.activity = activity;
        this.itemList = itemList;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        final ItemList itemList = getItem(position);
        CommunicationAdapter.ViewHolder viewHolder;
        // A null convertView means no recycled row exists, so a new one is inflated and its
        // ViewHolder stored as the tag, letting later reuse skip the findViewById calls.
        if (convertView == null) {
            convertView = G.layoutInflater.inflate(R.layout.item_communication, parent, false);
            viewHolder = new CommunicationAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunicationAdapter.ViewHolder) convertView.getTag();
        }
        // fill runs for new and recycled rows alike, so any view state it sets in one branch must
        // be reset in the other, or a recycled row keeps the previous item's look.
        viewHolder.fill(this, itemList, position);
        return convertView;
    }

    /**
     * Posts one vote asynchronously and returns nothing; like_type comes from fill's handlers as
     * "like" or "dislike", and comment_id is sent as text, so 42 becomes "42".
     */
    private void sendLike(final int comment_id, final String like_type) {

        JSONObject jsonBody = new JSONObject();
        Log.e("comment_id",""+comment_id);
        Log.e("like_type",""+like_type);
        try {
            jsonBody.put("comment_id", "" + comment_id);
            jsonBody.put("like_type", like_type);
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = jsonBody.toString();
        String url = Const.URL_CommentLike;
        Log.e("URL",url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("URL_CommentNew", "A" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString turns a JSON boolean into "true" or "false", so both
                            // boolean and string replies match; any other value falls through both
                            // branches with no feedback.
                            String success = jsonObject.getString("success");//false or true

                            if (success.equals("false")) {
                                // On failure the server's "data" text is shown to the user as is.
                                String obj = jsonObject.getString("data");
                                SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), obj);
                            } else if (success.equals("true")) {
                                SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), "نظر شما با موفقیت ثبت شد.");
                                // Reloads through the activity's static instance so the list can
                                // reflect the new vote and counts.
                                CommunicationActivity.getInstance().commentList();
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // Only AuthFailureError gives visible feedback; timeouts, missing connection,
                // server, network and parse errors are just logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Keyboard.getInstance().hide(activity);
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.wrong_user_info));
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // The token is read from SharedPref each time headers are built, so a token saved
                // later is picked up on the next request.
                params.put("Authorization", "Bearer " + new SharedPref(activity).getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Runs before the error listener and returns the same typed error, so the
                // instanceof branches above still apply.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // The typed error is kept so the listener's branches still match; only the
                    // body is logged.
                    Log.e("volleyError", "" + new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // requestBody is built from JSONObject.toString before the request is created
                    // and is never null here.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // A 30000 ms timeout with 0 retries, so Volley never resends a vote; a slow server ends in
        // the TimeoutError branch after 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");

    }


    /**
     * Inner, not static, so fill can reach the adapter's activity and call sendLike.
     */
    public class ViewHolder {
        private ImageView item_pic,img_like,img_dislike;
        private TextView  item_name;
        private RatingBar item_rate;
        private TextView item_date,item_view,item_like,item_dislike;


        ViewHolder(View v) {
            item_pic = v.findViewById(R.id.item_pic);
            item_name = v.findViewById(R.id.item_name);
            item_rate = v.findViewById(R.id.item_rate);
            item_view = v.findViewById(R.id.item_view);
            item_date = v.findViewById(R.id.item_date);
            item_like = v.findViewById(R.id.item_like);
            item_dislike = v.findViewById(R.id.item_dislike);
            img_like = v.findViewById(R.id.img_like);
            img_dislike = v.findViewById(R.id.img_dislike);

        }

        /**
         * listArrayAdapter and position are not read here.
         */
        void fill(final ArrayAdapter<ItemList> listArrayAdapter, final ItemList itemList, int position) {
            item_name.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_date.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_view.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_like.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_dislike.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_name.setText(itemList.getName());
            item_rate.setRating( itemList.getRate());
            item_date.setText(itemList.getDate());
            item_view.setText(itemList.getView());
            item_like.setText(String.valueOf(itemList.getLike()));
            item_dislike.setText(String.valueOf(itemList.getDislike()));
            // A rate of 2.5 or more tints the picture green, so 2.5 is green and 2.4 is red.
            if (itemList.getRate()>=2.5f){
                item_pic.setColorFilter( ContextCompat.getColor(activity, R.color.colorGreenPrimary));
            }else {
                item_pic.setColorFilter( ContextCompat.getColor(activity, R.color.colorRedDark));
            }

            // The literal text "null", in any case, counts the same as a Java null: no vote
            // recorded yet, so the voting handlers are installed.
            if(itemList.getUserLike()!=null &&
                    !itemList.getUserLike().equalsIgnoreCase("null")) {
                // A recycled row may still carry the previous item's tint and vote handlers, so
                // both are cleared: a voted comment takes no tap, and values other than "like" or
                // "dislike" leave both icons plain.
                img_like.setColorFilter(null);
                img_dislike.setColorFilter(null);
                img_like.setOnClickListener(null);
                img_dislike.setOnClickListener(null);
                if (itemList.getUserLike().equalsIgnoreCase("like")) {
                    img_like.setColorFilter(ContextCompat.getColor(activity, R.color.colorBoyAccent));
                }else if (itemList.getUserLike().equalsIgnoreCase("dislike")) {
                    img_dislike.setColorFilter(ContextCompat.getColor(activity, R.color.colorGirlAccent));
                }
            }
            else {
                img_like.setColorFilter(null);
                img_dislike.setColorFilter(null);
                // The handlers capture this bind's itemList, so each rebind replaces them with
                // ones for the current item and a recycled row never votes for an old comment.
                img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendLike(itemList.getId(),"like");

                    }
                });
                img_dislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendLike(itemList.getId(),"dislike");
                    }
                });



            }


        }


    }
}
