/*
 * Screens a recorded 16-bit little-endian PCM clip as a speech sample. isPcmOK reads a byte range
 * of a raw file and returns "OK" or a reason string. isWaveformOK parses a 44-byte WAV header and
 * returns a boolean. Both run the same analysis: clip rate, a block-energy SNR estimate, amplitude
 * range and peak, then locate, which finds where speech starts and ends so head silence, tail
 * silence and speech length can be checked. locate scores 10 ms windows through getEnergy; every
 * method is static and no state is kept between calls.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds no fields, so each check works only from its arguments and the file it reads.
 */
class checkWave {

    /**
     * Check if pcm is valid
    */
    
    public static String isPcmOK(String sFile, long pos1, long pos2, double SNRthrd, int silenceHead, int silenceTail, int speechSegment, 
        double cliprate, int sampleRate, int channel) {
        // silenceHead, silenceTail and speechSegment are taken in milliseconds and divided by 1000
        // below; cliprate is a percentage and SNRthrd is compared with a value in decibels. ret is
        // reused to hold the reason returned by whichever check fails first.
        String ret = "no file";
        if (sFile==null) return "no file name";
        File pWavefd = new File(sFile);
        if (!pWavefd.exists()) {
            Log.d("xxx","isPcmOk!pWavefd.exists()");
            return ret;
        }
        ret = "Lengh incorrect";
        int nFileLength = (int)pWavefd.length();
      
        // The range ends at byte offset pos2, so the file must be at least that long.
        if (nFileLength < pos2) {
            Log.d("xxx","isPcmOk nFileLength < offsetEnd ");
            return  ret;
        }
        // Windows longer than 1800044 bytes are rejected before any buffer is allocated, which
        // bounds the size of allData.
        if ((int)(pos2 - pos1) > 1800044) {
            ret = "Too long";
            Log.d("xxx","isPcmOknFileLength > 10800044 ");
            return ret;
        }
        byte[] allData = null;
        FileInputStream pWaveInput = null;
        int filesize = (int)(pos2 - pos1);
        try {
            pWaveInput = new FileInputStream(pWavefd);
            // Positions the stream at pos1 so allData holds the bytes from pos1 up to pos2.
            pWaveInput.skip(pos1);
            allData = new byte[filesize];
            int remain = filesize;
            // A single read may return fewer bytes than asked for, so the loop keeps reading at
            // the running offset until filesize bytes are in the buffer.
            int nOffset = pWaveInput.read(allData);
            remain = remain - nOffset;
            int nRet = 0;
            while (remain > 0) {
                nRet = pWaveInput.read(allData, nOffset, remain);
                nOffset = nOffset + nRet;
                remain = remain - nRet;
            }
            pWaveInput.close();
           
        }catch (Exception e) {
             // If the stream was opened and closes cleanly, the method returns at once without
             // logging e; otherwise the cause goes to errorlog.writelog before "File error" is
             // returned.
             ret = "File error";
             if (pWaveInput != null)
             {
                try {
                        pWaveInput.close();
                        return ret;
                    } catch (IOException e2) {
                        errorlog.writelog("checkwaveisPcmOK---" + e2);
                     }
            
             }
            errorlog.writelog("checkwaveisPcmOK2---" + e);
            return  ret;
        }
        // Samples are two bytes each; 22 samples are taken off the count and the rest are decoded
        // from the start of the buffer.
        int sampleNum = filesize / 2;
        int speechLen = 0;
            speechLen = sampleNum - 22;        // drop 22 samples (44 bytes)
        short[] speechSamples = new short[speechLen + 1];
        for (int i = 0; i < speechLen; i++) {
            // Little-endian decode: bytes 0x34, 0x12 give 0x1234 (4660), and 0xFF, 0xFF give
            // 65535, which the short cast turns into -1.
            speechSamples[i] = (short)((0x00ff & allData[i + i]) + ((0x00ff & allData[i + i + 1]) << 8));
        }
        // The block loops can read one frame past the last full frame, and this extra zero keeps
        // that read inside the array.
        speechSamples[speechLen] = (short)0;

        // Samples are interleaved, so a frame holds one sample per channel; only the first channel
        // of each frame, at index frame*channel, is analysed.
        int totalFrame = speechLen / channel;
        // At 16000 Hz the hop is 160 frames.
        int hopSize = (int)(0.01 * sampleRate); // 10ms
        int nbins = (int)(totalFrame * 100.0 / hopSize)  + 10;
        double[] llvec = new double[nbins];
        for (int i = 0; i < nbins; i++) {
            llvec[i] = 0.0;
        }
        // Nsil counts full blocks and Rhop the frames left in the partial tail; 16500 frames at
        // 160 per hop give Nsil 103 and Rhop 20.
        int Nsil = (int)Math.floor(totalFrame * 1.0 / hopSize);   // number of blocks in the waveform
        int Rhop = totalFrame % hopSize;
        int max = 0; int min = 0; long tot = 0; double ave = 0.0; int ii = 0; int neg = 0; int pos = 0; int hf = 0; double cr = 0.0; double snr = 0.0; double Esig = 0.0; double Enoi = 0.0;
        int ibb = 0; int shift = 0;
        // The first pass walks blocks 0 through Nsil inclusive, so the partial tail still feeds
        // the running sum, peaks and clip counts, while only full blocks get an energy entry.
        for (int ib = 0; ib <= Nsil; ib ++ ) {
            shift = ib * hopSize;
            double ehigh = 0.0;
            // The bound tests ibb from the previous step, which is how one sample at index
            // totalFrame can be read.
            for (int i = 0; i < hopSize && ibb < totalFrame; i++) {
                ibb = shift + i;
                ++ii;
                short x = speechSamples[ibb * channel];
                ehigh = ehigh + x * x;
                tot = tot + x;
                if (x > max) max = x;
                if (x < min) min = x;
                 // hf counts consecutive samples beyond ±32256 and a clip is counted from the
                 // second one on; three such samples in a row add two clips, and any sample inside
                 // the range resets the run.
                 if (x >= 32256)     {
                    ++hf;
                    if (hf >= 2)    {
                        ++pos;
                    }
                }
                else if (x <= -32256)  {
                    ++hf;
                    if (hf >= 2)  {
                        ++neg;
                    }
                }
                else  {
                    hf = 0;
                }
            }
            // Block ib's last index is below Nsil*hopSize only for ib < Nsil, so the tail block is
            // never stored.
            if (ibb < totalFrame - Rhop) {
                llvec[ib] = ehigh / (double) hopSize;
            }
        }
        // num is 5% of the full blocks, rounded down (15 for 300 blocks); that many of the
        // quietest blocks form the noise floor.
        int num = Nsil * 5 / 100;

        if (ii == 0) { ave = 0.0; }
        else { ave = tot * 1.0 / (double)ii; }
        // cr is clips as a percentage of every sample visited in the first pass.
        cr = (pos + neg) * 100.0 / (double)ii;
        ibb = 0;
        // The second pass recomputes each block energy about the mean ave, removing any DC offset,
        // and overwrites the first-pass entries.
        for (int ib = 0; ib <= Nsil; ib ++ ) {
            shift = ib * hopSize;
            double ehigh = 0.0;
            for (int i = 0; i < hopSize && ibb < totalFrame; i++) {
                ibb = shift + i;
                short x = speechSamples[ibb * channel];
                ehigh = ehigh + ( x - ave) * (x - ave);
            }
            if (ibb < totalFrame - Rhop) {
                llvec[ib] = (ehigh) / hopSize;
            }
        }
        // Sorting the first Nsil entries ascending puts the quietest blocks first.
        Arrays.sort(llvec, 0, Nsil);    // in C Arrays.sort(llvec[0], Nsil, vector_compare);
        for (int i = 0; i < Nsil; i++) {
            Esig = Esig + llvec[i];
            if (i < num) {
                Enoi = Enoi + llvec[i];
            }
        }

        // Esig is the mean over all full blocks and Enoi the mean of the quietest num; the small
        // addend keeps the log finite on silence. Esig 1e6 and Enoi 1e4 give 20 dB.
        if (num != 0) {
            Esig = Esig / (double)Nsil;
            Enoi = Enoi / (double)num;
            Esig = Esig + 0.00000001;
            Enoi = Enoi + 0.00000001;
            snr = 10 * Math.log10(Esig / Enoi);
        }      
        // Fewer than 20 full blocks make num 0, so snr stays 0; with no full block at all, the
        // peak and clip figures are zeroed as well.
        if (num == 0)
        {  if(Nsil == 0) {
                snr = 0.0; max = 0; min = 0; cr = 0.0;
            } else {
                snr = 0.0;
            }
         } 
        // The checks run in a fixed order and return the first failure: clipping, SNR, amplitude
        // range, peak level, then the speech segment.
        if (cr > cliprate) {
            ret = "cliprate " + Double.toString(cr);
            System.out.println(ret);
            return ret;
        }
        if (snr < SNRthrd) {
            ret = "snr: " + Double.toString(snr) + " < " + SNRthrd;
            System.out.println(ret);
            return ret;
        }
        // max and min both start at 0, so this is the peak-to-peak swing counted from zero.
        if (max - min < 3000) {
            System.out.println("speech is noisy. ");
            ret = "speech is noisy.";
            return ret;
        }
        // noi is the largest absolute sample value.
        int noi = (max <= Math.abs(min)) ? Math.abs(min) : max;     // noi = max(abs(min), max)
        if (noi < 2000) {
            System.out.println("speech is silent. ");
            ret = "speech is silent.";
            return ret;
        }

        int[] segment = new int[2];
        // locate writes the speech start and end as frame indices into segment.
        locate (speechSamples, totalFrame, sampleRate, channel, segment);
        if (segment[0] >= segment[1])  {
            System.out.println("no speech .");
            ret = "no speech.";
            return ret;
        }
        // Time before the speech start, in seconds, against silenceHead in ms; equality also
        // fails.
        if (segment[0] * 1.0 / sampleRate <= silenceHead / 1000.0) {
            ret = "head silence " + Integer.toString(segment[0]) + " is less than " + Double.toString(silenceHead / 1000.0);
            System.out.println(ret);
            return ret;
        }
        // Time after the speech end to the last frame, against silenceTail.
        if ((totalFrame - segment[1]) * 1.0 / sampleRate <= silenceTail / 1000.0) {
            ret = "tail silence is less than " + Double.toString(silenceTail / 1000.0);
            System.out.println(ret);
            return ret;
        }
        // Duration of the located speech, which must exceed speechSegment.
        if ((segment[1] - segment[0]) * 1.0 / sampleRate <= speechSegment / 1000.0) {
            ret = "speech segment is less than " + Double.toString(speechSegment / 1000.0);
            System.out.println(ret);
            return ret;
        }

        ret ="OK";
        return ret;
    }

   /** Function:
     *    read&check wave file
     * Parameters:
     *    wavefile [IN]: The wav file name as referenced.
     *    silenceHead [IN]: head silence length in seconds
     *    silenceTail [IN]: tail silence length in seconds
     *    speechSegment [IN]: speech segment last length in seconds
     * Returns:
     *    true: ok
     *    false: fail
     */

   public static boolean isWaveformOK(String wavefile,double SNRthrd, double silenceHead, double silenceTail, double speechSegment, double cliprate) {
        // Unlike isPcmOK, the silence and segment limits are in seconds, sample rate and channel
        // count come from the header, and only pass or fail is reported.
        boolean ret = false;
        if (wavefile==null) return ret;
        File pWavefd = new File(wavefile);

        if (!pWavefd.exists()) {
            return ret;

       }

        int nFileLength = (int)pWavefd.length();
        // A file no longer than the 44-byte header holds no samples and fails.
        if (nFileLength <= 44) {
            return ret;
        }

        // Files over 10800044 bytes are accepted without any analysis.
        if (nFileLength > 10800044) {
            return true;
        }

        byte[] allData = null;
        int m_Channel = 0, m_SampleRate = 0;
        int nRet = 0;
        FileInputStream pWaveInput = null;
        try {
            pWaveInput = new FileInputStream(pWavefd);
            byte[] tmpWave = new byte[44];    // Header Info
            // Reads exactly the 44-byte header; a short read fails.
            nRet = pWaveInput.read(tmpWave, 0, 44);
            if (nRet != 44) {
                pWaveInput.close();
                return  ret;
            }
            // The header must begin with the RIFF magic.
            if (tmpWave[0] != (byte)'R' || tmpWave[1] != (byte)'I' || tmpWave[2] != (byte)'F' || tmpWave[3] != (byte)'F') {
                pWaveInput.close();
                return  ret;
            }
            // Per the WAV layout, the sample rate is the little-endian 32-bit field at bytes 24-27
            // and the channel count the 16-bit field at bytes 22-23.
            m_SampleRate = (0x00ff & tmpWave[24]) + ((0x00ff & tmpWave[25]) << 8) + ((0x00ff & tmpWave[26]) << 16) + ((0x00ff & tmpWave[27]) << 24);
            m_Channel = (0x00ff & tmpWave[22]) + ((0x00ff & tmpWave[23]) << 8);

            // Bits per sample, at bytes 34-35, must be exactly 16.
            if (tmpWave[34] != 16 || tmpWave[35] != 0) {
                pWaveInput.close();
                return  ret;
            }
            // Everything after the header is read with the same partial-read loop as in isPcmOK.
            int filesize = nFileLength - 44;
            allData = new byte[filesize];
            int remain = filesize;
            int nOffset = pWaveInput.read(allData);
            remain = remain - nOffset;
            nRet = 0;
            while (remain > 0) {
                nRet = pWaveInput.read(allData, nOffset, remain);
                nOffset = nOffset + nRet;
                remain = remain - nRet;
            }
            pWaveInput.close();
        }
        catch (Exception e) {
            // On failure the stream is closed and false is returned; only a failed close is
            // logged.
            if (pWaveInput != null)  {
                try {
                    pWaveInput.close();
                } catch (IOException e2) {
                    errorlog.writelog("checkwaveisWaveformOK---" + e);
                }
            }
            return  ret;
        }

        // sampleNum still counts the header, so dropping 22 samples leaves the samples held in
        // allData: a 32044-byte file gives 16000.
        int sampleNum = nFileLength / 2;
        int speechLen = 0;
        speechLen = sampleNum - 22;        // drop 22 samples (44 bytes, the header size)
        short[] speechSamples = new short[speechLen + 1];
        for (int i = 0; i < speechLen; i++) {
            speechSamples[i] = (short)((0x00ff & allData[i + i]) + ((0x00ff & allData[i + i + 1]) << 8));
        }
        speechSamples[speechLen] = (short)0;
        int sampleRate = m_SampleRate;
        // totalFrame is the per-channel frame count, using the channel count straight from the
        // header.
        int totalFrame = speechLen / m_Channel;
        int hopSize = (int)(0.01 * sampleRate); // 10ms
        int nbins = (int)(totalFrame * 100.0 / hopSize)  + 10;
        double[] llvec = new double[nbins];
        for (int i = 0; i < nbins; i++) {
            llvec[i] = 0.0;
        }
        // From here on, the block energy, clip rate and SNR steps match isPcmOK.
        int Nsil = (int)Math.floor(totalFrame * 1.0 / hopSize);   // number of blocks in the waveform
        int Rhop = totalFrame % hopSize;
        int max = 0; int min = 0; long tot = 0; double ave = 0.0; int ii = 0; int neg = 0; int pos = 0; int hf = 0; double cr = 0.0; double snr = 0.0; double Esig = 0.0; double Enoi = 0.0;
        int ibb = 0; int shift = 0;
        for (int ib = 0; ib <= Nsil; ib ++ ) {
            shift = ib * hopSize;
            double ehigh = 0.0;
            for (int i = 0; i < hopSize && ibb < totalFrame; i++) {
                ibb = shift + i;
                ++ii;
                short x = speechSamples[ibb * m_Channel];
                ehigh = ehigh + x * x;
                tot = tot + x;
                if (x > max) max = x;
                if (x < min) min = x;
               
                if (x >= 32256)     {
                    ++hf;
                    if (hf >= 2)    {
                        ++pos;
                    }
                }
                else if (x <= -32256)  {
                    ++hf;
                    if (hf >= 2)  {
                        ++neg;
                    }
                }
                else  {
                    hf = 0;
                }
            }
            if (ibb < totalFrame - Rhop) {
                llvec[ib] = ehigh / (double) hopSize;
            }
        }
        int num = Nsil * 5 / 100;

        if (ii == 0) { ave = 0.0; }
        else { ave = tot * 1.0 / (double)ii; }
        cr = (pos + neg) * 100.0 / (double)ii;

        ibb = 0;
        for (int ib = 0; ib <= Nsil; ib ++ ) {
            shift = ib * hopSize;
            double ehigh = 0.0;
            for (int i = 0; i < hopSize && ibb < totalFrame; i++) {
                ibb = shift + i;
                short x = speechSamples[ibb * m_Channel];
                ehigh = ehigh + ( x - ave) * (x - ave);
            }
            if (ibb < totalFrame - Rhop) {
                llvec[ib] = (ehigh) / hopSize;
            }
         }
        Arrays.sort(llvec, 0, Nsil);    // in C Arrays.sort(llvec[0], Nsil, vector_compare);

        for (int i = 0; i < Nsil; i++) {
            Esig = Esig + llvec[i];
            if (i < num) {
                Enoi = Enoi + llvec[i];
            }
        }

        if (num != 0)
        {
            Esig = Esig / (double)Nsil;
            Enoi = Enoi / (double)num;
            Esig = Esig + 0.00000001;
            Enoi = Enoi + 0.00000001;
            snr = 10 * Math.log10(Esig / Enoi);
        }
                
		if (num == 0)
        {  if (Nsil == 0)  {
                snr = 0.0;
                max = 0; min = 0;
                cr = 0.0;
            }
            else  {
                snr = 0.0;
            }
        }
        if (cr > cliprate) {
            return false;
        }
        if (snr < SNRthrd) {
            return false;
        }
        if (max - min < 3000) {
            return false;
        }
        int noi = (max <= Math.abs(min)) ? Math.abs(min) : max;    // noi = max(abs(min), max)

        if (noi < 2000) {
            return false;
        }

        int[] segment = new int[2];
        locate (speechSamples, totalFrame, sampleRate, m_Channel, segment);

        if (segment[0] >= segment[1])  {
            return false;
        }

        // The limits are already in seconds here, so no conversion is applied.
        if (segment[0] * 1.0 / sampleRate <= silenceHead) {
            return false;
        }

        if ((totalFrame - segment[1]) * 1.0 / sampleRate <= silenceTail) {
            return false;
        }

        if ((segment[1] - segment[0]) * 1.0 / sampleRate <= speechSegment) {
            return false;
        }

        return true;
    }

    // locate the three segments in a wave form,
    // silence segment + speech segment + silence segment
    // output the head and tail positions of the speech segment
    // short[] wave: the input waveform
    // int nSize: waveform legth
    // int nRate: wave sample rate
    // int[] speechPos: output position, a length of two integer array, the head and tail position of the speech segment

    public static void locate ( short[] wave, int nSize, int nRate, int nChannel, int[] speechPos ) {
        // An empty waveform gives start 0 and end 0, which both callers treat as no speech.
        if (nSize <= 0) {
            speechPos[0] = 0;
            speechPos[1] = 0;
            return;
        }
        // check the length of the waveform
        //      if it's less than 0.11s, just return the 1/3 position
        int nStep = nRate / 100;     // one wave windows length
        // nWind is half the 10 ms step, rounded down; at 16000 Hz nStep is 160 and nWind 80.
        int nWind = 0;
        if (nStep % 2 == 0) {
            nWind = nStep / 2;
        } else {
            nWind = (nStep - 1) / 2;
        }
        // Below 11 steps (1760 frames at 16000 Hz) no scan is made and the middle third is
        // returned.
        if (nSize < nStep + nStep * 10) {   // 0.01 + 0.1
            speechPos[0] = nSize / 3;
            speechPos[1] = nSize / 3 * 2;
            return;
        }

        // Window centres sit at 0, nStep, 2*nStep and so on. For 16000 frames, (16000-80)/160 is
        // 99 with a remainder, so 101 windows are made.
        int nNumVec = (nSize - nWind) / nStep;
        if ((nSize - nWind) % nStep == 0) {
            nNumVec++;
        } else {
            nNumVec = nNumVec + 2;
        }
        int[] vec = new int[nNumVec];

        // calculate the energy of fixed length segments based on default
        for (int i = 0; i < nNumVec; i++) {
            int nPos = i * nStep;
            // Each window spans nPos-nWind to nPos+nWind; getEnergy clamps ends that fall outside
            // the waveform.
            vec[i] = getEnergy(wave, nSize, nPos - nWind, nPos + nWind, nChannel);
        }

        // take the ten segments from the first non-zero one as noise
        // calculate the depth(max - min) of the noise segments
        // search for the speech section according to this depth
        int nPos = 0; int nSIL = 10;
        // Leading all-zero windows are skipped, so the noise reference starts at the first window
        // with any energy.
        while(nPos < nNumVec)     {
            if (vec[nPos] > 0) {
                break;
            }
            else  {
                nPos++;
            }
        }
        if (nPos >= nNumVec) {
            nPos = 0;      // no non-zero segment, start from the beginning
        }
        // Ten noise windows must exist from nPos onward; otherwise the middle third is returned.
        if (nSIL + nPos   >=  nNumVec) {
            speechPos[0] = nSize / 3;
            speechPos[1] = nSize / 3 * 2;
            return;
        }
        int nVecMAX = vec[nPos]; int nVecMin = vec[nPos] ;
        for (int k = nPos + 1; k < nPos + nSIL; k++) {
            if (vec[k] > nVecMAX) nVecMAX = vec[k];
            if (vec[k] < nVecMin) nVecMin = vec[k];
        }

        // dThred sits 3% of the noise spread above its minimum, capped at four times the minimum.
        // With min 100 and max 1100 it is 130, and dThred1 is 1170.
        int dThred = (nVecMAX - nVecMin) * 3 / 100 + nVecMin;
        if (dThred > nVecMin * 4)    {
            dThred = nVecMin * 4;
        }
        // These defaults remain if a scan finds no qualifying run.
        int nBeginEffect = nPos;
        int dThred1 = dThred * 9;
        int nEndEffect = nNumVec - 1;

        // scan forward for the beginning of the speech
        int i = nPos;
        // The scan looks for a run at or above dThred. A run that drops back below dThred before
        // reaching dThred1 counts as a burst, and the search resumes after it. Otherwise the start
        // becomes the first window in the run that reaches dThred1.
        while(i < nNumVec - 1)  {
            while (i < nNumVec - 1) {
                if (vec[i] >= dThred)  {
                    break;
                }
                else {
                    i++;
                }
            }
            if (i >= nNumVec - 1 ) break;
            int nEnd = i;
            boolean bOK = false;

            while (i < nNumVec - 1) {
                if (vec[i] < dThred) {
                    i++;
                    bOK = true;
                    break;
                }
                else if (vec[i] >= dThred1)     {
                    nBeginEffect = i;
                    break;
                }
                else  {
                    i++;
                }
            }
            if (bOK) continue;
            // If the run's first window already reaches dThred1, the start moves one window
            // earlier.
            if (i < nNumVec && i == nEnd) nBeginEffect--;
            break;
        }

        // scan backward for the end of the speech
        i = nNumVec - 1;
        // Mirrors the forward scan from the last window; it sets nEndEffect and moves it one
        // window later in the same case.
        while (i > 0) {
            while (i > 0) {
                if (vec[i] >= dThred) break;
                i--;
            }
            if (i <= 0) break;
            int nEnd = i;
            boolean bOK = false;
            while (i > 0) {
                if (vec[i] < dThred)  {
                    bOK = true;
                    i--;
                    break;
                }
                else if (vec[i] >= dThred1) {
                    nEndEffect = i;
                    break;
                }
                else {
                    i--;
                }
            }
            if (bOK) continue;
            if (i > 0 && i == nEnd) nEndEffect++;
            break;
        }

        // An end at or beyond either outer window becomes nNumVec-2, and a start at or beyond
        // either outer window becomes 1.
        if (nEndEffect >= nNumVec - 1 || nEndEffect <= 1) {
            nEndEffect = nNumVec - 2;
        }
        if(nBeginEffect <= 1 || nBeginEffect >= nNumVec - 1) {
            nBeginEffect = 1;
        }

        // Window indices become frame positions: window 25 at 160 frames per step is frame 4000.
        // Results past the waveform fall back to a quarter of its length, or to the last frame.
        int ResultBegin = nBeginEffect * nStep;
        if (ResultBegin >= nSize)   {
            ResultBegin = nSize / 4;
        }
        int ResultEnd = nEndEffect * nStep;
        if (ResultEnd >= nSize) {
            ResultEnd = nSize - 1;
        }
        speechPos[0] = ResultBegin;
        speechPos[1] = ResultEnd;
    }

    /**
     * get energy of a fixed length frame
     */
    public static int getEnergy(short[] wave, int nSize, int nPos1, int nPos2, int nChannel) {
        // Returns the root-mean-square of the first channel over frames nPos1 to nPos2-1 after
        // clamping, truncated to int; an empty or reversed span gives 0.
        if (nPos1 >= nPos2) return 0;
        double dEnergy = 0.0;
        // The divisor uses the span before clamping, plus one. A window from -80 to 80 divides by
        // 161 but sums only frames 0 to 79.
        double dSampLen = 1.0 / (nPos2 - nPos1 + 1);
        if (nPos1 < 0) nPos1 = 0;
        if (nPos2 >= nSize) nPos2 = nSize - 1;
        for (int i = nPos1; i <= nPos2 - 1; i++) {
            short x = wave[i * nChannel];
            // x * x is an int product of at most 1073741824 (for -32768), so it fits before being
            // scaled.
            dEnergy += x * x * dSampLen;
        }
        dEnergy = Math.sqrt(dEnergy);
        return (int)dEnergy;
    }
}
