// Stand-in for the cokus wavelibrary (com.cokus.wavelibrary), which no registry here serves: only
// the members ShortAudioActivity calls. Written from its callers.
package com.cokus.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cokus.wavelibrary.utils.SoundFile;

/**
 * Draws a SoundFile as one vertical line per frame, played frames in another colour, with the
 * playback position as a line; pixels and milliseconds convert through the frame size.
 */
public class WaveformView extends View {
    private SoundFile soundFile;
    private int line_offset;
    private int playbackPos = -1;
    private int playFinish;
    private final Paint wavePaint = new Paint();
    private final Paint playedPaint = new Paint();
    private final Paint linePaint = new Paint();

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(31, 111, 178));
        playedPaint.setColor(Color.rgb(211, 58, 44));
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
    }

    // top and bottom margin of the drawn wave, in pixels
    public void setLine_offset(int line_offset) {
        this.line_offset = line_offset;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        playbackPos = -1;
        invalidate();
    }

    public int millisecsToPixels(int msecs) {
        if (soundFile == null) {
            return 0;
        }
        return (int) ((long) msecs * soundFile.getSampleRate() / (1000L * soundFile.getSamplesPerFrame()));
    }

    public int pixelsToMillisecs(int pixels) {
        if (soundFile == null) {
            return 0;
        }
        return (int) ((long) pixels * 1000 * soundFile.getSamplesPerFrame() / soundFile.getSampleRate());
    }

    public int pixelsToMillisecsTotal() {
        if (soundFile == null) {
            return 0;
        }
        return (int) ((long) soundFile.getNumSamples() * 1000 / soundFile.getSampleRate());
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    // 1 once the playback reached the end, else 0
    public void setPlayFinish(int playFinish) {
        this.playFinish = playFinish;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        float mid = getHeight() / 2f;
        float half = Math.max(1, mid - line_offset);
        for (int x = 0; x < gains.length && x < getWidth(); x++) {
            float h = gains[x] * half / 32768f;
            Paint p = (playFinish == 1 || x < playbackPos) ? playedPaint : wavePaint;
            canvas.drawLine(x, mid - h, x, mid + h, p);
        }
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos, 0, playbackPos, getHeight(), linePaint);
        }
    }
}
