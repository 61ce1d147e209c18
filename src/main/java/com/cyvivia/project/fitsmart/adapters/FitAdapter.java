/*
 * Shows each ItemList as a card with a title, an image and a lock icon, and turns a tap into
 * either opening DietActivity or a purchase flow. A locked item (status "false") opens
 * purchaseDialog, which compares the balance stored in SharedPref with the price. With enough
 * balance the confirm button calls buyFit, which posts the section id and, on success, stores the
 * new wallet balance and opens DietActivity with the id. Otherwise the button opens requestDialog
 * for a top-up amount, and requestPayment posts that amount and opens the returned redirect
 * address. Both requests send the bearer token kept in SharedPref and show a progress view until
 * their reply or error arrives.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.bumptech.glide.Glide;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.DietActivity;
import com.cyvivia.project.fitsmart.activities.FitsActivity;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FitAdapter extends ArrayAdapter<ItemList> {

    /**
     * Supplies the bearer token for every request and the wallet balance that purchaseDialog reads
     * and buyFit overwrites.
     */
    public SharedPref sharedPref;
    /**
     * Host screen used to build dialogs, find R.id.avi and R.id.content, and start the next
     * activity.
     */
    public Activity activity;
    public FitAdapter(Activity activity, ArrayList<ItemList> list) {
        // The adapter itself is built on the shared G.context, while dialogs, fonts and activity
        // starts use the activity passed in.
        super(G.context, R.layout.item_level, list);
        this.activity = activity;
        sharedPref = new SharedPref(activity);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Posts {"section_id": Fit_id} as JSON to pay for the section from the wallet. R.id.avi is
     * shown before sending and is hidden when the response or the error arrives.
     */
    private void buyFit(final int Fit_id) {

        activity.findViewById(R.id.avi).setVisibility(View.VISIBLE);
        String URL = Const.URL_BuyFit;

        Log.e("URL", URL);

        JSONObject postData = new JSONObject();

        try {

            // If put fails, the exception is only printed and the request still goes out with
            // whatever postData holds.
            postData.put("section_id", Fit_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body is serialized once here and captured by getBody below, so every send of this
        // request uses the same bytes.
        final String requestBody = postData.toString();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("URL_BuyFit", "A" + response);

                // The progress view is hidden before parsing, so it also disappears when the reply
                // is not valid JSON.
                activity.findViewById(R.id.avi).setVisibility(View.GONE);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString turns a JSON boolean into the text "true" or "false", so both a
                    // string and a boolean "success" match below; any other value does nothing,
                    // and a missing key throws JSONException, which is only printed.
                    String status = jsonObj.getString("success");

                    if (status.equals("false")) {
                        // On failure the server's "data" text is shown as the snackbar message.
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                                jsonObj.getString("data"));

                    }else if (status.equals("true")) {

                        // The returned wallet value replaces the stored balance, so the next
                        // purchaseDialog shows it; optInt gives 0 when "wallet" is absent.
                        JSONObject data = jsonObj.optJSONObject("data");
                        sharedPref.setBalance(data.optInt("wallet"));

                        // Uses the same "FitId" extra as the tap on an unlocked card in fill, so
                        // DietActivity gets the id the same way on both paths.
                        activity.startActivity(new Intent(activity, DietActivity.class)
                                .putExtra("FitId",Fit_id));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.findViewById(R.id.avi).setVisibility(View.GONE);

                VolleyLog.d("Error: ", "Error: " + error.getMessage());

                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch to be handled here.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {

                    Log.e("Error", "Atefeh-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(activity);
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                            activity.getString(R.string.wrong_user_info));

                    activity.findViewById(R.id.avi).setVisibility(View.GONE);


                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                // Every error type except AuthFailureError, including types that match none of the
                // branches above, ends with the generic error_request snackbar.
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                            activity.getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {
            // When the server sent a body, that body text is logged. The typed class, such as
            // AuthFailureError or ServerError, is kept, so the matching branch in the error
            // listener runs.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    Log.e("volleyError", "" + new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from SharedPref each time Volley asks for the headers, not
                // when the request is built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Because getBody is overridden, Volley does not build the body from these params,
                // so the empty map has no effect on what is sent.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Sends the JSON text as UTF-8, matching the charset declared in
                    // getBodyContentType; on an encoding failure it logs and sends no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };
        // 30000 ms timeout, 0 retries and backoff 1.0: the purchase is posted once and, if no
        // reply comes within 30 s, the error listener gets a TimeoutError and the request is not
        // sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");

    }

    /**
     * Builds the non-cancelable dialog for a locked item, showing the balance and the price and
     * choosing the confirm action by comparing them. Example: balance 20000 and price 50000 give a
     * red balance with low_balance, and the button opens requestDialog(30000); balance 50000 and
     * price 50000 count as enough, so the button calls buyFit(fitId).
     */
    private void purchaseDialog(final int fitId, final int fitPrice, String details) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        View view = G.layoutInflater.inflate(R.layout.dialog_lock, null);

        dialog.setView(view);
        // Back and outside taps do not close it, so only the close icon or the confirm button
        // dismisses it.
        dialog.setCancelable(false);

        Button btnOk = view.findViewById(R.id.btnOk);
        ImageView close = view.findViewById(R.id.close);
        TextView title = view.findViewById(R.id.title);
        TextView buyStatus = view.findViewById(R.id.buy_status);
        TextView price = view.findViewById(R.id.price);
        TextView wallet = view.findViewById(R.id.wallet);

        // Read once when the dialog opens; a balance change while it is open is not shown.
        int balance = sharedPref.getBalance();

        // DecimalFormat uses the default locale's grouping, so 1234567 shows as 1,234,567 in an
        // English locale, then the rial label is appended.
        wallet.setText(new DecimalFormat().format(balance));
        price.setText(new DecimalFormat().format(fitPrice));

        wallet.append(activity.getString(R.string.text_rial));
        price.append(activity.getString(R.string.text_rial));

        title.setText(activity.getString(R.string.fit_lock));

        Typeface typeface = ResourcesCompat.getFont(activity, R.font.font_iran_sans);
        title.setTypeface(typeface);
        price.setTypeface(typeface);
        wallet.setTypeface(typeface);
        btnOk.setTypeface(typeface);
        buyStatus.setTypeface(typeface);

        // disable purchase button and show error
        if(details.equalsIgnoreCase("false")){
            btnOk.setEnabled(false);
            buyStatus.setVisibility(View.VISIBLE);
        }else if(details.equalsIgnoreCase("false")){
            btnOk.setEnabled(true);
            buyStatus.setVisibility(View.GONE);
        }

        // The dialog is shown before the branch below sets the button text and listener; these are
        // the dialog's own views, so the changes still appear.
        final AlertDialog d = dialog.create();
        d.show();

        // Strict less-than, so a balance equal to the price is treated as enough.
        if (balance < fitPrice) {
            wallet.setTextColor(ContextCompat.getColor(activity,R.color.colorRedDark));
            wallet.append("\n" + activity.getString(R.string.low_balance));
            btnOk.setText("افزایش اعتبار");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // The shortfall becomes the amount prefilled in the top-up dialog, e.g. 50000
                    // − 20000 = 30000.
                    int needed = fitPrice - balance;
                    requestDialog(needed);
                }
            });

        } else {
            wallet.setTextColor(ContextCompat.getColor(activity,R.color.colorGreen));
            wallet.append("\n" + activity.getString(R.string.enough_balance));

            btnOk.setText("استفاده از کیف پول");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // The dialog is closed first, then the purchase is posted and the activity's
                    // progress view takes over.
                    buyFit(fitId);
                }
            });
        }
        
        //  destroy dialog
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    /**
     * Shows a cancelable top-up dialog with needed prefilled; on confirm it strips grouping
     * separators, parses the amount and passes it to requestPayment only when it is at least 1500.
     */
    public void requestDialog(int needed) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_transaction, null);

        dialog.setView(view);
        dialog.setCancelable(true);

        Button btnOk = view.findViewById(R.id.btnOk);
        ImageView close = view.findViewById(R.id.close);

        EditText edt_transaction = view.findViewById(R.id.edt_transaction);

        btnOk.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
        // The prefill uses the same locale formatting as the price display, so it can hold
        // grouping separators that the confirm handler removes before parsing.
        edt_transaction.setText(new DecimalFormat().format(needed));
        // The whole prefilled amount is selected, so typing replaces it instead of adding to it.
        edt_transaction.selectAll();

        final AlertDialog d = dialog.create();
        d.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With empty text, nothing happens and the dialog stays open; with any other text
                // the dialog is closed at the end, whether the amount is accepted or not.
                if (edt_transaction.getText().toString().length() != 0) {

                    // strip Latin and Arabic thousands separators, and the one the prefilled amount got
                    int count;
                    try {
                        // Example: a prefilled "30,000" becomes "30000" and parses to 30000.
                        count = Integer.parseInt( edt_transaction.getText().toString().replace(",","").replace("\u066c","")
                                .replace(String.valueOf(new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator()), ""));
                    } catch (NumberFormatException e) {
                        // Letters, a decimal point, or a number above 2147483647 all land here as
                        // 0, which the check below refuses.
                        count = 0;
                    }

                    // Amounts below 1500, and text that is no whole number, are refused with a
                    // snackbar and no request is sent; exactly 1500 is accepted.
                    if (count >= 1500) {
                        requestPayment(count);
                    }else{
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                                activity.getString(R.string.text_error_amount));
                    }
                    // Closes even after a refused amount, so the user has to reopen the flow to
                    // try again.
                    d.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });


    }

    /**
     * Posts {"amount", "type": "fit"} and, on success, opens the redirect address from the reply
     * in an ACTION_VIEW intent; the reply and error handling follow the same "success"/"data"
     * convention as buyFit.
     */
    private void requestPayment(int amount) {

        String URL = Const.URL_RequestPayment;

        Log.e("URLPayment", URL);
        Log.e("amount", "" + amount);

        JSONObject postData = new JSONObject();

        try {

            postData.put("amount", amount);
            postData.put("type", "fit");



        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String requestBody = postData.toString();

        // This progress view is reached through FitsActivity.getInstance(), not through activity
        // as in buyFit.
        FitsActivity.getInstance().avi.setVisibility(View.VISIBLE);


        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("URL_AddFaq", "A" + response);

                FitsActivity.getInstance().avi.setVisibility(View.GONE);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("success");

                    if (status.equals("false")) {
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                                jsonObj.getString("data"));

                    } else if (status.equals("true")) {

                        // Unlike buyFit, a missing "data" object or "redirectUrl" throws
                        // JSONException here, which is only printed, and nothing is shown.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String redirect_url = data.getString("redirectUrl");

                        Uri redirectUri = Uri.parse(redirect_url);
                        String scheme = redirectUri.getScheme();
                        // Only http and https addresses are opened, in any letter case; any other
                        // scheme, or text with no scheme (where getScheme returns null), is
                        // dropped without a message.
                        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, redirectUri));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FitsActivity.getInstance().avi.setVisibility(View.GONE);

                VolleyLog.d("Error: ", "Error: " + error.getMessage());

                // Same classification as in buyFit: only AuthFailureError gets the wrong_user_info
                // message and the keyboard hidden.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {

                    Log.e("Error", "Atefeh-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(activity);
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                            activity.getString(R.string.wrong_user_info));
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content),
                            activity.getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // As in buyFit, a response body is logged and the typed error is kept.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // The body is decoded with the platform charset and then URL-encoded for the
                    // log, so non-ASCII characters appear as %XX escapes.
                    String body = new String(volleyError.networkResponse.data);
                    try {
                        Log.e("volleyError", "" + URLEncoder.encode(body, "UTF-8"));
                        Log.e("volleyError", "" + URLEncoder.encode(body, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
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


        };
        // Same single attempt with a 30 s timeout as buyFit, so the payment request is not sent
        // twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");

    }

    /**
     * View-holder pattern: item_level is inflated only for a new row, its ViewHolder is kept in
     * the tag, and a recycled row reuses that holder; fill then binds the current item, so it must
     * set every piece of row state itself.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        ItemList item = getItem(position);

        if (convertView == null) {

            convertView = G.layoutInflater.inflate(R.layout.item_level, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * Caches the row's views so a recycled row does not look them up again; the lock starts hidden
     * until fill decides.
     */
    public class ViewHolder {

        private ImageView item_image, item_lock;
        private TextView item_text;
        private CardView cardview;

        ViewHolder(View v) {

            item_image = v.findViewById(R.id.item_image);
            item_lock = v.findViewById(R.id.item_lock);
            item_text = v.findViewById(R.id.item_text);

            cardview = v.findViewById(R.id.cardview);

            item_lock.setVisibility(View.GONE);

        }

        /**
         * Sets the lock visible when the status is "false" in any letter case and hides it
         * otherwise, so a recycled row never keeps the previous item's lock. The click listener is
         * replaced on each bind and uses the same status test to choose between purchaseDialog and
         * DietActivity for the current item.
         */
        void fill(final ArrayAdapter<ItemList> adapter, final ItemList item, final int position) {

            item_text.setText(item.getTitle());
            item_text.setTypeface(ResourcesCompat.getFont(G.context, R.font.font_iran_sans));

            if (item.getStatus().equalsIgnoreCase("false"))
                item_lock.setVisibility(View.VISIBLE);
            else item_lock.setVisibility(View.GONE);


            // Glide bound to the activity ties the image load to that activity's lifecycle.
            Glide.with(activity)
                    .load(item.getUrl())
                    .into(item_image);

            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.getStatus().equalsIgnoreCase("false")){
                        purchaseDialog(item.getId(), item.getPrice(), item.getDetails());
                    }
                    else activity.startActivity(new Intent(activity, DietActivity.class).putExtra("FitId", item.getId()));
                }
            });

        }

    }
}
