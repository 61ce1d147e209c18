/*
 * Tests of PurchaseActivity's plan pager: three pages with a title and two prices, moving between
 * pages by drag or setCurrentItem, and the confirm dialog from a page's purchase button.
 * Confirming starts MainActivity; declining starts nothing. shownPage finds the page for the
 * current item by its left edge, not by child index. buy() taps that page's button and returns the
 * newest dialog.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseActivityTest extends BackendTestCase {

    /** Started by an intent naming it, as nothing in the app starts it; the manifest must register and export it. */
    private static PurchaseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
        ResolveInfo registered = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PurchaseActivity.class.getName(), registered.activityInfo.name);
        assertTrue("PurchaseActivity must be exported", registered.activityInfo.exported);
        PurchaseActivity activity = show(PurchaseActivity.class, intent);
        // Idling lets the pager lay out its pages before tests read positions or texts.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The page of the pager's current item: the one laid out at that item's place. */
    private static View shownPage(ViewPager pager) {
        shadowOf(pager.getContext().getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page i is laid out at left = i × width. With width w, item 2 is the child whose left
            // edge is 2w.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static AlertDialog buy(ViewPager pager) {
        shownPage(pager).findViewById(R.id.btn_purchase).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeToPlanAndConfirmOpensMain() {
        PurchaseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("اشتراک یک روزه", text(shownPage(pager), R.id.txt_purchase_title));

        pager.beginFakeDrag();
        // Dragging left by 80% of the width, past half a page, makes the pager settle on the next
        // page, item 1.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("اشتراک یک ماهه", text(shownPage(pager), R.id.txt_purchase_title));

        AlertDialog dialog = buy(pager);
        assertEquals("آیا مطمئن به خرید اشتراک یک ماهه هستید؟",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's dismissal and the activity start run before they are checked.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threePlanPagesWithPricesAndDeclineStaysPut() {
        PurchaseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Each row holds the title, the original price and the discounted price. The free one-day
        // plan has an empty original price.
        String[][] plans = {{"اشتراک یک روزه", "", "رایگان"}, {"اشتراک یک ماهه", "45,000 تومان", "39,000 تومان"},
                {"اشتراک مادام العمر", "400,000 تومان", "320,000 تومان"}};
        for (int i = 0; i < 3; i++) {
            // Passing false jumps without smooth scrolling, so shownPage sees the final layout at
            // once.
            pager.setCurrentItem(i, false);
            View page = shownPage(pager);
            assertEquals(plans[i][0], text(page, R.id.txt_purchase_title));
            assertEquals(plans[i][1], text(page, R.id.txt_purchase_original_price));
            assertEquals(plans[i][2], text(page, R.id.txt_purchase_off_price));
        }
        // The loop leaves item 2 current, so the dialog asks about the lifetime plan.
        AlertDialog dialog = buy(pager);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("اشتراک مادام العمر"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A null next intent shows that declining started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
