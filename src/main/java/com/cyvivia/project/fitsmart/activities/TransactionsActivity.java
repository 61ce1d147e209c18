package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyvivia.project.fitsmart.adapters.TransactionsAdapter;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TransactionsActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch by readTransactions on every successful load, then handed to a new
     * adapter.
     */
    private ArrayList<ItemList> itemList;
    private ArrayAdapter adapter;
    private ListView list;
    private AVLoadingIndicatorView avi;
    private TextView txtWallet;
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        setSupportActionBar(findViewById(R.id.toolbar));
        AppHeader.getInstance().showHeader(TransactionsActivity.this, R.string.title_activity_transaction_list, getSupportActionBar());

        txtWallet = findViewById(R.id.txtWallet);
        list = findViewById(R.id.list);
        avi = findViewById(R.id.avi);
        sharedPref = new SharedPref(this);
        // Prepares the placeholder with the wallet animation and the no_item_found text. The next
        // line makes the ListView show that placeholder when its adapter has no rows.
        EmptyView.getInstance().showView(this, R.raw.wallet, R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));
        Uri data = getIntent().getData();
        if (data != null) {
            String[] rdata = data.toString().replace("wallet://", "").split("-");
            Log.e("rdata", "" + rdata[0]);
            if (rdata.length > 1) {
                Log.e("rdata", "" + rdata[1]);
            }
            // The wallet balance is loaded from the server by paymentList()
            if (rdata[0].equals("1")) {
                // Only a first part of exactly "1" counts as success; any other value shows
                // text_faild.
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.text_success));

            } else {
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.text_faild));
            }
        }
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog();
            }
        });
        // Runs on every creation, including when the activity is opened from the wallet link, so
        // the balance and list are loaded fresh each time.
        paymentList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a cancellable dialog from dialog_transaction. OK validates the amount, and the close
     * icon only dismisses the dialog.
     */
    public void requestDialog() {
        final AlertDialog alertDialog;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        final View dialogView = TransactionsActivity.this.getLayoutInflater().inflate(R.layout.dialog_transaction, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        ImageView close = dialogView.findViewById(R.id.close);
        final EditText edt_transaction = dialogView.findViewById(R.id.edt_transaction);
        btnOk.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and the dialog stays open. Any other input dismisses the
                // dialog after the check below, whether or not it passes.
                if (edt_transaction.getText().toString().length() != 0) {
                    int count;
                    try {
                        // Strips ASCII commas and the Arabic thousands separator so grouped input
                        // parses, for example "20,000" becomes 20000. Non-numeric or out-of-range
                        // input becomes 0, which then fails the minimum check.
                        count = Integer.parseInt(edt_transaction.getText().toString().replace(",", "").replace("٬", ""));
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                    // Minimum amount is 1500. For example, "1,200" gives 1200 and shows
                    // text_error_amount, while "1,500" calls paymentRequest(1500).
                    if (count >= 1500) {
                        paymentRequest(count);
                    } else {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.text_error_amount));
                    }
                    alertDialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    //Creating a transaction
    private void paymentRequest(final int count) {
        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_RequestPayment);
        // The body becomes {"amount":count,"type":"wallet"}. A JSONException while building it is
        // only logged, and the request is still sent.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("amount", count);
            jsonBody.put("type", "wallet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        {
            StringRequest request = new StringRequest(Request.Method.POST, Const.URL_RequestPayment, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("URL_AddFaq", "A" + response);
                    avi.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(response);
                        String postStatus = root.getString("success");
                        if (postStatus.equals("false")) {
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), root.getString("data"));
                        } else if (postStatus.equals("true")) {
                            // The payment page URL is taken from data.redirectUrl and handed to
                            // whichever app handles ACTION_VIEW for it. A missing field throws and
                            // shows error_request.
                            String data = root.getJSONObject("data").getString("redirectUrl");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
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
                    // Same error routing as the other requests here: auth failures get
                    // wrong_user_info, and every other error gets the generic error_request
                    // snackbar.
                    if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                        if (error instanceof AuthFailureError) {
                            Log.e("Error", "Atefeh-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(TransactionsActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);
                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);
                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);
                        }
                    } else {
                        Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    }
                    if (!(error instanceof AuthFailureError))
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                    Log.e("Error", "errorMEssage: " + error);

                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // Sends the prepared JSON as UTF-8 bytes, matching the charset declared in
                        // getBodyContentType.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization",
                            "Bearer " + sharedPref.getToken());
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }


                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // One 30-second attempt with no retries, so a slow server produces a single
            // TimeoutError instead of a second payment request.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            G.getInstance().addToRequestQueue(request, "postRequest");
        }
    }

    //Pull user transactions from a JSON API
    private void paymentList() {
        // The list and the empty placeholder are both hidden during loading, so neither shows
        // until the response arrives.
        list.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        Log.e("URL", Const.URL_Transactions);
        findViewById(R.id.empty_list).setVisibility(View.GONE);
        {
            StringRequest request = new StringRequest(Request.Method.GET, Const.URL_Transactions, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("URL_Transactions", "A" + response);
                    avi.setVisibility(View.GONE);
                    // Both views are made visible again before parsing. The ListView's empty-view
                    // handling then decides between them once readTransactions sets an adapter.
                    list.setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                    try {
                        JSONObject root = new JSONObject(response);
                        String status = root.getString("success");
                        if (status.equals("false")) {
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), root.getString("data"));
                        } else if (status.equals("true")) {
                            JSONObject dataRoot = root.getJSONObject("data");
                            Log.e("data", "" + root.optJSONObject("data"));
                            // optInt returns 0 when "wallet" is missing or not numeric, so the
                            // cached and displayed balance falls back to 0.
                            int data = dataRoot.optInt("wallet");
                            sharedPref.setBalance(data);
                            txtWallet.setText(R.string.text_balance);
                            // Groups digits in threes; for example, 1250000 shows as "1,250,000",
                            // with the grouping symbol taken from the default locale. The result
                            // sits between the balance label and the rial suffix.
                            txtWallet.append(new DecimalFormat("###,###").format(data));
                            txtWallet.append(getString(R.string.text_rial));
                            // getJSONArray throws if "transactions" is missing. The catch then
                            // shows error_request, but the balance set above stays on screen.
                            readTransactions(dataRoot.getJSONArray("transactions"));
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
                    if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                        if (error instanceof AuthFailureError) {
                            Log.e("Error", "Atefeh-AuthFailureError:" + error);
                            Keyboard.getInstance().hide(TransactionsActivity.this);
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                            avi.setVisibility(View.GONE);
                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);
                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);
                        }
                    } else {
                        Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    }
                    if (!(error instanceof AuthFailureError))
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                    Log.e("Error", "errorMEssage: " + error);

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization",
                            "Bearer " + new SharedPref(TransactionsActivity.this).getToken());
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            G.getInstance().addToRequestQueue(request, "postRequest");
        }
    }

    //Reading user transactions data
    private void readTransactions(JSONArray jsonArray) {
        // A fresh list for each response, so rows from an earlier load never carry over.
        itemList = new ArrayList<>();
        itemList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // The opt getters return 0 or an empty string for missing fields, so a partial
                // entry still produces a row. getJSONObject throws if an element is not an object,
                // which ends the loop.
                int id = obj.optInt("id");
                int amount = obj.optInt("amount");
                int state = obj.optInt("state");
                String type = obj.optString("type");
                String date = obj.optString("date");
                itemList.add(new ItemList(id, amount, state, type, date));
            }
            // The adapter is attached only after every element has been read. If parsing throws
            // partway through, this call sets no new adapter and the exception is only printed.
            adapter = new TransactionsAdapter(TransactionsActivity.this, itemList);
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
