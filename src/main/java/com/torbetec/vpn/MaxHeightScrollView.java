/*
 * Scroll view whose height can be capped at maxHeight pixels: with maxHeight 400 and 1000 px of
 * content it measures at most 400 and scrolls the rest. A value of 0 or less leaves the parent's
 * measure spec unchanged.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView
{
    public int maxHeight = 0;

    public MaxHeightScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (maxHeight > 0) {
            // The AT_MOST spec replaces the parent's height spec entirely.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
        // requestLayout makes the new cap take effect on the next measure pass.
        requestLayout();
    }
}
