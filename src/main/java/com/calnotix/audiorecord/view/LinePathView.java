package com.calnotix.audiorecord.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handwriting pad: strokes are drawn onto a transparent bitmap the size of the view; save()
 * writes it as a PNG, optionally cut down to the written area plus a margin.
 */
public class LinePathView extends View {
    /**
     * mBitmap holds finished strokes, and mPath only holds the stroke in progress.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private float mLastX, mLastY;
    private boolean isTouched = false;
    /**
     * The bounds of every touch point since the last clear, meaningful only while isTouched is
     * true.
     */
    private float minX, minY, maxX, maxY;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap starts blank, so strokes drawn before a real size change are lost.
        // Same-size calls keep them.
        if (w > 0 && h > 0 && (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h)) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        // The stroke in progress is drawn on top until ACTION_UP commits it to the bitmap.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                // The first down after a clear restarts the bounds, and later downs only extend
                // them.
                if (!isTouched) {
                    minX = maxX = x;
                    minY = maxY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control and the midpoint the end. From (0,0) to
                // (10,4), the curve ends at (5,2).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                isTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // mCanvas is null until the view has a nonzero size, and then the stroke is not
                // kept.
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                // Also set on a tap without movement.
                isTouched = true;
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the bounds and last
                // point unchanged.
                return false;
        }
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    public void clear() {
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        // With isTouched false, the next down resets the bounds.
        isTouched = false;
        invalidate();
    }

    public boolean getTouched() {
        return isTouched;
    }

    /**
     * Writes the pad as a PNG; with clearBlank only the written area plus blank pixels each side.
     */
    public void save(String path, boolean clearBlank, int blank) {
        if (mBitmap == null) {
            return;
        }
        Bitmap bitmap = mBitmap;
        // With nothing written, the whole bitmap is saved even when clearBlank is set.
        if (clearBlank && isTouched) {
            // The bounds are touch points and strokes reach 5 px past them, so a blank under 5
            // cuts stroke edges. For example, minX 120 with blank 20 gives left 100, clamped to
            // the bitmap.
            int left = Math.max(0, (int) minX - blank);
            int top = Math.max(0, (int) minY - blank);
            int right = Math.min(mBitmap.getWidth(), (int) maxX + blank);
            int bottom = Math.min(mBitmap.getHeight(), (int) maxY + blank);
            // An empty crop falls back to the whole bitmap.
            if (right > left && bottom > top) {
                bitmap = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG keeps the transparent background and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is only printed.
            e.printStackTrace();
        }
    }
}
