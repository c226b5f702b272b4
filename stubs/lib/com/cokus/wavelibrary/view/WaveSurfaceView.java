// Stand-in for the cokus wavelibrary (com.cokus.wavelibrary), which no registry here serves: only
// the members ShortAudioActivity calls. Written from its callers.
package com.cokus.wavelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface the live waveform of a recording is drawn on by WaveCanvas.
 */
public class WaveSurfaceView extends SurfaceView {
    private int line_off;

    public WaveSurfaceView(Context context) {
        super(context);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLine_off() {
        return line_off;
    }

    // top and bottom margin of the drawn wave, in pixels
    public void setLine_off(int line_off) {
        this.line_off = line_off;
    }
}
