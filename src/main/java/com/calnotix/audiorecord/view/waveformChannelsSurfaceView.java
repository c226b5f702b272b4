/*
 * Draws a scrolling amplitude strip on a SurfaceView. Bars for stored samples are painted over a
 * white background, a centre line and two pairs of horizontal reference lines. addAvgSample stores
 * the magnitude of each new value and redraws at once, and clearCanvas empties the store and
 * redraws. Every redraw goes through drawSelf, which locks the surface holder's canvas instead of
 * using the canvas that onDraw receives.
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.calnotix.audiorecord.R;

import java.util.ArrayList;
import java.util.List;

public class waveformChannelsSurfaceView extends SurfaceView {

    private Context mContext;
    private Paint mPaint;//main bar
    private Paint mMaxLinePaint;//center line-darkgray
    private Paint mMaxValiePaint;//valid line
    private Paint mWranValiePaint;//warn line
    private Paint mFontPaint;

    /**
     * Static, so every instance of this class adds to and clears one shared list. It is emptied
     * only by clearCanvas.
     */
    private static List<Short> avgSampleList = new ArrayList<>(); //Waveform
    private boolean isRunning = false;//Whether to enable the waveform image switch


    public waveformChannelsSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        // Keeps the screen awake for as long as this view is visible.
        setKeepScreenOn(true);
        // SurfaceView skips onDraw by default; this turns it on so each layout pass also triggers
        // drawSelf.
        setWillNotDraw(false);
        initPaint();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelf();
    }

    private void initPaint() {
        mPaint = new Paint();//waveform bar
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(getResources().getColor(R.color.main_blue, getContext().getTheme()));

        mMaxLinePaint = new Paint();//center line
        mMaxLinePaint.setDither(true);
        mMaxLinePaint.setAntiAlias(true);
        mMaxLinePaint.setStyle(Paint.Style.STROKE);
        mMaxLinePaint.setStrokeWidth(1f);
        mMaxLinePaint.setColor(getResources().getColor(R.color.darkgray, getContext().getTheme()));

        mMaxValiePaint = new Paint();//valid line
        mMaxValiePaint.setDither(true);
        mMaxValiePaint.setAntiAlias(true);
        mMaxValiePaint.setStyle(Paint.Style.STROKE);
        mMaxValiePaint.setStrokeWidth(1);
        mMaxValiePaint.setColor(getResources().getColor(R.color.red, getContext().getTheme()));

        mWranValiePaint = new Paint();//warn line
        mWranValiePaint.setDither(true);
        mWranValiePaint.setAntiAlias(true);
        mWranValiePaint.setStyle(Paint.Style.STROKE);
        mWranValiePaint.setStrokeWidth(1f);
        mWranValiePaint.setColor(getResources().getColor(R.color.red, getContext().getTheme()));

        mFontPaint = new Paint();
        mFontPaint.setDither(true);
        mFontPaint.setAntiAlias(true);
        mFontPaint.setStyle(Paint.Style.FILL);
        mFontPaint.setColor(getResources().getColor(R.color.darkgray, getContext().getTheme()));
        mFontPaint.setTextSize(25);

    }

    public void addAvgSample(int avgSample) {
        isRunning = false;
        // Stores the magnitude only, so negative and positive inputs of the same size draw
        // identical bars.
        avgSampleList.add((short) Math.abs(avgSample));
        isRunning = true;
        drawSelf();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawSelf() {
        Canvas canvas = null;
        try {
           // lockCanvas: Locks the Surface for drawing, returns the canvas object to be drawn
            canvas = getHolder().lockCanvas();
            // lockCanvas returns null while the surface does not exist, and then nothing is drawn.
            if (canvas != null) {
                drawWaveForm(canvas);
            }
        } catch (Exception e) {
            // Draw errors are only logged. The finally block still posts the canvas so the surface
            // is not left locked.
            Log.d("drawself","" + e);
        } finally {
            if (canvas != null) {
                //unLockCanvasAndPost: Unlock and draw the canvas
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawWaveForm(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.white, getContext().getTheme()));// clear the canvas

        //draw centerline
        canvas.drawRect(0, (float) (getHeight() / 2.0), getWidth(), (float) (getHeight() / 2.0), mMaxLinePaint);

        //draw validline
        float validY = (float) ((getHeight() / 2.0) - (getHeight() / (32767.0) * 821));//actual position of upper line
        // Zero-height rectangles drawn with a stroke paint come out as 1-pixel lines. Offsets are
        // fractions of the height scaled against 32767: with a height of 400, 821 gives about 10
        // px, so the lines sit near y 190 and 210.
        canvas.drawRect(0, validY, getWidth(), validY, mMaxValiePaint);
        // 1642 is twice 821, so this line mirrors the upper one about the centre.
        float validY2 = (float) (validY + (getHeight() / (32767.0) * 1642));//actual position of lower line
        canvas.drawRect(0, validY2, getWidth(), validY2, mMaxValiePaint);

        //draw warnline
        float validY1 = (float) (getHeight() / 2.0 - (getHeight() / (32767.0) * 15465));//actual position of upper line
        // The second pair is placed the same way, and 30930 is twice 15465, so it is also
        // symmetric about the centre.
        canvas.drawRect(0, validY1, getWidth(), validY1, mWranValiePaint);
        float validY21 = (float) (validY1 + (getHeight() / (32767.0) * 30930));//actual position of lower line
        canvas.drawRect(0, validY21, getWidth(), validY21, mWranValiePaint);

        //draw main
        for (int i = 1; i <= avgSampleList.size(); i++) {
            // While isRunning is false (after clearCanvas), no bars are drawn.
            if (isRunning) {
                if (avgSampleList.size() > 0) {
                    // Each bar is centred on the middle line with a total height of height * value
                    // / 32767. The value halves by integer division, so with height 400 and value
                    // 16384 it spans y 100 to 300. Bars are 8 px apart with the newest at the
                    // right edge, so older samples slide left.
                    short samlevalue = avgSampleList.get(i - 1);
                    // to calculate the actual position of Y
                    float actY = (float) ((getHeight() / 2.0) - (getHeight() / (32767.0) * (samlevalue / 2)));
                    // to calculate the actual position of x
                    float actX = getWidth() - (avgSampleList.size() - i) * 8;
                    //draw rect
                    canvas.drawRect(actX, actY, actX + 2, (float) ((actY) + ((getHeight() / (32767.0)) * samlevalue)), mPaint);
                } else return;
            }
        }
    }

    public void clearCanvas() {
        // Also redraws, leaving only the background and reference lines.
        isRunning = false;
        avgSampleList.clear();
        drawSelf();
    }


}
