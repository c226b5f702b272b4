/*
 * Checks a recorded 16-bit PCM audio file against quality thresholds and returns "OK" or a message
 * looked up in StaticConfig.langMap. check reads the samples through getShortList and readWavBuf,
 * finds the speech span with PersionSilenceDetection (built on getZeroPointArray), then runs the
 * enabled checks in turn: checkNewSnr, SilenceDetection, a minimum duration and the MnoiseCheckPer
 * window scan. It stops at the first failure. isPcmOK is a separate path that streams a byte range
 * of a file in 10 ms frames, in two passes, and feeds per-frame energies to locate and to a
 * percentile SNR. leapDetect band-pass filters a sample list with a Kaiser-window FIR and reports
 * the times of isolated impulse peaks.
 */
package com.calnotix.audiorecord;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members, so no instance is needed; the methods share no mutable state and read
 * thresholds from StaticConfig.
 */
class checkWave3 {


    /**
     * Single-precision pi, used for the sinc and cosine terms of the Kaiser filter design.
     */
    private static final float PI = (float) 3.14159265;
    private static final int posThres = 600;

    /**
     * Runs the checks in a fixed order (empty input, SNR, lead and tail pauses, speech duration,
     * window noise) and returns the first failing message, or "OK". headIn, tailIn and timeIn are
     * in milliseconds, because the times in seconds are multiplied by 1000 before being compared.
     * The final noise scan depends only on StaticConfig.sprayMicOnKey being above zero, not on
     * noiseCheck.
     */
    public static String check(String filepath,double snrIn,int headIn,int tailIn,int timeIn,double percentIn,int sample_rateIn,int num_channelsIn,int noiseCheck,int pauseCheck,int snrCheck) {

        //        如果是不做信号检测，直接返回OK
        if(noiseCheck == 0 && pauseCheck == 0 && snrCheck==0){
            return "OK";
        }

        // An unreadable file, or one with nothing after the 44-byte header, gives an empty list
        // and returns the a433 message.
        ArrayList<Short> shortString = new ArrayList<>(checkWave3.getShortList(filepath));

        if(shortString.size() <=0){
            return StaticConfig.langMap.get("a433");
        }

        // 去掉首尾静音后的有效语音段
        String[] siltxt = checkWave3.PersionSilenceDetection(shortString,sample_rateIn);
        // siltxt holds head and tail silence in seconds, then two sample indices. With a head of
        // 0.5 s at 16000 Hz, the trimmed span starts at sample 8000.
        float headTime = Float.parseFloat(siltxt[0]);
        float tailTime = Float.parseFloat(siltxt[1]);
        // The tail silence is converted to a sample count and taken off the end, so the loop below
        // copies only the span between the two silences.
        int tail = (int) (tailTime*sample_rateIn);
        int end = shortString.size() - tail;
        ArrayList<Short> waveFormZeroPointTmp = new ArrayList<Short>();
        for (int i=(int) (headTime*sample_rateIn);i<end;i++){
            // Only the size of this list is read later, as the length of the trimmed speech.
            waveFormZeroPointTmp.add((short) Math.abs(shortString.get(i)));
        }
        // If the head and tail silences overlap or meet, nothing remains and the result is the
        // same as for a file that is too short.
        if(waveFormZeroPointTmp.size() <=0){
            return StaticConfig.langMap.get("a433");
        }

        if (snrCheck == 1){
            // The SNR check reuses the silence boundaries computed above. Its detail string,
            // "noise_snr" or "noise_code", is appended after "---" so the caller can see the
            // measured values.
            String[] statxt = checkWave3.checkNewSnr(shortString,siltxt,snrIn,sample_rateIn);
            if (statxt[0].equals("0")  ){
                return StaticConfig.langMap.get("a434") + "---" + statxt[1];
            }
        }


        if (pauseCheck == 1) {
            //        如果录音开头的静音时间少于规定时间，将本次录音视为无效
            String[] txt = checkWave3.SilenceDetection(shortString,sample_rateIn);
            float headTime1 = Float.parseFloat(txt[0]);
            float tailTime1 = Float.parseFloat(txt[1]);
            Log.d("headTime:", "headTime:" + headTime1);
            Log.d("tailTime:", "tailTime:" + tailTime1);
            // Example: headTime1 of 0.25 s gives 250 ms, which fails when headIn is 300.
            if ((headTime1 * 1000) < headIn) {
                return StaticConfig.langMap.get("a435");
            }

//        如果最后录音时间小于规定时间，将本次录音视为无效。
            if ((tailTime1 * 1000) < tailIn) {
                return StaticConfig.langMap.get("a436");
            }
        }

        // Duration in ms is samples / rate * 1000. For example, 24000 trimmed samples at 16000 Hz
        // give 1500 ms, which is compared with timeIn.
        if (waveFormZeroPointTmp.size() * 1.0f / sample_rateIn * 1000 < timeIn) {
            return StaticConfig.langMap.get("a433");
        }
//        mean hit noise

        if (Float.parseFloat(StaticConfig.sprayMicOnKey) > 0) {
            // The sample rate goes in as the second argument, which that method names sampleRate
            // and uses as samples per second.
            if (!checkWave3.MnoiseCheckPer(shortString,sample_rateIn)) {
                return StaticConfig.langMap.get("a437");
            }
        }

        return "OK";
    }

    /**
     * Evaluates the modified Bessel function I0 with the usual two-branch polynomial
     * approximation: a series in (x/3.75)^2 below 3.75, and an asymptotic exp(x)/sqrt(x) form
     * above it. The small branch uses x rather than xa, which is harmless because only even powers
     * of z occur.
     */
    private static float bessi0(float x) {
        float y;
        float xa = Math.abs(x);
        float z;
        if (xa < 3.75) {
            z = x / (float) 3.75;
            y = 1.0f + z * z * (3.5156229f + z * z * (3.0899425f + z * z * (1.2067492f + z * z * (0.2659732f + z * z * (0.0360768f + z * z * 0.0045813f)))));
        } else {
            z = (float) (3.75 / xa);
            y = (float) (Math.exp(xa) / Math.sqrt(xa)) * (0.3989423f + z * (0.001328592f + z * (0.000225319f + z * (-0.000157565f + z * (0.000916281f + z * (-0.002057706f + z * (0.002635537f + z * (-0.001647633f + z * 0.000392377f))))))));
        }
        return y;
    }

    /**
     * Turns the ripple and the normalised transition width into Kaiser beta and an even tap count,
     * returned through the one-element arrays. Example: a ripple of 0.01 gives 40 dB, so beta =
     * 0.5842*19^0.4 + 0.07889*19, about 3.40. The tap count is 32.05/14.36/(1000/44100), about
     * 98.43; it truncates to 98, becomes 99 because the fraction is below 0.5, and is then made
     * even as 100.
     */
    private static void kaiserPara(float ripple, float width, int[] tapPtr, float[] betaPtr) {
        float findtaps;
        float dev = -20 * (float) Math.log10(ripple);
        if (dev <= 21) {
            betaPtr[0] = 0;
        } else if (dev <= 50) {
            betaPtr[0] = 0.5842f * (float) Math.pow((dev - 21), 0.4f) + 0.07889f * (dev - 21);
        } else {
            betaPtr[0] = 0.1102f * (dev - 8.7f);
        }
        findtaps = (dev - (float) 7.95) / 14.36f;
        findtaps = findtaps / width;
        tapPtr[0] = (int) findtaps;
        if (findtaps - tapPtr[0] < 0.5) {
            tapPtr[0] += 1;
        } else {
            tapPtr[0] += 2;
        }
        // An even order puts the filter centre on the integer index taps/2, which kaiserLowPass
        // and the convolution in leapDetect rely on.
        if (tapPtr[0] % 2 != 0) {
            tapPtr[0] += 1;
        }
    }

    /**
     * h must hold taps+1 entries. The first loop writes the Kaiser window, with x running from -1
     * to 1 across the taps. The second loop multiplies each entry by the ideal low-pass impulse
     * sin(PI*Fs*m)/(PI*m), centred at taps/2.
     */
    private static void kaiserLowPass(float[] h, int taps, float alpha, float Fs) {
        int n;
        for (n = 0; n <= taps; n++) {
            float x = (2 * ((float) n) / taps) - 1;
            float bsi = (float) (bessi0(alpha * (float) Math.sqrt(1 - x * x)) / bessi0(alpha));
            h[n] = bsi;
        }
        for (n = 0; n <= taps; n++) {
            int m = n - taps / 2;
            if (m != 0) {
                h[n] = (h[n] * ((float) Math.sin(PI * Fs * m) / (PI * m)));
            } else {
                // At the centre, m is 0 and sin(PI*Fs*m)/(PI*m) tends to Fs, so that limit is used
                // to avoid dividing by zero.
                h[n] = (h[n] * Fs);
            }
        }
    }

    /**
     * Builds the low-pass prototype and then multiplies it by 2*cos(PI*f0*m), which shifts the
     * passband to centre on f0 in the same normalised units as Fs.
     */
    private static void kaiserBandPass(float[] h, int taps, float alpha, float f0, float Fs) {
        kaiserLowPass(h, taps, alpha, Fs);
        for (int n = 0; n <= taps; n++) {
            int m = n - taps / 2;
            h[n] = (h[n] * ((float) Math.cos(m * f0 * PI) * 2.0f));
        }
    }

    /**
     * Returns the times, in seconds, of sharp impulses that stand more than 20 standard deviations
     * above the band-passed signal. The rate is fixed at 44100 Hz, so input recorded at another
     * rate gives scaled times. An empty list leaves every loop idle and returns an empty list.
     */
    public static List<Float> leapDetect(ArrayList<Short> waveScaleList) {

        /* 1.Wave Parameter Check */
        int[] tapPtr = {0};
        float[] betaPtr = {0};
        float samplingrate = 44100;                             //如果录制使用的采样频率与之不同,则应该做相应调整
        float ithres = 20;                                         //20倍均方差作阈值
        float vthres = 0.002f;                                     //0.002幅度值须大于开发商提供的插损后人耳听不到最小声级.
        long maxHitTime = 0;
        float maxHitSoundPres = 0;
        int ihitLogCnt = 0;
        int iOneNoteCnt = 600;                                     //同一次敲击内两个峰值的最大间隔(采样点)

        // Drives every loop below; each loop casts the long index back to int for array access.
        long nFileLength = waveScaleList.size();

        float[] fpFileBuf = new float[(int) nFileLength];         //开个buf把数据放进去,防止多次fseek

        for (long ll = 0; ll < nFileLength; ll++)                 //32768最大16bit带符号数绝对值,归一化到浮点数
            fpFileBuf[(int) ll] = (waveScaleList.get((int) ll)) / (float) 32768.0;


        /* 2.采用kaiser窗函数带通滤波器 */
        kaiserPara((float) 0.01, (float) (1000 / samplingrate), tapPtr, betaPtr);

        // With the parameters above, tapPtr[0] is 100, so this holds 101 coefficients.
        float[] coefs = new float[tapPtr[0] + 1];

        /* 参数中的频率都是相对samplingrate的归一化频率 */
        kaiserBandPass(coefs, tapPtr[0], betaPtr[0], (float) (40050.0 / samplingrate), (float) (4050.0 / samplingrate));

        // 对读入的数据做kaiser窗函数滤波
        float[] filtedData = new float[(int) nFileLength];
//              卷积处理, 滤波器中心对齐当前采样点
        int halfTaps = tapPtr[0] / 2;
        for (long nSampleIndex = 0; nSampleIndex < nFileLength; nSampleIndex++) {
            for (int taps = 0; taps <= tapPtr[0]; taps++) {
                // Centred convolution: output n reads input halfTaps + n - taps, and indices
                // outside the input count as zero. For n = 0 and halfTaps = 50, taps 0..50 read
                // inputs 50 down to 0.
                long srcIndex = halfTaps + nSampleIndex - taps;
                if (srcIndex >= 0 && srcIndex < nFileLength) {
                    filtedData[(int) nSampleIndex] += fpFileBuf[(int) srcIndex] * coefs[taps];
                }
            }
        }

        /* 3. Detection*/

        // 3.1.求数据的均值
        float soundpressure = 0;
        for (long x = 0; x < nFileLength; x++)
            soundpressure = soundpressure + filtedData[(int) x];
        soundpressure /= nFileLength;

        // 3.2.求方差
        float vari = 0;
        for (long x = 0; x < nFileLength; x++)
            vari += (filtedData[(int) x] - soundpressure) * (filtedData[(int) x] - soundpressure);

        // After the square root, vari holds the standard deviation of the filtered signal, not the
        // variance.
        vari = (float) Math.sqrt(vari / nFileLength);

        // 3.3.归一化特征值
        float[] filtedDataEigen = new float[(int) nFileLength];
        for (long x = 0; x < nFileLength; x++) {
            // Each point becomes a z-score. It survives only if it exceeds ithres deviations and
            // its absolute deviation, vari*z, exceeds vthres; every other point, including
            // negative swings, is set to 0.
            filtedDataEigen[(int) x] = (filtedData[(int) x] - soundpressure) / vari;

            //离麦标记, 低于0.002亦即65颗粒噪点时当作不是离麦.
            if (!(filtedDataEigen[(int) x] > ithres && vari * filtedDataEigen[(int) x] > vthres))
                filtedDataEigen[(int) x] = 0;

        }

        // 3.4.取峰值
        for (long x = 0; x < nFileLength; x++)
            if (filtedDataEigen[(int) x] > 0) {
                // The first surviving point starts the first hit and becomes the reference peak.
                if (ihitLogCnt == 0) {
                    ihitLogCnt = 1;
                    maxHitSoundPres = filtedDataEigen[(int) x];
                    maxHitTime = x;
                    continue;
                }

                // A point more than iOneNoteCnt samples (about 13.6 ms at 44100 Hz) after the
                // current reference starts a new hit. Within that gap only the larger peak is
                // kept. Example: peaks at 1000 (z 25) and 1300 (z 30) are 300 samples apart, so
                // 1000 is cleared and 1300 becomes the reference.
                if (x - maxHitTime > iOneNoteCnt)      //新的一次敲击
                {
                    maxHitSoundPres = filtedDataEigen[(int) x];
                    maxHitTime = x;
                } else if (filtedDataEigen[(int) x] < maxHitSoundPres)    //当前峰值比上个小
                    filtedDataEigen[(int) x] = 0;                        //当前点去掉
                else {
                    // On a tie the earlier point is cleared, because the comparison above is
                    // strict.
                    filtedDataEigen[(int) maxHitTime] = 0;                //上一个点去掉..
                    maxHitSoundPres = filtedDataEigen[(int) x];
                    maxHitTime = x;
                }
            }

        // 收集离麦点的时间(秒)
        List<Float> leapList = new ArrayList<Float>();
        for (long gmk = 0; gmk < nFileLength; gmk++) {
            if (filtedDataEigen[(int) gmk] > 0) {
                // Example: index 44100 becomes 1.0 s.
                float localFloat = gmk / samplingrate;
                leapList.add(localFloat);
            }
        }

        return leapList;
    }

    /**
     * Slides a 10 ms window in 5 ms steps and returns false at the first window whose |signed sum|
     * / indexlong^2 reaches the sprayMicOnKey threshold, logging [1, start time in seconds,
     * value]. If no window reaches it, it returns true and logs [0, 0.0, 0.0]. A sampleRate below
     * 200 makes indexStep zero, and the division in port then throws ArithmeticException.
     */
    public static boolean MnoiseCheckPer(ArrayList<Short> shortString,int sampleRate){

        int indexlong = (int)(0.010 *sampleRate);
        int indexStep = (int)(0.005 *sampleRate);
        // Number of whole windows. At 16000 Hz with 16000 samples: (16000-160+80)/80 = 199
        // windows, and the last one starts at 15840 and ends at sample 15999. Inputs shorter than
        // 160 samples give zero or fewer windows and pass.
        int port =  (shortString.size() - indexlong +indexStep) / indexStep;
        for(int i=0;i<port;i++){
            double sumpcm = 0.0d;
            for(int j=0;j<indexlong;j++) {
                sumpcm += shortString.get(i * indexStep + j);
            }
            // Because the sum is signed, this measures a sustained offset of the window rather
            // than its loudness; dividing twice by indexlong scales the mean down once more.
            double finpcm = Math.abs((sumpcm /indexlong) /indexlong );
            if (finpcm >= Float.parseFloat(StaticConfig.sprayMicOnKey)){
                List<Object> resultList = new ArrayList<>();
                resultList.add(1);
                resultList.add((double) i * indexStep * 1.0 / sampleRate);
                resultList.add(finpcm);
                Log.d("sprayMic", "sprayMic---"+resultList);
                return false;
            }
        }

        List<Object> resultList = new ArrayList<>();
        resultList.add(0);
        resultList.add(0.0);
        resultList.add(0.0);
        Log.d("sprayMic", "sprayMic---"+resultList);
        return true;

    }

    /**
     * Returns the bytes after a fixed 44-byte header, or null when the file is shorter than the
     * header, larger than an int array can hold, or cannot be fully read.
     */
    private static byte[] readWavBuf(String filename) {
        byte[] buffer = null;
        try {
            File file = new File(filename);
            // Assumes a fixed 44-byte header: the buffer holds everything after it, so a file
            // shorter than 44 bytes is treated as unreadable.
            long dataLength = file.length() - 44;
            if(dataLength < 0){
                return null;
            }
            if(dataLength > Integer.MAX_VALUE){
                System.out.println("file too big...");
                return null;
            }
            FileInputStream input = new FileInputStream(file);
            buffer = new byte[(int) dataLength];

            int offset = 0;
            int numRead = 0;
            // Skipping 40 bytes and then reading 4 more positions the stream at byte 44, where the
            // buffer fill starts.
            input.skip(40);
            byte[] buf = new byte[4];
            input.read(buf, 0, 4);
            // read may return fewer bytes than asked, so the loop keeps appending until the buffer
            // is full or read returns -1 at end of stream.
            while (offset < buffer.length
                    && (numRead = input.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset != buffer.length) {
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
            input.close();

        } catch (IOException e) {
            return null;
        }
        return buffer;
    }

    /**
     * Decodes the buffer as little-endian signed 16-bit words, one list entry per word, so
     * interleaved channels are not separated. A trailing odd byte is dropped, and an unreadable
     * file gives an empty list.
     */
    public static ArrayList<Short> getShortList(String filePath){
        int size =0;
        byte[] dataArr = readWavBuf(filePath);
        if(dataArr == null){
            return new ArrayList<Short>();
        }
        size = dataArr.length;
        ArrayList<Short> shortList = new ArrayList<>();

        // 小端16位采样
        for(int i=0; i<size/2; i++){
            int v0 = dataArr[2 * (i)] & 0xFF;
            // Casting the high byte to short keeps its sign. Bytes 0xFF, 0xFF give 255 + (-1 << 8)
            // = -1, and bytes 0x34, 0x12 give 0x1234 = 4660.
            int v1 = (short) dataArr[2 * (i) + 1];
            short val = (short) (v0 + (v1 << 8));
            shortList.add(val);
        }
        return shortList;
    }

    /**
     * Returns {start of the first 10 ms window that contains a nonzero sample, end of the last
     * such window counted from the back, samples divided by the maximum}. The two indices are
     * boxed Integers and the third element is an ArrayList<Double>; callers cast them back in that
     * order. If no window qualifies, the first index stays 0 and the second stays the list length.
     */
    public static Object[] getZeroPointArray(ArrayList<Short> waveFormValueTmp,int sampleRate){

        int noneZero = 0;
        int allZero = 0;
        ArrayList<Double> waveFormZeroPoint = new ArrayList<Double>();
        int waveTimeLong = waveFormValueTmp.size();
        // Window length in samples; a sampleRate of 16000 gives 160.
        int timeLong = (int) (0.010 * sampleRate);        // 10ms

        if (waveTimeLong <= 0) {
            return new Object[]{noneZero,allZero,waveFormZeroPoint};
        }

        // 获取波形最大值，并归一化
        int maxNum = Collections.max(waveFormValueTmp);

//        归一化所有点
        for (int i = 0; i < waveTimeLong; i++) {
            // The divisor is the largest signed value, not the largest magnitude, so negative
            // samples become negative ratios.
            waveFormZeroPoint.add(1.0*Integer.valueOf(waveFormValueTmp.get(i))/maxNum);
        }

        // 从头开始按10ms窗口查找第一个含非零点的窗口
        for (int i = timeLong;i<waveTimeLong;i = i + timeLong){
            int start = i-timeLong;
            int end   = i;
            List<Double> subWaveToll = waveFormZeroPoint.subList(start, end);

            boolean isNoze;
            // Below API level N no window is tested, so the first index stays 0 and, in the loop
            // below, the second stays the full length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isNoze = subWaveToll.stream().anyMatch(v -> v!=0) ;
            }else{
                isNoze = false;
            }
            if (isNoze){
                noneZero = start ;
                break;
            }
        }
        // 从末尾开始按10ms窗口查找最后一个含非零点的窗口, 找不到时为总长度
        allZero = waveTimeLong;
        // Windows end at i and step back by timeLong, and the start is clipped at 0. For a length
        // of 1000 and a timeLong of 160, the windows are [840,1000), [680,840) and so on, down to
        // [0,40).
        for (int i = waveTimeLong;i > 0;i=i-timeLong){
            int start = Math.max(0,i - timeLong);
            int end   = Math.min(i,waveFormZeroPoint.size());
            List<Double> subWaveToll = waveFormZeroPoint.subList(start, end);
            boolean isNoze;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isNoze = subWaveToll.stream().anyMatch(v -> v!=0) ;
            }else{
                isNoze= false;
            }
            if (isNoze){
                allZero = i;
                break;
            }
        }
        return new Object[]{noneZero,allZero,waveFormZeroPoint};
    }

    /**
     * Returns four strings: head silence in seconds, tail silence in seconds, and the two indices
     * from getZeroPointArray, written as doubles such as "160.0". An 80 ms window moves in 10 ms
     * steps. A boundary lies at the centre of the first window, from either end, in which enough
     * samples are loud. A side with no qualifying window reports 0.
     */
    public static String[] PersionSilenceDetection(ArrayList<Short> waveFormValueTmp,int sampleRate){

        int waveTimeLong = waveFormValueTmp.size();
        double[] txt = new double[]{0,0,0,0};
        int timeLong = (int) (0.080 * sampleRate);        //时间长度 80ms
        int timeStep = (int) (0.010 * sampleRate);        //移动步长 10ms

        if (waveTimeLong <= 0) {
            return new String[]{String.valueOf(txt[0]), String.valueOf(txt[1]) ,String.valueOf(txt[2]) ,String.valueOf(txt[3])};
        }

        Object[]  result = checkWave3.getZeroPointArray(waveFormValueTmp,sampleRate);
        int  noneZero = (int)result[0];
        int  allZero =  (int)result[1];
        ArrayList<Double> waveFormZeroPoint = (ArrayList<Double>)result[2];
        txt[2] = noneZero ;
        txt[3] = allZero ;

        // Head scan: a window counts when more than 5% of its samples have a normalised value
        // above 0.25 or a raw value above 3000. At 16000 Hz (window 1280) a hit window ending at
        // 3200 gives a head of (3200-640)/16000 = 0.16 s.
        for (int i = timeLong;i<waveTimeLong;i=i+ timeStep){
            ArrayList<Integer> waveFormValueTmpStart = new ArrayList<Integer>();
            for(int j=0;j<timeLong;j++){
                waveFormValueTmpStart.add(j,Integer.valueOf(waveFormValueTmp.get(j+i-timeLong)));
            }
            ArrayList<Double> waveFormZeroPointTmpStart = new ArrayList<Double>();
            for(int k=0;k<timeLong;k++){
                waveFormZeroPointTmpStart.add(k,waveFormZeroPoint.get(k+i-timeLong));
            }
            int hitNum = 0;
            for (int m=0;m<timeLong;m++){
                if (waveFormZeroPointTmpStart.get(m) > 0.25 || waveFormValueTmpStart.get(m)>3000 ){
                    hitNum = hitNum + 1;
                }
            }
            if (hitNum*1.0/timeLong > 0.05){
                txt[0] = (i -1.0*timeLong/2)*1.0/sampleRate;
                break;
            }
        }

        // Tail scan from the end, with looser amplitude limits (0.1 or raw 1000) but a stricter
        // share of 10%. The tail is the distance from the window centre to the end of the file.
        for (int i = waveTimeLong;i>timeLong;i = i - timeStep){
            ArrayList<Integer> waveFormValueTmpStart = new ArrayList<Integer>();
            for(int j=0;j<timeLong;j++){
                waveFormValueTmpStart.add(j,Integer.valueOf(waveFormValueTmp.get(j+i-timeLong)));
            }
            ArrayList<Double> waveFormZeroPointTmpStart = new ArrayList<Double>();
            for(int k=0;k<timeLong;k++){
                waveFormZeroPointTmpStart.add(k,waveFormZeroPoint.get(k+i-timeLong));
            }
            int hitNum = 0;
            for (int m=0;m<timeLong;m++){
                if (waveFormZeroPointTmpStart.get(m) > 0.1 || waveFormValueTmpStart.get(m) >1000 ){
                    hitNum = hitNum + 1;
                }
            }
            double tailTime = (waveTimeLong - i + 1.0* timeLong/2)*1.0/sampleRate;
            if (hitNum*1.0 /timeLong > 0.10){
                txt[1] = tailTime;
                break;
            }
        }


        return new String[]{String.valueOf(txt[0]), String.valueOf(txt[1]) ,String.valueOf(txt[2]) ,String.valueOf(txt[3])};
    }

    /**
     * Returns, in seconds, the quiet time from 200 ms past the first nonzero window to the first
     * sample above 1000, and the matching time before the last nonzero window's end. Only positive
     * sample values are compared, and a side with no such sample reports 0.
     */
    public static String[] SilenceDetection(ArrayList<Short> waveFormValueTmp,int sampleRate){

        int waveTimeLong = waveFormValueTmp.size();
        double[] txt = new double[]{0,0};
        if (waveTimeLong <= 0) {
            return new String[]{"0.00","0.00"};
        }
        int timeLong = (int) (0.200 * sampleRate);        // 200ms 静音判断用

        Object[]  result = checkWave3.getZeroPointArray(waveFormValueTmp,sampleRate);
        int  noneZero = (int)result[0];
        int  allZero =  (int)result[1];

        Log.d("noneZero:","noneZero---"+allZero);
        Log.d("allZero:","allZero---"+noneZero);
        for (int i = noneZero + timeLong;i<waveTimeLong;i++) {
            if (waveFormValueTmp.get(i) > 1000) {
                // Example at 16000 Hz: noneZero 0, guard 3200 samples, first loud sample 8000,
                // giving (8000-3200)/16000 = 0.3 s.
                txt[0] = (i - noneZero - timeLong)*1.0/sampleRate;
                break;
            }
        }
        // The scan starts one guard length before allZero and walks backwards, so the tail is
        // measured from that guard point in the same way.
        for (int i = allZero -1 - timeLong;i>=0;i--) {
            if(waveFormValueTmp.get(i) > 1000) {
                txt[1] = (allZero - i - 1 - timeLong)*1.0/sampleRate;
                break;
            }
        }

        return new String[]{String.valueOf(txt[0]), String.valueOf(txt[1])};
    }

    /**
     * infos comes from PersionSilenceDetection. Speech power is the mean square of normalised
     * samples between the head and tail boundaries; noise power is the same measure over the
     * non-silent edges outside them. The result is {"1" or "0", detail}, where the detail is the
     * noise power followed by the SNR in dB or a negative code.
     */
    public static String[] checkNewSnr(ArrayList<Short> waveValue,String[] infos,double snrIn,int sampleRate){
        Log.d("PersionSilenceDetection","PersionSilenceDetection---"+ Arrays.toString(infos));

        float headTime = Float.parseFloat(infos[0]);
        float tailTime = Float.parseFloat(infos[1]);
        int noneZeroSt = (int) Float.parseFloat(infos[2]);
        int allZeroSt = (int) Float.parseFloat(infos[3]);

        // 200ms环境音
        int avspl_sile_vol_one = (int)(0.200 * sampleRate);

        // 首 尾 去各0.2环境音之后的平均 静音大小（已处理）
        double avspl_sile_vol_two = 0.0d;

        // 首 尾 去各0.2环境音之后的平均 人声大小（已处理）
        double avspl_head_vol_two = 0.0d;

        // 首 尾 去各0.2环境音之后的平均 SNR（已处理）
        double snrval = 0.0d;
        // 语音范围左
        int head_vol_l = (int)(headTime*sampleRate);
        // 语音范围右
        int silence_vol_r = waveValue.size() - (int)(tailTime*sampleRate);

        // Each outer edge moves 200 ms inward to skip the ambient start and end, but only if the
        // move still stays outside the speech span. Example at 16000 Hz: noneZeroSt 0 with
        // head_vol_l 8000 moves to 3200.
        int noneZeroSt2 = noneZeroSt + avspl_sile_vol_one;
        int allZeroSt2  = allZeroSt - avspl_sile_vol_one;
        if (noneZeroSt2 < head_vol_l) {
            noneZeroSt = noneZeroSt2;
        }
        if(allZeroSt2 > silence_vol_r)
            allZeroSt = allZeroSt2;

        // Each index is assigned to one region by position: before the head is noise, up to the
        // tail boundary is speech, and after it is noise again.
        for (int sileIndex = noneZeroSt;sileIndex < allZeroSt;sileIndex++){

            if (sileIndex < head_vol_l){
                avspl_sile_vol_two += waveValue.get(sileIndex)/Math.pow(2,15)*(waveValue.get(sileIndex)/Math.pow(2,15));
            }else if(sileIndex < silence_vol_r){
                avspl_head_vol_two += waveValue.get(sileIndex)/Math.pow(2,15)*(waveValue.get(sileIndex)/Math.pow(2,15));
            }else{
                avspl_sile_vol_two += waveValue.get(sileIndex)/Math.pow(2,15)*(waveValue.get(sileIndex)/Math.pow(2,15));
            }

        }

        // Number of noise samples in the two edge regions. When it is zero the noise power is 0,
        // which leads to the "-3" result below.
        int sileCount = head_vol_l - noneZeroSt + (allZeroSt - silence_vol_r);
        if (sileCount != 0){
            avspl_sile_vol_two = avspl_sile_vol_two/sileCount;
        }else{
            avspl_sile_vol_two = 0.0d;
        }

        if ((silence_vol_r - head_vol_l) == 0){
            avspl_head_vol_two = 0.0d;
        }else{
            avspl_head_vol_two = avspl_head_vol_two / (silence_vol_r - head_vol_l);
        }

        // Computed before the guards. A zero noise power gives Infinity or NaN here rather than
        // throwing, and the checks that follow return before the logarithm is taken.
        snrval = (avspl_head_vol_two - avspl_sile_vol_two)/avspl_sile_vol_two;

        // 避免Log(0)的情况
        if ((avspl_head_vol_two - avspl_sile_vol_two) == 0 ){
            return new String[]{"0",String.format("%.6f",avspl_sile_vol_two)+ "_-2"};
        }
        if ( avspl_sile_vol_two == 0){
            return new String[]{"0",avspl_sile_vol_two+"_"+ "-3"};
        }
         else if (snrval<1){
            // A ratio below 1 means the speech power is less than twice the noise power; that is
            // reported as "-4" without computing dB.
            return new String[]{"0",String.format("%.6f",avspl_sile_vol_two)+ "_-4"};
        }
        else{
            // Example: speech power 0.01 and noise 0.001 give (0.009/0.001) = 9, which is about
            // 9.54 dB.
            snrval = 10*Math.log10(snrval);
        }
        //判断是否大于阈值
        Log.d("snr","snr["+snrval+"]");
        String SnrTail =  String.format("%.6f",avspl_sile_vol_two)+"_"+String.format("%.6f",snrval);

        if (snrval < snrIn){

            return new String[]{"0",SnrTail};
        }

        return new String[]{"1",SnrTail};
    }

    /**
     * 检查PCM录音的饱和度、前后静音、有效时长和信噪比，通过时返回"OK"，否则返回错误提示。
     */
    public static String isPcmOK(String wavfile, long offset, long endIndex, double snrThres,
                                 int headThres, int tailThres, int durationThres, double noiseRate,
                                 int sampleRate, int num_channels, int checkNoise, int checkSilence, int checkSnr) {

//        如果不做信号检测，直接返回OK
        if (checkNoise==0 && checkSilence==0 && checkSnr==0)
            return "OK";

        // The data range is [offset, endIndex) in bytes, or [offset, end of file) when endIndex is
        // not positive. No header is parsed, so offset must already point past it.
        String wavname = "";

        long nFileLength = 0;
        long nDataLength = 0;
        long num_sample = 0;
        double Pmener   = 0.0d;

        if (wavfile != null) {
            wavname = wavfile;
        }else{
            return StaticConfig.langMap.get("a098")+":a098";
        }

        File pWavefd = new File(wavname);
        if (pWavefd.exists()) {
            nFileLength = pWavefd.length();
            Log.d("xxx","pWavefd.---"+pWavefd.toString());
            Log.d("xxx","pWavefd.length()---"+pWavefd.length());

        } else {
            return StaticConfig.langMap.get("a099")+":a099";
        }
        Log.d("xxx","nFileLength---"+nFileLength);
        Log.d("xxx","offsetEnd---"+endIndex);

        // An end index beyond the file's length is rejected before any reading.
        if (nFileLength < endIndex) {
            return StaticConfig.langMap.get("a100")+":a100";
        }

//        每个采样点用short保存，每10ms为一帧
        if (endIndex > 0)
            nDataLength = endIndex - offset;
        else
            nDataLength = nFileLength - offset;

        // A 10 ms frame takes channels*rate/100*2 bytes, so mono at 16000 Hz needs at least 1280
        // bytes for four frames.
        if (nDataLength < num_channels * sampleRate / 100 * 2 * 4) // 少于4帧
        {
            return StaticConfig.langMap.get("a101")+":a101";
        }

        FileInputStream pWavefds = null;
        try {
            pWavefds = new FileInputStream(pWavefd);
            pWavefds.skip(offset);
        } catch (Exception e1) {
            if( pWavefds != null )
            {
                try {
                    pWavefds.close();
                } catch (IOException e) {
                }
            }
            return StaticConfig.langMap.get("a102")+":a102" ;    //无法打开文件
        }

        // Number of samples per channel. For example, 32000 bytes of mono audio give 16000
        // samples.
        num_sample = nDataLength / 2 / num_channels;  // 每个采样点占2字节
        int num_sample_one = (int)(sampleRate  *0.010);        // 10ms取样点个数
        int num_window_size = num_sample_one;
        int num_sample_ten = num_sample_one;
        double invWindowSize = 1.0 / num_window_size;
        // Frames are rounded up: 16050 samples at 16000 Hz give 100 full frames plus a 50-sample
        // remainder, for 101 entries in fpSNR.
        int num_countFpSize = (int) Math.floor(1.0* num_sample/num_window_size);
        int imodten = (int) (num_sample%(num_sample_one));
        double[] fpSNR;
        try
        {
            if (imodten > 0)
                num_countFpSize +=1;
            fpSNR = new double[num_countFpSize];
            //init
            for(int i = 0 ; i < num_countFpSize ; i++)
            {
                fpSNR[i] = 0; //默认10毫秒段的信噪比
            }
        } catch (Exception e)
        {
            return StaticConfig.langMap.get("a103")+":a103";
        }

        // A full frame buffer holds all channels, but only the first channel of each sample is
        // decoded.
        int nReadSampleSize = num_window_size * num_channels * 2;
        byte[] pFileBuf = new byte[ nReadSampleSize ];
        short[] pWaveBuf = new short[ num_window_size ];
        byte[] pFibBufTamp = null;
        // The final partial frame is read into its own, smaller buffer so that the last read asks
        // for exactly the remaining bytes.
        if (imodten > 0){
            pFibBufTamp = new byte[imodten*num_channels*2];
        }

        double filePersionSumTmp = 0;
        int    fpindex         = 0;
        int    waveMax         = 0;
        int    waveMin         = 0;
        int    waveSaturate    = 0;
        int    waveNzero       = 0;

        // First pass: decodes each frame and collects the extremes, the saturated count and the
        // per-frame means needed for the global mean. Any short read ends the check with an a104
        // message.
        for (int i=0;i<num_countFpSize;i++){
            int sumten = 0;
            if (i >= (num_countFpSize - 1) && imodten!=0){
                try {
                    if(pWavefds.read(pFibBufTamp) == pFibBufTamp.length){
                        for (int s = 0; s < imodten; s ++)
                        {
                            // 拼接每个样本(只取第一个声道)
                            int highByte = (pFibBufTamp[s * num_channels * 2 + 1] & 0xFF) << 8;
                            int lowByte = (pFibBufTamp[s * num_channels * 2] & 0xFF);
                            // The little-endian bytes are combined as an unsigned value; the short
                            // cast restores the sign, so bytes 0xFF, 0xFF become -1.
                            pWaveBuf[s] = (short) (highByte + lowByte);
                        }
                        for (int s = imodten; s <num_window_size ; s++) {
                            pWaveBuf[s]=0;
                        }
                        sumten = imodten;
                    }else{
                        pWavefds.close();
                        return StaticConfig.langMap.get("a104")+":a104-2";
                    }
                } catch (Exception e) {
                    try {
                        pWavefds.close();
                    } catch (IOException ex) {
                        return StaticConfig.langMap.get("a102")+":a102-2-2";    //无法打开文件
                    }
                    return StaticConfig.langMap.get("a102")+":a102-2-1";    //无法打开文件
                }
            }else{
                try {
                    if(pWavefds.read(pFileBuf) == pFileBuf.length){
                        for (int s = 0; s < num_sample_ten; s ++)
                        {
                            // 拼接每个样本(只取第一个声道)
                            int highByte = (pFileBuf[s * num_channels * 2 + 1] & 0xFF) << 8;
                            int lowByte = (pFileBuf[s * num_channels * 2] & 0xFF);
                            pWaveBuf[s] = (short) (highByte + lowByte);
                        }
                        sumten = num_sample_ten;
                    }else{
                        pWavefds.close();
                        return StaticConfig.langMap.get("a104")+":a104";
                    }
                } catch (Exception e) {
                    try {
                        pWavefds.close();
                    } catch (IOException ex) {
                        return StaticConfig.langMap.get("a102")+":a102-1-2";    //无法打开文件
                    }
                    return StaticConfig.langMap.get("a102")+":a102-1-1";    //无法打开文件
                }
            }

            long sumpersion      = 0;
            for(int k=0;k<sumten;k++)
            {
                // fpindex counts every decoded sample, including the partial frame, and serves as
                // the denominator of the saturation ratio.
                fpindex += 1;
                sumpersion += pWaveBuf[k];
                if(pWaveBuf[k]>waveMax){
                    waveMax = pWaveBuf[k];
                }
                if (pWaveBuf[k] < waveMin){
                    waveMin = pWaveBuf[k];
                }
                //check saturate
                if (pWaveBuf[k] >= 30000 )
                    waveSaturate = waveSaturate + 1;

                if (pWaveBuf[k] <= -30000 )
                    waveSaturate = waveSaturate + 1;
            }

            // Every frame is divided by the full window size, even the partial one; the scaling after
            // this loop turns the sum into the mean of all samples.
            double averpersion = sumpersion * invWindowSize;
            filePersionSumTmp += averpersion;
        }
        try {
            pWavefds.close();
        } catch (IOException ex) {
            return StaticConfig.langMap.get("a105")+":a105";
        }

        int imaxint = num_countFpSize *5/100;
        if (imaxint < 2)
            imaxint = 2;

        // 所有采样点的均值
        filePersionSumTmp = filePersionSumTmp * num_window_size / num_sample;
        // Percentage of samples at or beyond ±30000. For example, 50 such samples out of 16000
        // give 0.3125.
        double noiseSaturationRatio = (waveSaturate+ waveNzero)*100.0/fpindex;
//        计算SNR
        pWavefds = null;
        try {
            // A second pass is needed because the frame energies below are measured around the
            // global mean, which is known only after the first pass.
            pWavefds = new FileInputStream(pWavefd);
            pWavefds.skip(offset);
        } catch (Exception e1) {
            if( pWavefds != null )
            {
                try {
                    pWavefds.close();
                    return StaticConfig.langMap.get("a102")+":a102-3-1";    //无法打开文件
                } catch (IOException ex) {
                }
            }
            return StaticConfig.langMap.get("a102")+":a102-3-2";    //无法打开文件
        }
        for (int i=0;i<num_countFpSize;i++){
            int sumten = 0;
            if (i >= (num_countFpSize - 1) && imodten!=0){
                try {
                    if(pWavefds.read(pFibBufTamp) == pFibBufTamp.length){
                        for (int s = 0; s < imodten; s ++)
                        {
                            // 拼接每个样本(只取第一个声道)
                            int highByte = (pFibBufTamp[s * num_channels * 2 + 1] & 0xFF) << 8;
                            int lowByte = (pFibBufTamp[s * num_channels * 2] & 0xFF);
                            pWaveBuf[s] = (short) (highByte + lowByte);
                        }
                        for (int s = imodten; s < num_window_size; s ++)
                        {
                            pWaveBuf[s] = 0;
                        }
                        sumten = imodten;
                    }else{
                        pWavefds.close();
                        return StaticConfig.langMap.get("a104")+":a104-4";
                    }
                } catch (Exception e) {
                    try {
                        pWavefds.close();
                    } catch (IOException ex) {
                        return StaticConfig.langMap.get("a102")+":a102-5-2";    //无法打开文件
                    }
                    return StaticConfig.langMap.get("a102")+":a102-5-1";    //无法打开文件
                }
            }else{
                try {
                    if(pWavefds.read(pFileBuf) == pFileBuf.length){
                        for (int s = 0;s < num_window_size; s ++)
                        {
                            // 拼接每个样本(只取第一个声道)
                            int highByte = (pFileBuf[s * num_channels * 2 + 1] & 0xFF) << 8;
                            int lowByte = (pFileBuf[s * num_channels * 2] & 0xFF);
                            pWaveBuf[s] = (short) (highByte + lowByte);
                            sumten = num_window_size;
                        }
                    }else{
                        pWavefds.close();
                        return StaticConfig.langMap.get("a104")+":a104-3";
                    }
                } catch (Exception e) {
                    try {
                        pWavefds.close();
                    } catch (IOException ex) {
                        return StaticConfig.langMap.get("a102")+":a102-4-2";    //无法打开文件
                    }
                    return StaticConfig.langMap.get("a102")+":a102-4-1";    //无法打开文件
                }
            }

            double  SnrfpTmp = 0;
            for(int l=0;l<sumten;l++) {
                // Each frame's energy is the sum of squared deviations from the global mean
                // divided by the full window size. A partial frame is divided the same way, so its
                // energy comes out lower.
                SnrfpTmp += (pWaveBuf[l] - filePersionSumTmp)*((pWaveBuf[l] - filePersionSumTmp)* invWindowSize);
            }
            fpSNR[i]  =  SnrfpTmp;
        }
        try {
            pWavefds.close();
        } catch (IOException ex) {
            return StaticConfig.langMap.get("a105")+":a105-2";
        }

        // locate returns a start and an end frame. Each is converted to seconds as frames * window
        // / rate. Example at 16000 Hz with [30, 250]: the speech lasts 2.2 s, the head is 0.3 s
        // and the tail is (num_sample - 40000)/16000 s.
        if (checkSilence == 1){
            int silReg[] = { 0, 0 };
            // Works on the unsorted frame energies, so it must run before the sort below.
            checkWave3.locate( fpSNR, silReg );

            if ( silReg[0]>= silReg[1] )    //there is no speech
            {
                return StaticConfig.langMap.get("a106")+":a106";
            }

            if ((silReg[1]-silReg[0]) * num_window_size * 1.0 / sampleRate <= durationThres / 1000.0)
            {
                return StaticConfig.langMap.get("a109")+":a109";
            }

            if (silReg[0] * num_window_size * 1.0 / sampleRate <= headThres / 1000.0)
            {
                // headThres/1000 is integer division before ceil, so 1500 ms prints as "1.0s".
                return StaticConfig.langMap.get("a107")+ " " + Math.ceil(headThres/1000) + "s"+StaticConfig.langMap.get("a108");
            }

            if ((num_sample - silReg[1] * num_window_size) * 1.0 / sampleRate <= tailThres / 1000.0) {
                return StaticConfig.langMap.get("a107")+ " " + Math.ceil(tailThres/1000) + "s"+StaticConfig.langMap.get("a302");
            }
            // When only the silence check is requested, it returns here and skips the sort and SNR
            // work.
            if (checkSilence == 1 && checkNoise==0 && checkSnr==0)
                return "OK";
        }

        // After the ascending sort, the first imaxint entries are the quietest frames; this is the
        // 5%, or at least two frames, chosen above as the noise floor.
        Arrays.sort(fpSNR);
        double iTailTmp = 0.0,fpilennf = 0.0;
        for (int l = 0;l<num_countFpSize;l++){
            fpilennf += fpSNR[l];
            if (l < imaxint){
                iTailTmp += fpSNR [l];
            }
        }

        // Ratio of the mean frame energy to the mean of the quietest frames, with 1e-8 added to
        // keep both terms positive. Example: 1e6 against 1e3 gives 1000, which is 30 dB.
        Pmener = ( fpilennf /num_countFpSize + 1.e-8 ) / (  iTailTmp /imaxint + 1.e-8 );
        double fSrNR = 10 * Math.log10( Pmener );
        if(imaxint == 0 )
        {
            if(num_countFpSize == 0) {
                fSrNR = 0;
                waveMin = 0;
                waveMax = 0;
                noiseSaturationRatio = 0.0;
            }
            else {
                fSrNR = 0.0;
            }
        }

        // The saturation and SNR tests apply only when their flags are set. The amplitude range
        // test (at least 3000) and the peak magnitude test (at least 2000) run whatever the flags.
        if(noiseSaturationRatio > noiseRate && checkNoise==1)
            return StaticConfig.langMap.get("a110")+":a110";
        else if(fSrNR < snrThres && checkSnr==1)
            return StaticConfig.langMap.get("a111")+":a111";
        else if (( waveMax - waveMin) < 3000 )
            return StaticConfig.langMap.get("a112")+":a112";
        else
        {
            // Keeps whichever extreme has the larger magnitude. waveMax 1500 and waveMin -2500
            // give 2500, which passes.
            if (waveMax<=Math.abs(waveMin))
                waveMax = waveMin;
            waveMax = Math.abs(waveMax);
            if (waveMax <2000 ){
               return  StaticConfig.langMap.get("a113")+":a113";
            }
        }

        return "OK";

    }

    /**
     * Finds the speech span in a sequence of frame energies and writes its start and end frame
     * into startEnd. Thresholds come from ten frames beginning at the first frame above 1. Inputs
     * too short for that window get n/3 and 2n/3. An empty input ends as [0, 0], which isPcmOK
     * treats as no speech.
     */
    public static void locate( double[] x, int []startEnd )
    {
        int n = x.length;
        if ( n<= 0 )
            startEnd[0] = startEnd[1] = 0;

        int i;
        for ( i=0; i< n; i++ )
        {
            if ( x[i]>1.)
            {
                break;
            }
        }
        // 没有能量大于1的帧时从头开始
        if ( i >= n )
            i = 0;
        int N = 10;
        double Pmax = 0.0, Pmin = 0.0;
        int istartSil ;
        // If fewer than ten frames follow i, a fixed middle third is used instead of a search.
        if ( i+N>= n )
        {
            istartSil = n/ 3;
            startEnd[0] = istartSil;
            startEnd[1] = istartSil * 2;
            return;
        }
        else
        {
            Pmin = Pmax = x[i];
            for (int k=i+1; k< i+N; k++ )
            {
                if ( x[k]>Pmax)
                {
                    Pmax = x[k];
                }
                if (x[k]<Pmin)
                {
                    Pmin = x[k];
                }
            }
            // The square roots move the extremes from energy to amplitude, so the thresholds are
            // set on amplitudes and squared back below.
            Pmax = Math.sqrt(Pmax);
            Pmin = Math.sqrt(Pmin);
        }

        // The noise threshold is min + 3% of the range, capped at 4 * min, and the speech
        // threshold is 9 * noise. Example: energies 100 and 10000 give amplitudes 10 and 100, so
        // noise is 12.7 and high is 114.3, or about 161 and 13064 once squared.
        double noise = (Pmax-Pmin )*3.0/100.0 + Pmin;

        if ( noise > 4.*Pmin )
            noise = 4.*Pmin;
        double high = 9.0 * noise;

        noise*=noise;
        high *=high;

        // 从前往后查找语音起点
        istartSil =  i;
        int k = i;
        int last = n-1;
        // Within a run of frames that stay at or above noise, the start is the first frame
        // reaching high. A run that drops below noise before reaching high is skipped, and the
        // search moves on past it. If no run qualifies, the start stays at the initial i.
        while ( i < last )
        {
            for ( ;i<last; i++ )
                if ( x[i]>=noise )
                    break;
            if ( i >= last )
                break;

            int found = 0;
            for ( k=i; ; )
            {
                if ( x[k]<noise )
                {
                    i = k+1;
                    found = 1;
                    break;
                }
                if (x[k]>=high )
                    istartSil = k;
                else if ( ++k < last )
                    continue;
                break;
            }
            if (found == 1 )
                continue;
            // When the first frame of the run is already loud, the start steps back one frame to
            // include the onset.
            if ( k< n && k == i )
                istartSil--;

            break;
        }

        // 从后往前查找语音终点
        int iendSil = last;
        int tailSil = last;
        // Mirror of the forward search: it walks back from the last frame and marks the end at the
        // first frame reaching high within a run that stays above noise.
        while ( tailSil > 0 )
        {
            for ( ;tailSil>0; tailSil-- )
                if ( x[tailSil]>=noise )
                    break;
            if ( tailSil <= 0 )
                break;

            int found = 0;
            for ( k=tailSil; ; )
            {
                if ( x[k]<noise )
                {
                    tailSil = k-1;
                    found = 1;
                    break;
                }
                if (x[k]>=high )
                    iendSil = k;
                else if ( --k > 0 )
                    continue;
                break;
            }
            if ( found == 1 )
                continue;
            if ( k> 0 && k== tailSil )
                iendSil++;

            break;
        }

        // Ends at or beyond the last frame, or at 1 or below, are clamped to n-2. Starts outside
        // (1, last) are clamped to 1.
        if ( iendSil >=last || iendSil<=1 )
            iendSil = n-2;
        if ( istartSil<=1 || istartSil>= last )
            istartSil= 1;

        startEnd[0] = istartSil;
        startEnd[1] = iendSil ;
    }

    public static void main(String[] args) {

    }
}
