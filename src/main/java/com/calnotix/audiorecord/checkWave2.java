/*
 * Screens a 16-bit little-endian PCM recording for voice quality and returns "OK" or a text reason
 * for rejecting it. isPcmOK reads the byte range twice in 10 ms frames and decodes only the first
 * channel. The first pass collects the mean sample value, the peaks and counts of clipped runs;
 * the second stores each frame's mean-removed energy. locate then finds the first and last speech
 * frames from those energies in time order, and only afterwards are the energies sorted to
 * estimate SNR from the quietest frames. The checks run in a fixed order, and the first one that
 * fails decides the message.
 */
package com.calnotix.audiorecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * wb/nb voice quality check
 */
class checkWave2 {

    /**
     * Returns "OK" when every check passes, otherwise the message of the first failing check. An
     * endOffset at or below zero means the data runs to the end of the file. sample_rate and
     * n_channels describe interleaved 16-bit samples, and the millisecond thresholds are compared
     * in seconds against frame counts times 10 ms.
     */
    public static String isPcmOK(
            String waveFile, long startOffset, long endOffset,
            double SNR_thresh,
            int headsil_len_ms,
            int tailsil_len_ms,
            int speechseg_len_ms,
            double cliprate_thresh,
            int sample_rate,
            int n_channels
    ) {
        int begin;
        int end;

        if (waveFile == null) {
            return "no file name";
        }

        File file = new File(waveFile);
        if (!file.exists()) {
            return "no file";
        }

        // check file size
        int filesize = (int) file.length();
        // An endOffset past the end of the file is rejected; with endOffset 0 this check cannot
        // fail, since a file size is never negative.
        if (filesize < endOffset) {
            return "Lengh incorrect";
        }
        begin = (int) startOffset;

        if (endOffset > 0) {
            end = (int) endOffset;
        } else {
            end = filesize;
        }

        int validDataSize = end - begin;
        // Requires at least four 10 ms frames across all channels: at 16000 Hz mono that is
        // 1*16000/100*2*4 = 1280 bytes.
        if (validDataSize < n_channels * sample_rate / 100 * 2 * 4) {
            return "Signal is too short";
        }

        FileInputStream ins = null;
        try {
            ins = new FileInputStream(file);
            // Moves the read position to the start of the range; every frame read below depends on
            // it.
            ins.skip(startOffset);
        } catch (Exception e1) {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
                ins = null;
            }
            return "File error";
        }

        // Counts sample positions per channel, so 3200 bytes of stereo gives 800; a trailing
        // partial sample is dropped.
        int numSamples = validDataSize / 2 / n_channels;
        int frameSamples = (int) (sample_rate * 0.01);        // 10 ms
        double inv_frameSamples = 1.0 / (double) frameSamples;
        int numFrames = (int) Math.floor((double) numSamples / (double) frameSamples);
        // With 16000 Hz and 2000 samples this gives 12 full frames of 160 samples with 80 left
        // over, which become a 13th, partial frame below.
        int leftSamples = numSamples % frameSamples;


        double[] framelevel = null;
        try {
            int ix;
            if (leftSamples > 0) numFrames++;
            framelevel = new double[numFrames];
            for (ix = 0; ix < numFrames; ix++) {
                framelevel[ix] = 0.0f;
            }
        } catch (Exception e) {
            return "No memory for long speech";
        }

        // A frame's bytes hold all channels interleaved, but only the first two bytes of each
        // sample position (channel 0) are decoded.
        int frameBytes = frameSamples * n_channels * 2;
        byte[] buffer_i_frame = new byte[frameBytes];
        short[] shorts = new short[frameSamples];

        byte[] buffer_l_frame = null;
        if (leftSamples > 0)
            buffer_l_frame = new byte[leftSamples * n_channels * 2];

        double framelevelSum = 0.0f;
        int MinMax_ovf_count = 0;
        int invertMax_ovf_count = 0;
        int numSamplesReal = 0;
        int L_max = 0;
        int L_min = 0;
        int ovf_count = 0;

        for (int i = 0; i < numFrames; i++) {
            int byte_offset;
            short tmp_s;
            int curFrameSamples = frameSamples;
            // The last frame is partial when samples remain: it reads only leftSamples positions
            // and zero-fills the rest of shorts, and curFrameSamples makes the level loop stop at
            // leftSamples.
            if (i >= numFrames - 1 && leftSamples != 0) {
                try {
                    // A read that returns fewer bytes than the buffer length counts as a failure
                    // and ends the check.
                    if (ins.read(buffer_l_frame) != buffer_l_frame.length) {
                        ins.close();
                        ins = null;
                        return "File read error";
                    }
                } catch (Exception e1) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                    ins = null;
                    return "File error";
                }
                for (int j = 0; j < leftSamples; j++) {
                    byte_offset = j * n_channels * 2;
                    // Builds a signed 16-bit value, low byte first, then the high byte shifted
                    // left by 8.
                    tmp_s = (short) ((buffer_l_frame[byte_offset] & 0xFF) |
                            (buffer_l_frame[byte_offset + 1] & 0xFF) << 8);
                    shorts[j] = tmp_s;
                }
                for (int j = leftSamples; j < frameSamples; j++) {
                    shorts[j] = 0;
                }
                curFrameSamples = leftSamples;
            } else {
                try {
                    if (ins.read(buffer_i_frame) != frameBytes) {
                        ins.close();
                        ins = null;
                        return "File read error";
                    }
                } catch (Exception e) {
                    try {
                        ins.close();
                    } catch (IOException e1) {
                    }
                    ins = null;
                    return "File error";
                }
                for (int j = 0; j < frameSamples; j++) {
                    byte_offset = j * n_channels * 2;
                    tmp_s = (short) ((buffer_i_frame[byte_offset] & 0xFF) |
                            (buffer_i_frame[byte_offset + 1] & 0xFF) << 8);
                    shorts[j] = tmp_s;
                }
            }

            long levelSum = 0;
            for (int j = 0; j < curFrameSamples; j++) {
                numSamplesReal++;
                short tmp = shorts[j + 0 * n_channels];
                levelSum += tmp;
                if (tmp > L_max) {
                    L_max = tmp;
                }
                if (tmp < L_min) {
                    L_min = tmp;
                }
                // count consecutive samples near full scale
                if (tmp >= 32256) {
                    ovf_count++;
                    // Only runs of two or more samples count, and each sample from the second
                    // onward adds one, so a run of 4 clipped samples adds 3. ovf_count is not
                    // reset between frames, so a run can span a frame border.
                    if (ovf_count >= 2) {
                        MinMax_ovf_count++;
                    }
                } else if (tmp <= -32256) {
                    ovf_count++;
                    if (ovf_count >= 2) {
                        invertMax_ovf_count++;
                    }
                } else {
                    ovf_count = 0;
                }
            }

            // Divides by the full frame size even for the partial frame, so multiplying the summed
            // levels back by frameSamples at AvgLevel recovers the exact total of all samples.
            double subFrameLevel = levelSum * inv_frameSamples;
            framelevelSum += subFrameLevel;
        }   // for i

        try {
            ins.close();
            ins = null;
        } catch (IOException e) {
            return "Fail to close file";
        }

        // The number of quietest frames used as the noise estimate is 5 percent of the frames,
        // with a floor of 2: 100 frames gives 5, while 30 frames gives 1, raised to 2.
        int ThreshStart = numFrames * 5 / 100;
        if (ThreshStart < 2) {
            ThreshStart = 2;
        }

        // Mean sample value (DC offset) over the whole range; the second pass subtracts it.
        double AvgLevel = framelevelSum * frameSamples / numSamples;

        // Percentage of samples inside clipped runs; for example, 30 counted samples out of 48000
        // gives 0.0625.
        double AvgClpRate = 100.0
                * ((double) MinMax_ovf_count + (double) invertMax_ovf_count)
                / numSamplesReal;

        // second scan, to get the frame levels
        FileInputStream ins2 = null;
        try {
            ins2 = new FileInputStream(file);
            // The second pass opens a new stream, because the first one was closed, and reads the
            // same frames again.
            ins2.skip(startOffset);
        } catch (Exception e1) {
            if (ins2 != null) {
                try {
                    ins2.close();
                } catch (IOException e) {
                }
            }
            return "File error";
        }

        for (int i = 0; i < numFrames; i++) {
            int byte_offset;
            short tmp_s;
            int curFrameSamples = frameSamples;
            if (i >= numFrames - 1 && leftSamples != 0) {
                try {
                    if (ins2.read(buffer_l_frame) != buffer_l_frame.length) {
                        ins2.close();
                        ins2 = null;
                        return "File read error";
                    }
                } catch (Exception e1) {
                    try {
                        ins2.close();
                    } catch (IOException e) {
                    }
                    ins2 = null;
                    return "File error";
                }
                for (int j = 0; j < leftSamples; j++) {
                    byte_offset = j * n_channels * 2;
                    tmp_s = (short) ((buffer_l_frame[byte_offset] & 0xFF) |
                            (buffer_l_frame[byte_offset + 1] & 0xFF) << 8);
                    shorts[j] = tmp_s;
                }
                for (int j = leftSamples; j < frameSamples; j++) {
                    shorts[j] = 0;
                }
                curFrameSamples = leftSamples;
            } else {
                try {
                    if (ins2.read(buffer_i_frame) != frameBytes) {
                        ins2.close();
                        ins2 = null;
                        return "File read error";
                    }
                } catch (Exception e1) {
                    try {
                        ins2.close();
                    } catch (IOException e) {
                    }
                    ins2 = null;
                    return "File error";
                }
                for (int j = 0; j < frameSamples; j++) {
                    byte_offset = j * n_channels * 2;
                    tmp_s = (short) ((buffer_i_frame[byte_offset] & 0xFF) |
                            (buffer_i_frame[byte_offset + 1] & 0xFF) << 8);
                    shorts[j] = tmp_s;
                }
            }

            // level
            double levelSum = 0.0;
            for (int j = 0; j < curFrameSamples; j++) {
                short tmp = shorts[j];
                // Mean-removed energy of the frame, scaled by 1/frameSamples; the partial frame is
                // still divided by the full frame size.
                levelSum += (tmp - AvgLevel) * ((tmp - AvgLevel) * inv_frameSamples);
            }

            // framelevel stays in time order here, which locate depends on before the array is
            // sorted.
            framelevel[i] = levelSum;
        }   // for i
        try {
            ins2.close();
            ins2 = null;
        } catch (IOException e) {
            return "Fail to close file";
        }

        // locate writes the first speech frame index into element 0 and the last into element 1.
        int[] startrs = new int[]{0, 0};

        // locate head/tail silence, speech_len
        locate(framelevel, startrs);

        // get SNR

        Arrays.sort(framelevel, 0, numFrames);

        double framelevelAverage = 0.0;
        double headlevelAverage = 0.0;

        // After the ascending sort, the first ThreshStart entries are the quietest frames, and
        // their mean serves as the noise energy.
        for (int j = 0; j < numFrames; j++) {
            double fl = framelevel[j];
            framelevelAverage += fl;

            if (j < ThreshStart)
                headlevelAverage += fl;
        }

        // The 1e-8 keeps both averages above zero, so the ratio and the logarithm stay finite on
        // all-silent input; a mean energy of 1000 against a noise energy of 10 gives 20 dB.
        double fdenergy = (framelevelAverage / numFrames) + 1e-8;
        double fdnoise_energy = (headlevelAverage / ThreshStart) + 1e-8;
        double fdSnr = 10 * Math.log10((fdenergy) / (fdnoise_energy));

        if (ThreshStart == 0) {
            fdSnr = 0;
            if (numFrames == 0) L_max = L_min = 0;
        }

        // check the quality
        if (AvgClpRate > cliprate_thresh)
            return "High cliprate";

        if (fdSnr < SNR_thresh)
            return "snr: " + Double.toString(fdSnr) + " < " + SNR_thresh;

        // A peak-to-peak range on channel 0 below 3000 is rejected; since L_max and L_min start at
        // 0, a signal that never goes negative has L_min 0.
        if (L_max - L_min < 3000) {
            return "speech is noisy.";
        }

        // Keeps the larger magnitude of the two peaks for the silence test.
        if (L_max <= Math.abs(L_min)) {
            L_max = Math.abs(L_min);
        }

        if (L_max < 2000) {
            return "speech is silent.";
        }

        int head_silence = startrs[0];
        int tail_silence = startrs[1];

        if (head_silence >= tail_silence)
            return "no speech.";

        // check head silence
        double th = (double) headsil_len_ms / 1000.0;
        // Frames convert to seconds as frames*frameSamples/sample_rate, so 50 frames at 16000 Hz
        // is 50*160/16000 = 0.5 s. That fails a 500 ms limit, because the check needs strictly
        // more.
        if (head_silence * frameSamples * 1.0 / (double) sample_rate <= th)
            return "head silence " + Integer.toString(startrs[0]) + " is less than " + Double.toString(th);

        // check tail silence
        th = (double) tailsil_len_ms / 1000.0;
        // Tail silence runs from the start of the last speech frame to the last sample and is
        // measured with numSamples, not the frame count.
        if ((numSamples - tail_silence * frameSamples) * 1.0 / (double) sample_rate <= th)
            return "tail silence is less than (" + Integer.toString(startrs[1]) + ") " + Double.toString(th);

        // check speech_len
        th = (double) speechseg_len_ms / 1000.0;
        if ((tail_silence - head_silence) * frameSamples * 1.0 / (double) sample_rate <= th)
            return
                    "speech segment is less than " + Double.toString(th);

        return "OK";

    }   // end method


    /**
     * Finds the first and last speech frames in s, given as frame energies in time order, and
     * stores them in startrs[0] and startrs[1]; s is only read. The thresholds come from the ten
     * frames after the first frame above 1.0.
     */
    public static void locate(double[] s,
                              int[] startrs
    ) {
        int nFrames = s.length;
        if (nFrames <= 0) {
            startrs[0] = 0;
            startrs[1] = 0;
            return;
        }

        double maxValue, minValue;

        // use flat area to find a threshold when speech can be detected
        int g = 0;
        int h = 0;
        // Skips leading frames at or below 1.0, such as digital silence; if every frame is that
        // low, the search starts at frame 0.
        k0:
        while (g < nFrames) {
            if (s[g] > 1.0)    // to digital level
                break k0;
            g++;
        }
        if (g >= nFrames) {
            g = 0;
        }

        h = g + 10;
        // With fewer than ten frames after the start, falls back to fixed thirds: 12 frames with
        // the start at 5 gives 4 and 8.
        if (h >= nFrames) {
            startrs[0] = nFrames / 3;
            startrs[1] = startrs[0] * 2;
            return;
        }

        maxValue = minValue = s[g];
        for (int k = g + 1; k < h; k++) {
            double tmpvalue = s[k];
            if (tmpvalue > maxValue) maxValue = tmpvalue;
            if (tmpvalue < minValue) minValue = tmpvalue;
        }

        // Works in RMS amplitude. idxse lies 3 percent of the way from the quietest to the loudest
        // of those ten frames, capped at four times the quietest; dlast is nine times idxse, and
        // both are squared back to energy. With vmin 10 and vmax 1010, idxse is 40 (also the cap)
        // and dlast is 360, which are energies of 1600 and 129600.
        double vmax = Math.sqrt(maxValue);    // change to RMS power level
        double vmin = Math.sqrt(minValue);

        double idxse = vmax - vmin;
        idxse = vmin + idxse * 3 / 100;

        // set an upper bound for idxse
        double ubound = vmin * 2 * 2;
        if (idxse > ubound)    // UB
            idxse = ubound;
        double dlast = idxse * 9;

        idxse *= idxse;
        dlast *= dlast;     // power

        int currect = g;
        int s_start = currect;
        int tail = nFrames - 1;

        // bg0: a frame below the threshold was met, so the scan goes on after it
        boolean bf_spe = false, bg0 = false;

        // scan forward
        int start = 0;
        // Forward scan: finds a frame at or above idxse, then walks on while frames stay between
        // idxse and dlast. Dropping below idxse restarts the search after that frame, reaching
        // dlast sets s_start and stops, and reaching tail stops with s_start unchanged.
        while (currect < tail) {
            g = currect;
            k1:
            while (true) {
                if (s[g] >= idxse) {
                    start = g;
                    bf_spe = true;
                    break k1;
                } else {
                    g++;
                    if (g >= tail) {
                        start = g;
                        bf_spe = false;
                        break k1;
                    }
                }   // in if
            }           // inner while

            if (!bf_spe)
                break;

            h = start;
            bg0 = false;
            k2:
            while (true) {
                if (s[h] < idxse) {
                    currect = h + 1;
                    bg0 = true;
                    break k2;
                } else if (s[h] >= dlast) {
                    s_start = h;
                    break k2;
                } else {
                    if (++h >= tail) {
                        break k2;
                    }
                }
            }   // inner while

            if (!bg0) {
                // When the first frame of the run is already at or above dlast, s_start moves back
                // one frame to include the frame before it.
                if ((h < nFrames) && (h == start)) {
                    s_start--;
                }

                break;
            }

        }   // tail

        // scan backward to find the end pt
        currect = nFrames - 1;
        // The backward scan mirrors the forward one from the last frame: it sets s_end to the
        // latest frame at or above dlast, and moves it one frame later when the run begins on that
        // frame.
        int s_end = nFrames - 1;
        while (currect > 0) {
            h = currect;
            k1:
            while (true) {
                if (s[h] >= idxse) {
                    start = h;
                    bf_spe = true;
                    break k1;
                } else {
                    if (--h <= 0) {
                        start = h;
                        currect = h;
                        bf_spe = false;
                        break k1;
                    }
                }
            }   // inner while

            if (!bf_spe)
                break;

            g = start;
            bg0 = false;
            k2:
            while (true) {
                if (s[g] < idxse) {
                    currect = g - 1;
                    bg0 = true;
                    break k2;
                } else if (s[g] >= dlast) {
                    s_end = g;
                    break k2;
                } else {
                    if (--g <= 0) {
                        break k2;
                    }
                }
            }   // inner while

            if (!bg0) {
                if ((g > 0) && (g == start)) {
                    s_end++;
                }
                break;
            }

        }   // while

        // Results at the array edges are replaced: an end at or beyond the last index, or at 1 or
        // below, becomes nFrames-2, and a start at 1 or below, or at the last index, becomes 1.
        if ((s_end >= tail) || (s_end <= 1))
            s_end = nFrames - 2;    // avoid some rare cases
        if ((s_start <= 1) || (s_start >= tail)) {
            s_start = 1;
        }

        startrs[0] = s_start;
        startrs[1] = s_end;

        return;

    }   // method

}
