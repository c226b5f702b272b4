/*
 * Draws a vertical wheel of strings, each followed by an optional unit string, between two divider
 * lines, and lets the user drag it to pick one. A drag adds to mMoveLen, and doMove rotates the
 * backing list by one item each time that offset passes half a row. mCurrentSelected therefore
 * stays put while the items move past it. On release, a Timer task posts to updateHandler every 10
 * ms, which eases mMoveLen back to 0 by SPEED pixels per tick and then reports the centred item to
 * the onSelectListener. Nothing is drawn until onMeasure has set isInit and the text sizes.
 */
package com.calnotix.audiorecord.view.infoEditAlert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    public static final String TAG = "PickerView";
    /**
     * Rolling step per timer tick
     */
    public static final float SPEED = 2;

    /**
     * Holds the very list passed to setData, so each rotation also reorders the caller's list,
     * which must support remove and add.
     */
    private List<String> mDataList;
    /**
     * Index of the selected item
     */
    private int mCurrentSelected;
    /**
     * the paint of the selected text
     */
    private Paint selectedPaint;
    /**
     * the paint of the unit (ex. "divisions") in selected text
     */
    private Paint selectedUnitPaint;
    /**
     * the paint of the other text
     */
    private Paint otherPaint;
    /**
     * the paint of the unit  (ex. "divisions") of every item  in other text
     */
    private Paint otherUnitPaint;
    /**
     * the divider of the selector
     */
    private Paint linePaint;

    /**
     * Captured in onMeasure and used by drawData and drawOtherText for centring and fading.
     */
    private int mViewHeight;

    private int mViewWidth;

    /**
     * the maximum text size
     */
    private float mMaxTextSize = 80;
    /**
     * the minimum text size
     */
    private float mMinTextSize = 40;
    /**
     * the maximum text alpha
     */
    private float mMaxTextAlpha = 255;
    /**
     * the minimum text alpha
     */
    private float mMinTextAlpha = 255;

    /**
     * the color of the selected text
     */
    private int selectedColor = 0x1F2845;
    /**
     * the color of the other text
     */
    private int otherColor = 0xACB2C5;
    /**
     * light gray text color, currently unused
     */
    private int unusedTextColor = 0xE6E6E6;
    /** ------------------------------------- the relevant of scroll window -------------------------------------------*/
    /**
     * In the rolling process that off-set
     */
    private float mMoveLen = 0;
    /**
     * Set only by onMeasure; onDraw draws nothing before then, because mViewHeight and mViewWidth
     * would still be 0.
     */
    private boolean isInit = false;
    private onSelectListener mSelectListener;
    /**
     * One Timer per view runs every settle task; mTask is the task currently scheduled on it, or
     * null when the wheel is at rest.
     */
    private Timer timer;
    private MyTimerTask mTask;
    public Context mContext;
    /**
     * the last Y of the touch
     */
    private float mLastDownY;
    /**
     * Spacing between items, as a multiple of the text size
     */
    public static final float MARGIN_ALPHA = 2.8f;

    /**
     * the unit (ex. "divisions") of selected text
     */
    private String unitStr;

    /**
     * Bound to the looper of the thread that builds the view, so the timer's background ticks
     * change mMoveLen and call invalidate on that thread. For example, an offset of -64.4 climbs
     * by 2 per tick and reaches 0 after about 33 ticks, roughly 330 ms.
     */
    Handler updateHandler = new Handler(Looper.myLooper()){
        public void handleMessage(Message msg) {
            // Once within one step of rest, the offset snaps to 0. The listener fires only while a
            // task is live, so a tick already queued after cancellation just redraws.
            if (Math.abs(mMoveLen) < SPEED) {
                mMoveLen = 0;
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                    performSelect();
                }
            } else
                // because of mMoveLen can not be divided by 0 here, so don't need to judging
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
            invalidate();
        }
    };
    /**
     * Read by dispatchTouchEvent; while false, the view receives no touches at all.
     */
    private boolean canScroll=true;

    public PickerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 自定义回调接口
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Reports the item at the fixed centre index; since the list has been rotated, this is
     * whatever item now sits there.
     */
    private void performSelect() {
        if (mSelectListener != null)
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
    }

    /**
     * Same as setData(List) but also turns touch handling on or off.
     */
    public void setData(List<String> datas, boolean clickable) {

        mDataList = datas;
        // Starts a quarter of the way into the list, e.g. 12 items gives index 3. Integer division
        // gives 0 for lists of up to 3 items.
        mCurrentSelected = datas.size() / 4;
        setCanScroll(clickable);
        invalidate();
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrentSelected = datas.size() / 4;
        invalidate();
    }

    /**
     * Index of the selected item
     */
    public int getSelected(){

        return mCurrentSelected;
    }
    /**
     * Rotates the list so the chosen item lands at index size/2 and leaves mCurrentSelected there.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
        // For example, with 12 items and selected 3, distance is 3, so three tail-to-head moves
        // carry that item to index 6. Selected 8 gives -2 and two head-to-tail moves.
        int distance = mDataList.size() / 2 - mCurrentSelected;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveHeadToTail();
                mCurrentSelected--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveTailToHead();
                mCurrentSelected++;
            }
        }
        invalidate();
    }

    /**
     * Select an item
     */
    public void setSelected(String selected ) {
        // A null or empty value becomes "", so only an item equal to "" can match. When nothing
        // matches, the selection is left unchanged.
        if(TextUtils.isEmpty(selected)){
            selected ="";
        }

        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }

    }
    public void setSelected2(String selected ) {
        // Pads a one-character value to two, e.g. "7" becomes "07". A null value stays null and
        // matches nothing.
        if(!TextUtils.isEmpty(selected) && selected.length()==1){
            selected= "0"+selected;
        }

        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }

    }
    public void setSelectedOfDate(String selected ) {
        if(TextUtils.isEmpty(selected)){
            selected ="";
        }else{
            // Same padding as setSelected2, but an empty value becomes "" instead of staying null.
            if(selected.length()==1)
                selected= "0"+selected;
        }

        boolean flag =true;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(selected)) {
                setSelected(i);
                flag = false;
                break;
            }
        }
        // When no item matches, falls back to index 0, which setSelected then rotates to the
        // centre.
        if(flag) setSelected(0);

    }
    /**
     * Move the head item to tail
     */
    private void moveHeadToTail() {
        // Used when the content moves up by a row: every item shifts one index down, so the item
        // below the centre becomes the selected one.
        String head = mDataList.get(0);
        mDataList.remove(0);
        mDataList.add(head);
    }

    /**
     * Move the tail item to head
     */
    private void moveTailToHead() {
        // Used when the content moves down by a row: every item shifts one index up, so the item
        // above the centre becomes the selected one.
        String tail = mDataList.get(mDataList.size() - 1);
        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, tail);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        // init the default size
        mMaxTextSize = Utils.dp2px(16);
        // Both sizes are forced to 16 dp. mMinTextSize also sets the row spacing, MARGIN_ALPHA *
        // mMinTextSize, e.g. 2.8 * 48 px = 134.4 px at 3x density.
        mMinTextSize = Utils.dp2px(16);
        isInit = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        mDataList = new ArrayList<String>();

        // The colour fields carry no alpha byte, so these paints only become visible once drawData
        // or drawOtherText call setAlpha.
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.LEFT);
        selectedPaint.setColor(selectedColor);

        selectedUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedUnitPaint.setStyle(Paint.Style.FILL);
        selectedUnitPaint.setTextAlign(Paint.Align.LEFT);
        selectedUnitPaint.setColor(selectedColor);
        selectedUnitPaint.setTextSize(Utils.dp2px(16));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.LEFT);
        otherPaint.setColor(otherColor);

        otherUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherUnitPaint.setStyle(Paint.Style.FILL);
        otherUnitPaint.setTextAlign(Paint.Align.LEFT);
        otherUnitPaint.setColor(otherColor);
        otherUnitPaint.setTextSize(Utils.dp2px(16));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(getResources().getColor(R.color.lightgray));
        float width = 0.5f;
        float density = mContext.getResources().getDisplayMetrics().density;
        // A 0.5 dp stroke scaled by screen density.
        linePaint.setStrokeWidth(width * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInit) return;

        int ty, by;

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // the dividers sit at 2/5 and 3/5 of the height
        int divisor = 5;
        // Integer maths: a height of 400 puts the dividers at y 160 and 240, each drawn as a
        // 1-pixel-tall rectangle.
        ty = height * 2 / divisor;
        by = height * 3 / divisor;

        // the line of the divider
        canvas.drawRect(0, ty, width, ty + 1, linePaint);
        canvas.drawRect(0, by, width, by + 1, linePaint);

        drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        // With an empty list only the dividers are drawn.
        if (mDataList.isEmpty()) return;
        // constant parameters
        final float maxTextAlpha = this.mMaxTextAlpha;
        final float minTextAlpha = this.mMinTextAlpha;
        final float viewHeight = this.mViewHeight;
        final float viewWidth = this.mViewWidth;
        // calculate parameters
        float radio = parabola(viewHeight / 4.0f, mMoveLen);
        selectedPaint.setTextSize(Utils.dp2px(16));
        // Alpha is interpolated between the min and max alphas by the parabola factor. With both
        // set to 255 it stays fully opaque.
        selectedPaint.setAlpha((int) ((maxTextAlpha - minTextAlpha) * radio + minTextAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + mMoveLen);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // fmi.top is negative, so subtracting the mean of top and bottom puts the text's vertical
        // middle on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        if(TextUtils.isEmpty(unitStr))
            unitStr="";

        selectedUnitPaint.setAlpha((int) ((maxTextAlpha - minTextAlpha) * radio + minTextAlpha));
        String selectedWord = mDataList.get(mCurrentSelected);
        float selectedWordWidth=selectedPaint.measureText(selectedWord);
        float unitStrWidth=selectedUnitPaint.measureText(unitStr);
        // The word and its unit are centred as one run, and the unit starts right where the word
        // ends.
        float nowX=x - (selectedWordWidth+unitStrWidth) / 2;

        canvas.drawText(selectedWord, nowX, baseline, selectedPaint);
        canvas.drawText(unitStr, (nowX+selectedWordWidth), baseline, selectedUnitPaint);


        //////////////////////////////////////////////////////////////////////////

        int j=1;
        // Draws every item before the centre upward and every item after it downward, including
        // ones far outside the view.
        while (mCurrentSelected - j >= 0) {
            drawOtherText(canvas, j, -1);
            j++;
        }

        int k=1;
        while (mCurrentSelected + k < mDataList.size() ) {
            drawOtherText(canvas, k, 1);
            k++;
        }
    }

    /**
     * The other text
     * @param canvas
     * @param position 那个位置
     * @param type    1表示向下一个item，-1表示向上一个item
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        // For an item above the centre (type -1), the resulting y is centre - spacing * position +
        // mMoveLen. For one below, it is centre + spacing * position + mMoveLen, so every row
        // moves by the same drag offset.
        float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;

        float distance = (float) (mViewHeight / 2.0 + type * d);

        // Fades by distance from the centre, reaching 0 at a quarter of the view height away.
        float radio = parabola(mViewHeight / 4.0f, d);

        otherPaint.setTextSize(Utils.dp2px(16));
        otherPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * radio + mMinTextAlpha));

        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (distance - (fmi.bottom / 2.0 + fmi.top / 2.0));

        if(TextUtils.isEmpty(unitStr))
            unitStr="";
        float x = (float) (mViewWidth / 2.0);


        otherUnitPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * radio + mMinTextAlpha));
        // The type sign selects the neighbour above (negative) or below (positive) the centre
        // index.
        String otherWord = mDataList.get(mCurrentSelected + type * position);
        float otherWordWidth=otherPaint.measureText(otherWord);
        float unitStrWidth=otherUnitPaint.measureText(unitStr);
        float nowX=x - (otherWordWidth+unitStrWidth) / 2;

        canvas.drawText(otherWord, nowX, baseline, otherPaint);
        canvas.drawText(unitStr, (nowX+otherWordWidth), baseline, otherUnitPaint);
    }

    /**
     * @param zero the distance at which the result reaches 0
     * @param x current
     */
    private float parabola(float zero, float x){
        // Returns 1 - (x/zero)^2, clamped at 0. With zero 100, x 50 gives 0.75, and x 150 gives 0.
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
            case MotionEvent.ACTION_UP:
                doUp(event);
                break;
        }
        // Consumes every event so that ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
        return true;
    }

    private void doDown(MotionEvent event) {
        // Stops a running settle so the finger takes over from the current offset, which is kept
        // rather than reset.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLastDownY = event.getY();
    }

    private void doMove(MotionEvent event) {

        // Adds only the change since the previous event, since mLastDownY is updated after each
        // move.
        mMoveLen += (event.getY() - mLastDownY);

        // With a 134.4 px spacing, an offset of 70 passes the 67.2 threshold, rotates once and
        // becomes -64.4. At most one row is rotated per event.
        if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
            // move to the last one
            moveTailToHead();
            mMoveLen = mMoveLen - MARGIN_ALPHA * mMinTextSize;
        } else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2) {
            // move to the first one
            moveHeadToTail();
            mMoveLen = mMoveLen + MARGIN_ALPHA * mMinTextSize;
        }

        mLastDownY = event.getY();

        invalidate();
    }

    private void doUp(MotionEvent event) {
        // if it's just a click event then return
        if (Math.abs(mMoveLen) < 0.0001) {
            // A release without movement counts as a tap: no settle and no listener call.
            mMoveLen = 0;
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mTask = new MyTimerTask(updateHandler);
        // Starts at once and repeats every 10 ms until updateHandler cancels it.
        timer.schedule(mTask, 0, 10);
    }

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts an empty message; all state changes happen
            // in updateHandler.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    public void setCanScroll(boolean clickable) {
        this.canScroll = clickable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the whole touch sequence, so onTouchEvent
        // never runs.
        if (canScroll) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    public void setUnitStr(String unitStr) {
        // Null or empty is drawn as no suffix; the draw methods replace it with "".
        this.unitStr=unitStr;
    }

}
