package com.calnotix.audiorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad of the session's closing dialog: a finger draws black strokes on a white bitmap of
 * the given size, which save() writes out as <base>.jpg.
 */
public class DrawView extends View {
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private float mLastX, mLastY;

    public DrawView(Context context, int width, int height) {
        super(context);
        // Sizes are clamped to 1, since createBitmap throws for zero or negative sizes.
        mBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // JPEG has no alpha, so the background is painted white.
        mBitmap.eraseColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(8);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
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
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint with the last point as control, which smooths the stroke.
                // For example, last (0,0) and now (10,4) end at (5,2).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // The finished stroke is drawn into the bitmap. Until then onDraw draws it from
                // mPath.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Other actions are not consumed, and the path is left as it is.
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    public void clear() {
        mPath.reset();
        mBitmap.eraseColor(Color.WHITE);
        invalidate();
    }

    // 1 when <path>.jpg was written, else 0
    public int save(String path) {
        try (FileOutputStream out = new FileOutputStream(path + ".jpg")) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 1;
        } catch (IOException e) {
            errorlog.writelog("DrawView save---" + e);
            return 0;
        }
    }
}
