/*
 * Sets up a screen's custom header through a lazily created shared instance. showHeader puts a
 * string resource into title_page, forces left-to-right layout, hides the ActionBar's own title
 * and makes back finish the activity. The activity's layout must contain views with the ids
 * title_page and back.
 */
package com.cyvivia.project.fitsmart.utils;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;

public class AppHeader {
    public static AppHeader instance;

    public static AppHeader getInstance() {
        if (null == instance) {
            instance = new AppHeader();
        }
        return instance;
    }

    /**
     * title is a string resource id, not text.
     */
    public void showHeader(final Activity activity, int title, ActionBar supportActionBar) {
        // set texts
        ((TextView) activity.findViewById(R.id.title_page)).setText(title);

        // force left-to-right layout
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // set text ActionBar
        if (supportActionBar != null)
            supportActionBar.setDisplayShowTitleEnabled(false);

        // set setOnClickListener
        activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
