package com.calnotix.audiorecord.utils;

import java.util.ArrayList;

/**
 * Checks on a short take's samples.
 */
public class VoiceTest {
    // a sample louder than this counts as voice
    private static final int VOICE_LEVEL = 1000;

    /**
     * True when the take holds voice with at least headMs of silence before it and tailMs after
     * it; false for a take without voice or with too little silence at either end.
     */
    public static boolean SilenceDetection(ArrayList<Short> samples, int sampleRate, int headMs, int tailMs) {
        if (samples == null || samples.isEmpty() || sampleRate <= 0) {
            return false;
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < samples.size(); i++) {
            // Magnitude above 1000 in either direction counts as voice.
            if (Math.abs((int) samples.get(i)) > VOICE_LEVEL) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        // A take with no voice fails.
        if (first < 0) {
            return false;
        }
        // A long keeps index × 1000 from overflowing on long takes. For example, first = 4410 at
        // 44100 Hz gives 100 ms.
        long head = (long) first * 1000 / sampleRate;
        // Samples after the last voice sample: size 44100 with last = 39689 leaves 4410, so 100
        // ms.
        long tail = (long) (samples.size() - 1 - last) * 1000 / sampleRate;
        return head >= headMs && tail >= tailMs;
    }
}
