/*
 * Binds a list of ItemList entries to card rows and drives how an item is opened or bought from a
 * row. getView reuses rows through ViewHolder, whose fill method sets the text and image and wires
 * the card click. The host activity's class decides whether a click opens the details screen
 * directly or, for an education item whose status is not "true", shows purchaseDialog. That dialog
 * compares the SharedPref balance with the price and leads either to buyEducation, which posts the
 * purchase and stores the returned wallet balance, or to requestDialog and then requestPayment,
 * which posts a top-up and opens the returned redirect URL. Both network calls send the SharedPref
 * token as a bearer header and report outcomes through snackbars on the activity's content view.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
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
import com.cyvivia.project.fitsmart.activities.DetailsOfListActivity;
import com.cyvivia.project.fitsmart.activities.EducationListActivity;
import com.cyvivia.project.fitsmart.activities.NewsActivity;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are inflated from R.layout.item_education; the kept Activity supplies dialogs, resource
 * strings, fonts and the instanceof checks in fill.
 */
public class EducationAdapter extends ArrayAdapter<ItemList> {

    /**
     * Host screen; whether it is an EducationListActivity or a NewsActivity selects what a card
     * click does and how a row is filled.
     */
    public Activity activity;
    /**
     * Same list handed to the superclass; getView reads items through getItem, not through this
     * field.
     */
    public List<ItemList> itemList;
    /**
     * Source of the wallet balance read by purchaseDialog and updated by buyEducation, and of the
     * token put in each request's Authorization header.
     */
    public SharedPref sharedPref;


    /**
     * The ArrayAdapter itself is built on G.context, while everything that shows UI uses the
     * activity kept here.
     */
    public EducationAdapter(Activity activity, List<ItemList> itemList) {
        super(G.context, R.layout.item_education, itemList);
        this.activity = activity;
        this.itemList = itemList;
        sharedPref = new SharedPref(this.activity);
    }

    /**
     * Returns the superclass count unchanged, so the row count is whatever ArrayAdapter reports
     * for its list.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Shows a non-cancelable dialog with the item price and the current balance, both formatted by
     * DecimalFormat with the rial suffix, and sets the button's label and action by whether the
     * balance covers the price. Back press does not close it; only the close icon or the button
     * does.
     */
    private void purchaseDialog(int id, int educationPrice) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        View dialogView = G.layoutInflater.inflate(R.layout.dialog_lock, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        TextView title = dialogView.findViewById(R.id.title);
        TextView price = dialogView.findViewById(R.id.price);
        Button button = dialogView.findViewById(R.id.btnOk);
        ImageView imgClose = dialogView.findViewById(R.id.close);
        TextView wallet = dialogView.findViewById(R.id.wallet);
        // Balance is read once here; the top-up amount offered below is computed from this
        // snapshot.
        int credit = sharedPref.getBalance();
        wallet.setText(new DecimalFormat().format(credit) + activity.getString(R.string.text_rial));

        price.setText(new DecimalFormat().format(educationPrice) + activity.getString(R.string.text_rial));
        title.setText(activity.getString(R.string.education_lock));

        title.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
        price.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
        wallet.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
        button.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

        // The dialog is shown before the button text, colors and listeners are set; those later
        // changes apply to the views already on screen.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // Example: credit 5000 and price 12000 take this branch and the button offers a top-up of
        // 12000 - 5000 = 7000. Credit equal to the price, 12000, counts as enough and goes to the
        // wallet branch.
        if (credit < educationPrice) {
            wallet.setTextColor(ContextCompat.getColor(activity, R.color.colorRedDark));
            wallet.append("\n" + activity.getString(R.string.low_balance));

            button.setText("افزایش اعتبار");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed first so the amount dialog does not open on top of this one.
                    dialog.dismiss();
                    requestDialog(educationPrice - credit);
                }
            });

        } else {
            wallet.setTextColor(ContextCompat.getColor(activity, R.color.colorGreen));
            wallet.append("\n" + activity.getString(R.string.enough_balance));
            button.setText("استفاده از کیف پول");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The request carries only the item id, not the price; the balance stored
                    // afterwards is the one the response returns.
                    buyEducation(id);
                }
            });
        }

        // Closing here starts neither a purchase nor a top-up.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Asks for a top-up amount, prefilled with mPrice, and on OK passes the parsed whole number to
     * requestPayment. Unlike the purchase dialog, this one can be canceled with back.
     */
    public void requestDialog(final int mPrice) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        View view2 = activity.getLayoutInflater().inflate(R.layout.dialog_transaction, null);
        dialog.setView(view2);
        dialog.setCancelable(true);

        final Button btnOk = view2.findViewById(R.id.btnOk);
        ImageView imgClose = view2.findViewById(R.id.close);
        final EditText edt_transaction = (EditText) view2.findViewById(R.id.edt_transaction);

        btnOk.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
        // Example: a shortfall of 7000 shows as 7,000 under a locale that groups with commas;
        // selectAll lets the first keystroke replace the whole value.
        edt_transaction.setText(new DecimalFormat().format(mPrice));
        edt_transaction.selectAll();

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text does nothing at all and leaves the dialog open, unlike every other
                // input.
                if (edt_transaction.getText().toString().length() != 0) {
                    // strip the grouping separators added by DecimalFormat, whatever the locale
                    int intAmount;
                    try {
                        intAmount = Integer.parseInt(edt_transaction.getText().toString().replace(",", "").replace("٬", "")
                                .replace(String.valueOf(new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator()), ""));
                    } catch (NumberFormatException e) {
                        // A parse failure maps to 0 so it joins the same rejection path as a
                        // too-small amount; a value above 2147483647 also fails Integer.parseInt
                        // and ends here.
                        intAmount = 0;
                    }
                    // Amounts below 1500, and text that is no whole number, are not sent and a
                    // snackbar shows instead. The dialog closes either way.
                    if (intAmount >= 1500) {
                        requestPayment(intAmount);
                    } else
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.text_error_amount));

                    alertDialog.dismiss();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Posts a top-up request with the JSON body {"amount": mAmount, "type": "edu"} and, when
     * success is "true", hands data.redirectUrl to whatever app handles ACTION_VIEW for that URI.
     * The progress view toggled here belongs to the EducationListActivity instance from
     * getInstance, not to this adapter's activity.
     */
    private void requestPayment(int mAmount) {
        String url = Const.URL_RequestPayment;
        Log.e("URL", url);

        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("amount", mAmount);
            jsonRoot.put("type", "edu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept as a final string so the anonymous request's getBody can read it when Volley sends.
        final String requestBody = jsonRoot.toString();

        EducationListActivity.getInstance().avi.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("URL_AddFaq", "A" + response);
                // Hidden before parsing so the spinner goes away whatever the body holds.
                EducationListActivity.getInstance().avi.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing success field or a non-JSON body throws here and ends in
                    // printStackTrace with no snackbar. A JSON boolean also matches the checks
                    // below, since getString returns it as the text true or false.
                    String success = jsonObject.getString("success");

                    // A success value other than false and true is ignored without any message.
                    if (success.equals("false")) {
                        String Message = jsonObject.getString("data");
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), Message);
                    } else if (success.equals("true")) {
                        // Throws JSONException when data is not an object or has no redirectUrl,
                        // so nothing is opened in that case.
                        String redirectUrl = jsonObject.getJSONObject("data").getString("redirectUrl");
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden first, before the kind of error is examined.
                EducationListActivity.getInstance().avi.setVisibility(View.GONE);
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // An authentication failure shows the wrong-user message; every other error shows
                // the failed-request message after the chain below.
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
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }

        }) {
            // Volley calls this when it sends the request, so the bearer token is the one stored
            // at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
            }

            // Sends the JSON built above as UTF-8 bytes; null comes back only if that charset is
            // unsupported.
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Empty map; because getBody is overridden, the body never comes from these params.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }

            // Declares the body as JSON to match what getBody sends.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // 30 second timeout with 0 retries, so a slow payment request fails once after 30 s and is
        // not sent again; the 1.0 backoff multiplier has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        // Queued under the tag postRequest through the shared G instance.
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }
    /**
     * Posts {"education_id": id} to buy the item from the wallet; on success it stores the
     * returned wallet balance and opens the item's details as an education entry. The progress
     * view here is looked up in the adapter's own activity, unlike in requestPayment.
     */
    private void buyEducation(final int id) {
        activity.findViewById(R.id.avi).setVisibility(View.VISIBLE);
        String url = Const.URL_BuyEducation;
        Log.e("URL", url);
        Log.e("education_id", "" + id);

        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("education_id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonRoot.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("URL_BuyEducation", "A" + response);
                activity.findViewById(R.id.avi).setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    if (success.equals("false")) {
                        String message = jsonObject.getString("data");
                        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), message);
                    } else if (success.equals("true")) {
                        // optJSONObject returns null when data is absent or not an object; optInt
                        // yields 0 when wallet is absent or not numeric.
                        JSONObject data = jsonObject.optJSONObject("data");
                        sharedPref.setBalance(data.optInt("wallet"));

                        // Opens the same details screen, with the same extras, that a card click
                        // uses for an item whose status is already true.
                        activity.startActivity(new Intent(activity, DetailsOfListActivity.class)
                                .putExtra("ItemId", id)
                                .putExtra("type", "Education"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.findViewById(R.id.avi).setVisibility(View.GONE);
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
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
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.error_request));
                Log.e("Error", "errorMEssage: " + error);
            }

        }) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the response carries a body, that body is logged, decoded with the platform
                // default charset. The typed error is returned as it is, so the subtype branches
                // in the error listener still match.
                if (volleyError.networkResponse != null &&
                        volleyError.networkResponse.data != null) {
                    Log.e("volleyError", "" + new String
                            (volleyError.networkResponse.data));
                }

                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sharedPref.getToken());
                return headers;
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Row recycling: a new row is inflated only when no old one is offered, and its ViewHolder is
     * kept in the view tag so later calls skip the findViewById lookups.
     */
    @NonNull
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        final ItemList item = getItem(position);
        ViewHolder viewHolder;

        if (view == null) {
            // attachToRoot is false because the list attaches the returned view itself.
            view = G.layoutInflater.inflate(R.layout.item_education, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // fill runs on every call, recycled row or not, so it has to reset every field an earlier
        // item may have set.
        viewHolder.fill(this, item, position);
        return view;
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row.
     */
    public class ViewHolder {
        private ImageView item_pic, item_type_edu;
        private TextView item_title, item_brief, item_price, item_views;
        private CardView cardView;

        ViewHolder(View view) {
            item_pic = view.findViewById(R.id.item_pic);
            item_type_edu = view.findViewById(R.id.item_type_edu);
            item_title = view.findViewById(R.id.item_title);
            item_brief = view.findViewById(R.id.item_brief);
            item_price = view.findViewById(R.id.item_price);
            item_views = view.findViewById(R.id.item_views);
            cardView = view.findViewById(R.id.cardView);

        }

        /**
         * Fills one row from itemList and sets a new card click listener, so a recycled row never
         * keeps the previous item's action.
         */
        void fill(ArrayAdapter<ItemList> adapter, final ItemList itemList, int position) {
            item_title.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_brief.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_price.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_views.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            // The type icon is hidden on every row, whatever the item.
            item_type_edu.setVisibility(View.GONE);

            item_title.setText(itemList.getTitle());
            item_views.setText(String.valueOf(itemList.getViews()));

            // Label first, then either a fixed word for price 0 or the grouped number with the
            // rial suffix; e.g. 25000 appends 25,000 under comma grouping.
            item_price.setText("قیمت: ");
            if (itemList.getPrice() == 0) {
                item_price.append("رایگان");
            } else {
                item_price.append(new DecimalFormat().format(itemList.getPrice()));
                item_price.append(activity.getString(R.string.text_rial));
            }

            // Details equal to the text null, in any case, hide the brief with INVISIBLE, so the
            // row keeps its height; any other value is rendered as HTML.
            if (itemList.getDetails().equalsIgnoreCase("null")) {
                item_brief.setVisibility(View.INVISIBLE);
            } else {
                item_brief.setVisibility(View.VISIBLE);
                item_brief.setText(Html.fromHtml(itemList.getDetails()));
            }
            Log.e("getDetails", "" + itemList.getDetails());

            // Case-sensitive here, unlike the details check: only the exact text null counts as no
            // image URL.
            if (!itemList.getUrl().equals("null")) {
                Glide.with(activity).load(itemList.getUrl())
                        .into(item_pic);

            } else {
                // no image url: fall back to an icon for the content type
                switch (itemList.getType()) {
                    // Types other than video, text and audio load no image and clear the one a
                    // recycled row may still show.
                    case "video":
                        Glide.with(activity).load(R.mipmap.ic_video)
                                .into(item_pic);
                        break;
                    case "text":
                        Glide.with(activity).load(R.mipmap.ic_text)
                                .into(item_pic);
                        break;
                    case "audio":
                        Glide.with(activity).load(R.mipmap.ic_voice)
                                .into(item_pic);
                        break;
                    default:
                        Glide.with(activity).clear(item_pic);
                }
            }


            // News rows override the above: the image is loaded from the URL even when it is the
            // text null, the price line is hidden, and the views text shows the item's price value
            // instead of its views count.
            if (activity instanceof NewsActivity) {
                Glide.with(activity).load(itemList.getUrl()).into(item_pic);
                item_price.setVisibility(View.GONE);
                item_views.setText(String.valueOf(itemList.getPrice()));
                Log.e("item_views", "A" + itemList.getPrice());
            }


            // The click action depends on the host activity; in any activity other than the two
            // checked here the card does nothing.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        if (activity instanceof EducationListActivity) {
                            // Only a status of exactly true opens the item; any other value, even
                            // for an item priced 0, leads to the purchase dialog.
                            if (itemList.getStatus().equals("true")) {
                                activity.startActivity(new Intent(activity, DetailsOfListActivity.class)
                                        .putExtra("ItemId", itemList.getId())
                                        .putExtra("type", "Education"));
                            } else {
                                // The price passes through unchanged; with price 0 and any balance
                                // of 0 or more, the dialog takes the wallet branch.
                                purchaseDialog(itemList.getId(), itemList.getPrice());
                            }

                        } else if (activity instanceof NewsActivity) {
                            // News items never go through purchase; they open directly with type
                            // News.
                            activity.startActivity(new Intent(activity, DetailsOfListActivity.class)
                                    .putExtra("ItemId", itemList.getId())
                                    .putExtra("type", "News"));
                        }
                    }

            });



        }
    }
}
