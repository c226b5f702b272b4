// Stand-in for the cokus wavelibrary (com.cokus.wavelibrary), which no registry here serves: only
// the members ShortAudioActivity calls. Written from its callers.
package com.cokus.wavelibrary.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.nio.ShortBuffer;

/**
 * Plays a SoundFile through an AudioTrack fed from a worker thread; the completion listener is
 * called on the main thread when the last sample has been handed over.
 */
public class SamplePlayer {
    public interface OnCompletionListener {
        void onCompletion();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final AudioTrack audioTrack;
    private final short[] buffer;
    private int playbackStart;
    private volatile boolean keepPlaying;
    private Thread playThread;
    private OnCompletionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SamplePlayer(SoundFile sf) {
        samples = sf.getSamples();
        sampleRate = sf.getSampleRate();
        channels = sf.getChannels();
        numSamples = sf.getNumSamples();
        int minBuf = AudioTrack.getMinBufferSize(sampleRate,
                channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufSize = Math.max(minBuf, sampleRate * channels * 2 / 10);
        buffer = new short[bufSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2, AudioTrack.MODE_STREAM);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void start() {
        if (isPlaying()) {
            return;
        }
        keepPlaying = true;
        audioTrack.flush();
        audioTrack.play();
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = playbackStart * channels;
                samples.position(Math.min(position, samples.limit()));
                int limit = numSamples * channels;
                while (keepPlaying && samples.position() < limit) {
                    int n = Math.min(buffer.length, limit - samples.position());
                    samples.get(buffer, 0, n);
                    audioTrack.write(buffer, 0, n);
                }
                if (keepPlaying && listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompletion();
                        }
                    });
                }
            }
        });
        playThread.start();
    }

    public void pause() {
        if (isPlaying()) {
            audioTrack.pause();
        }
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            keepPlaying = false;
            audioTrack.pause();
            audioTrack.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                playThread = null;
            }
            audioTrack.flush();
        }
    }

    public void release() {
        stop();
        audioTrack.release();
    }

    // start position for the next start(), in ms
    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();
        stop();
        playbackStart = (int) (msec * (double) sampleRate / 1000);
        if (playbackStart > numSamples) {
            playbackStart = numSamples;
        }
        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        return (int) ((playbackStart + (long) audioTrack.getPlaybackHeadPosition()) * 1000 / sampleRate);
    }
}
