/*
 * Builds two-color linear gradient backgrounds through a lazily created shared instance; each call
 * returns a new GradientDrawable.
 */
package com.cyvivia.project.fitsmart.utils;

import android.graphics.drawable.GradientDrawable;

public class CustomGradientDrawable {
    public static CustomGradientDrawable instance;

    public static CustomGradientDrawable getInstance() {
        if (instance == null) {
            instance = new CustomGradientDrawable();
        }
        return instance;
    }

    public GradientDrawable showGradientDrawable(int colors1, int colors2) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(
                new int[]{colors1, colors2}
        );
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // set angle of gradientDrawable
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);

        return gradientDrawable;
    }
}
