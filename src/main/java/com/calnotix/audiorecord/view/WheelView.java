package com.calnotix.audiorecord.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: offset blank rows above and below let the first and last item
 * reach the middle row, and the item in the middle row is the selected one. Tapping an item
 * scrolls it to the middle.
 */
public class WheelView extends ScrollView {

    /**
     * Converted to pixels once in init. Every row, blank or not, has this height.
     */
    private static final int ITEM_HEIGHT_DP = 40;

    private LinearLayout container;
    private List<String> items = new ArrayList<>();
    /**
     * Blank rows on each side. The height is itemHeight × (2 × offset + 1), so offset 1 shows 3
     * rows of 40 dp.
     */
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex = 0;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * 上下留白的行数
     */
    public void setOffset(int offset) {
        // Rebuilds the rows and height. selectedIndex is kept.
        this.offset = offset;
        refresh();
    }

    public void setItems(List<String> list) {
        // A copy, so later changes to list don't show. scrollTo(0, 0) puts item 0 in the middle
        // row.
        items = new ArrayList<>(list);
        selectedIndex = 0;
        refresh();
        scrollTo(0, 0);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private void refresh() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            // Blank rows get index -1, which means no click handler. markSelected never colors
            // them, because selectedIndex stays within 0..size-1.
            container.addView(createItem("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            container.addView(createItem(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createItem("", -1));
        }
        setWheelHeight();
        markSelected();
    }

    private void setWheelHeight() {
        if (getLayoutParams() != null) {
            // The wheel shows exactly 2 × offset + 1 rows.
            getLayoutParams().height = itemHeight * (offset * 2 + 1);
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * (offset * 2 + 1)));
        }
    }

    private TextView createItem(String text, final int index) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        if (index >= 0) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return tv;
    }

    private void select(int index) {
        selectedIndex = index;
        markSelected();
        // The offset blank rows above mean scroll y = index × itemHeight puts that item in the
        // middle row. For example, offset 1 and index 2 scroll 2 rows.
        smoothScrollTo(0, index * itemHeight);
    }

    private void markSelected() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tv = (TextView) container.getChildAt(i);
            // A child's item index is its position minus offset.
            tv.setTextColor(i - offset == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no items, the selection stays where it is.
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row, so t = 1.6 rows selects 2. The clamp keeps overscroll on the
        // first or last item.
        int index = Math.round((float) t / itemHeight);
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (index != selectedIndex) {
            selectedIndex = index;
            markSelected();
        }
    }
}
