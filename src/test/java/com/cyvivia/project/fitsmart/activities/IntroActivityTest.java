package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends BackendTestCase {

    @Test
    public void withoutTokenStartOpensSignIn() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View start = activity.findViewById(R.id.btnStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        assertEquals(AuthorizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
