// Stand-in for the fuzzproductions RatingBar library (com.fuzzproductions.ratingbar), which no
// registry here serves. Written from this app's calls only: the app sets a rating to show
// (setRating), so it is the platform's star bar in its read-only indicator style.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleIndicator);
    }
}
