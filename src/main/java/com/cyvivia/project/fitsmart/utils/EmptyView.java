/*
 * Fills an activity's empty-list placeholder through a lazily created shared instance: showView
 * sets the Lottie animation and the message text. The activity's layout must contain views with
 * the ids icon_empty_list and text_empty_list.
 */
package com.cyvivia.project.fitsmart.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvivia.project.fitsmart.R;

public class EmptyView {
    private static EmptyView instance = null;

    public static EmptyView getInstance() {
        if (null == instance) {
            Log.e("state", "new");
            instance = new EmptyView();
        } else
            Log.e("state", "duplicate");
        return instance;
    }

    public void showView(Activity activity, int icon, int text) {
        TextView text_empty_list = activity.findViewById(R.id.text_empty_list);
        LottieAnimationView icon_empty_list = activity.findViewById(R.id.icon_empty_list);
        Log.e("icon_empty_list", "" + icon);
        // icon goes to the Lottie view as a raw resource id, and text is a string resource id.
        icon_empty_list.setAnimation(icon);
        text_empty_list.setText(text);
    }

}
