/*
 * Application subclass that sets up process-wide statics in onCreate: the application context, a
 * layout inflater, a preferences store, a date format and the default Calligraphy font. Adapters
 * and helpers read these statics, so they hold values only after onCreate runs. The class also
 * owns one Volley request queue, created on first use and reached through getInstance.
 */
package com.cyvivia.project.fitsmart.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.cyvivia.project.fitsmart.R;

import java.text.SimpleDateFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class G extends Application {
    public static LayoutInflater layoutInflater;
    public static SharedPreferences sharedPreferences;
    public static Context context;
    public static Activity currentActivity;
    public static SimpleDateFormat simpleDateFormat;
    private RequestQueue mRequestQueue;

    private static G mInstance;

    @Override
    public void onCreate() {
        // mInstance is set before anything else, so getInstance returns this object from the
        // moment onCreate starts.
        mInstance = this;
        super.onCreate();
        // initialize elements
        context = getApplicationContext();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This preference file is separate from the "setting" file that SharedPref uses, so values
        // written through one are not visible in the other.
        sharedPreferences = getSharedPreferences("Accounting-Shali", Context.MODE_PRIVATE);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        // set font to all app
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("IRANSans_Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    public static synchronized G getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? VolleyLog.TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never created, nothing was ever queued, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
