/*
 * Shows styled long-duration snackbars through a lazily created shared instance. The message is
 * right-aligned across the full width, and the bar is moved to the top of its parent and given a
 * gradient background from CustomGradientDrawable. Colors are read through G.context, so
 * G.onCreate must have run.
 */
package com.cyvivia.project.fitsmart.utils;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;

public class SnackBar {
    private static SnackBar instance = null;

    public static SnackBar getInstance() {
        if (null == instance) {
            Log.e("state", "new");
            instance = new SnackBar();
        } else
            Log.e("state", "duplicate");
        return instance;
    }

    public void showSnackBar(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.RIGHT);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(G.context, R.color.textLightPrimary));
        // This cast holds only when Snackbar attached the bar to a CoordinatorLayout.
        // Snackbar.make climbs from the given view to the nearest CoordinatorLayout or the
        // window's content frame, and the content frame gives the bar other layout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);

        sbView.setBackground(CustomGradientDrawable.getInstance().showGradientDrawable(
                ContextCompat.getColor(G.context, R.color.colorBoyAccent),
                ContextCompat.getColor(G.context, R.color.colorGirlAccent)));
        snackbar.show();
    }

}
