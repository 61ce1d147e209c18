// Stand-in for the InkPageIndicator library (com.pixelcan.inkpageindicator), which no registry
// here serves. Written from this app's calls only: after setViewPager it draws one dot per page of
// that pager and a filled dot that follows the pager as it is swiped.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scroll callbacks keep selectedPosition, and onDraw places the filled dot that many steps
 * from the first; for example, page 1 halfway through a swipe gives 1.5, midway between the second
 * and third dots.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    // Page shown, plus the fraction of the swipe towards the next page
    private float selectedPosition;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final float dotRadius;
    private final float dotGap;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 4 * density;
        dotGap = 12 * density;
        unselectedPaint.setColor(Color.parseColor("#BDBDBD"));
        selectedPaint.setColor(Color.parseColor("#424242"));
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        selectedPosition = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float diameter = 2 * dotRadius;
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * diameter + Math.max(0, count - 1) * dotGap);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(diameter);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
            return;
        float step = 2 * dotRadius + dotGap;
        float rowWidth = count * 2 * dotRadius + (count - 1) * dotGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + dotRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * step, cy, dotRadius, unselectedPaint);
        // The filled dot only slides over the row, unlike the library, which draws an animated ink
        // join between the dots.
        canvas.drawCircle(left + Math.min(selectedPosition, count - 1) * step, cy, dotRadius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        selectedPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A jump without a swipe; during a swipe onPageScrolled moves the dot.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            selectedPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            selectedPosition = viewPager.getCurrentItem();
            invalidate();
        }
    }
}
