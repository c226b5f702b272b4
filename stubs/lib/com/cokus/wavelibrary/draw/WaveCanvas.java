// Stand-in for the cokus wavelibrary (com.cokus.wavelibrary), which no registry here serves: only
// the members ShortAudioActivity calls. Written from its callers.
package com.cokus.wavelibrary.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cokus.wavelibrary.view.WaveSurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Records 16-bit PCM from a started AudioRecord into <path><name>.pcm on a worker thread, keeps
 * every sample for the caller's checks and draws the newest buffer on the surface.
 */
public class WaveCanvas {
    private final ArrayList<Short> saveList = new ArrayList<>();
    private volatile boolean isRecording = false;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private String pcmPath;
    private Handler.Callback callback;
    private final Paint wavePaint = new Paint();

    public WaveCanvas() {
        wavePaint.setColor(Color.rgb(31, 111, 178));
        wavePaint.setStrokeWidth(1);
    }

    public void Start(AudioRecord audioRecord, int recBufSize, SurfaceView sfv, String audioName,
                      String path, Handler.Callback callback) {
        this.audioRecord = audioRecord;
        this.callback = callback;
        pcmPath = path + audioName + ".pcm";
        new File(path).mkdirs();
        synchronized (saveList) {
            saveList.clear();
        }
        isRecording = true;
        audioRecord.startRecording();
        final int size = recBufSize > 0 ? recBufSize : 2048;
        final SurfaceView surface = sfv;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmPath))) {
                    while (isRecording) {
                        int read = WaveCanvas.this.audioRecord.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            continue;
                        }
                        out.write(buffer, 0, read);
                        short[] samples = new short[read / 2];
                        for (int i = 0; i < samples.length; i++) {
                            samples[i] = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
                        }
                        synchronized (saveList) {
                            for (short s : samples) {
                                saveList.add(s);
                            }
                        }
                        drawBuffer(surface, samples);
                    }
                } catch (IOException e) {
                    isRecording = false;
                }
            }
        });
        recordThread.start();
    }

    /**
     * Stops the take and returns the path of the .pcm file it wrote; the callback hears what=0
     * on the main thread once the file is closed.
     */
    public String Stop() {
        isRecording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            // not started
        }
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (callback != null) {
            final Handler.Callback done = callback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    done.handleMessage(Message.obtain(null, 0));
                }
            });
        }
        return pcmPath;
    }

    public ArrayList<Short> getSaveList() {
        synchronized (saveList) {
            return new ArrayList<>(saveList);
        }
    }

    public void drawEmpty(SurfaceView sfv) {
        SurfaceHolder holder = sfv.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        holder.unlockCanvasAndPost(canvas);
    }

    private void drawBuffer(SurfaceView sfv, short[] samples) {
        if (sfv == null || samples.length == 0) {
            return;
        }
        SurfaceHolder holder = sfv.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        int off = sfv instanceof WaveSurfaceView ? ((WaveSurfaceView) sfv).getLine_off() : 0;
        int width = canvas.getWidth();
        float mid = canvas.getHeight() / 2f;
        float half = Math.max(1, mid - off);
        canvas.drawColor(Color.WHITE);
        for (int x = 0; x < width; x++) {
            int s = samples[(int) ((long) x * samples.length / Math.max(1, width))];
            float h = Math.abs(s) * half / 32768f;
            canvas.drawLine(x, mid - h, x, mid + h, wavePaint);
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
