package com.cyvivia.project.fitsmart.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity. The shared instance is created on first use.
 */
public class Keyboard {
    private static Keyboard instance = null;

    public static Keyboard getInstance() {
        if (null == instance)
            instance = new Keyboard();
        return instance;
    }

    public void hide(Activity activity) {
        // With no focused view the keyboard is closed through the window's decor view.
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
