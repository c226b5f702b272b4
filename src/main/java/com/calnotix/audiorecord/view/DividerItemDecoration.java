/*
 * A RecyclerView decoration that draws a themed list divider under each visible child and reserves
 * space for it below every item. The drawable comes from the theme's listDivider attribute, which
 * is read once in the constructor.
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.utils.ScreenUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    /**
     * Both padding and dividerHeight are passed through ScreenUtils.dp2px when drawing.
     */
    private int padding = 10;
    private int dividerHeight = 1;

    public DividerItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just below the child, after its bottom margin, and is
            // dp2px(dividerHeight) tall.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + ScreenUtils.dp2px(dividerHeight);
            // The divider is inset by dp2px(padding) on each side, measured from the canvas left
            // edge and from right, which is the width minus the right padding.
            mDivider.setBounds(ScreenUtils.dp2px(padding), top, right - ScreenUtils.dp2px(padding), bottom);
            mDivider.draw(c);
        }
    }


    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Reserves the drawable's intrinsic height below each item so the divider drawn in onDraw
        // has room.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
