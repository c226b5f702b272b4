/*
 * Tracks one recording session: it loads and saves a per-session key/value config in its own
 * directory under the sessions root, walks a Script item by item with a cursor, and writes each
 * take to disk. In the default mode each take becomes its own wave file named by the item uid; in
 * AIO mode ("aio" or "sig") takes are offsets into one growing recording, logged to a segment
 * file. Progress (COMPLETE, TOTAL, AIOLENGTH) lives in the config map, so saveSessionConfig must
 * run after any counter change for it to survive a restart. A SessionListener hears whether items
 * remain after each saved take.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Session {
    /**
     * Keys of the config map written and read through ConfigUtility; the stored strings differ
     * from some constant names, for example REGION stores under "city" and CONTINENT under
     * "region", so look values up by constant.
     */
    public static final String SCRIPT = "script";
    public static final String RECMODE = "recmode";
    public static final String COMPLETE = "complete";
    public static final String TOTAL = "total";
    public static final String REGION = "city";

    public static final String NAME = "Name";
    public static final String UID = "Uid";
    public static final String EMAIL = "email";//e-mailaddress
    public static final String TEL = "tel";
    public static final String QQ = "qq";
    public static final String GENDER = "gender";
    public static final String NATIONALITY = "nationality";
    public static final String AGE = "age";
    public static final String CONTINENT = "region";
    public static final String mIDcardnum = "IDcard";//ID card

    public static final String AIOLENGTH = "aiolength";
    /**
     * Shared by all sessions; saveSessionConfig uses it to remove the old config file before
     * rewriting it.
     */
    private static DeleteFiles delfiles=new DeleteFiles();
    public static final String TIME= "time";

    public static final  String ENVIRONMENT= "environment";
    public static final String DEVICEMODEL= "devicemodel";
    public static final String INPUTDEVICEMODEL= "inputdevicemodel";
    public static final String SNR= "snr";

    public static final String ALLOWSKIP= "allowskip";
    public static final String AUTODETECT= "autodetect";
    public static final String SYSTEMLUNCHTIME= "systemlunchtime";

    public static final String BATTERYLEVEL= "batterylevel";
    public static final String AUDIOSOURCE= "audiosource";
    public static final String SAMPERATE= "samplerate";

    public static final String CHANNELS= "channels";
    public static final String CHANNELNUM= "channelnum";

    public static final String CHECK_CLIPRATE= "check_cliprate";
    public static final String CHECK_HEAD_TAIL= "check_head_tail";
    public static final String CHECK_SNR= "check_snr";
    public static final String HEADSILENCE= "headsilence";
    public static final String TAILSILENCE= "tailsilence";
    public static final String MINSPEECHSEGMENT= "minspeechsegment";
    public static final String MONITOR= "monitor";
    /**
     * Holds both the user-supplied settings and the progress keys COMPLETE, TOTAL and AIOLENGTH,
     * which writeSessionState and addAioLength write back.
     */
    private Map<String, String> mConfig;
    private Script mScript;
    /**
     * goNext calls onInfoUpdate when hasNext reports more items and onFinished otherwise; with no
     * listener set, nothing is called.
     */
    public interface SessionListener {
        public void onInfoUpdate();
        public void onFinished();
    }
    private String mSessionId;
    private File mSessionDir;
    /**
     * Count of items saved so far; saveOutput only grows it when the cursor sits on the first
     * unsaved item.
     */
    private int mFinishedNumber = 0;
    /**
     * Index into the script for the item being recorded; readSessionState starts it at
     * mFinishedNumber so a reopened session resumes at the first unsaved item.
     */
    private int mCurNumber = 0;
    private int mTotalNumber = 0;
    private String mLastRecordInfo = "";
    private String recordStatus="";
    /**
     * Byte length of the shared recording in AIO mode, added to each take's offsets so segments
     * point into the whole file.
     */
    private long mAioLength = 0;

    private SessionListener mListener;

    /**
     * The config and progress are loaded only when the sessions root and this session's directory
     * exist or can be made; an existing config file is read back, otherwise an empty map is kept.
     */
    public Session(String sessionId) {
        this.mSessionId = sessionId;
        if (storageReady()) {
            loadSessionConfig();
        }
    }

    /**
     * Replaces the whole map, then re-derives the counters and script from it; the result is
     * always true, and nothing is written until saveSessionConfig.
     */
    public boolean setConfig(Map<String, String> config) {
        this.mConfig = config;
        readSessionState();
        return true;
    }
    /**
     * Returns false without touching counters when no script is loaded or the write fails. Cursor
     * steps: with finished 3 and cursor 3, finished becomes 4 and the cursor 4; re-recording item
     * 1 while finished is 3 leaves finished at 3 and moves the cursor to 2. Counters are persisted
     * before goNext notifies the listener.
     */
    public Boolean saveOutput(String inputPath, long startOffset, long stopOffset, boolean allowSkip) {
        if(mScript == null){
            return false;
        }
        boolean ret = false;
        if(isAioMode()) {
            // Strips a suffix as long as AIO_OUT_FILE from the session directory name; the segment
            // file sits inside that directory with AIO_SEG_FILE appended to the stripped name.
            String parentpname =mSessionDir.getName().substring(0, mSessionDir.getName().length() - StaticConfig.AIO_OUT_FILE.length());
            String sementName = mSessionDir.getAbsolutePath() + "/" + parentpname +StaticConfig.AIO_SEG_FILE;
            // A skipped item is logged with zero offsets and without appending; otherwise offsets
            // are shifted by mAioLength into the whole recording.
            if(allowSkip ) {
                ret = saveOutputOffsetString(sementName, 0, 0, parentpname, mScript.getUid(mCurNumber), false,allowSkip);
            } else {
                ret = saveOutputOffsetString(sementName,  mAioLength+startOffset, mAioLength+stopOffset, parentpname, mScript.getUid(mCurNumber), true,allowSkip);
            }
        }else {
            // Outside AIO mode each take becomes a separate file named by the current item's uid.
            String outputPath = mSessionDir.getAbsolutePath() + "/" + mScript.getUid(mCurNumber) + StaticConfig.SUP_OUT_FILE;
            ret = saveOutputFile(inputPath, outputPath, startOffset, stopOffset,getSampleRate());
        }
        if(!ret){
            Log.d("xxx", "saveOutput fail:");
            errorlog.writelog("saveOutput---"+"saveOutput fail:");
            return false;
        }
        if(mFinishedNumber == mCurNumber){
            mFinishedNumber ++;
        }
        if(mFinishedNumber>=mCurNumber){
            mCurNumber++;
        }
        if(!saveSessionConfig()){
            return false;
        }
        goNext();
        return true;
    }
    /**
     * When the cursor equals the total it is stepped back by one before the comparison, so this
     * check can change mCurNumber.
     */
    public boolean hasNext() {
        if(getCurNumber()==getAllNumber()){mCurNumber--;}
        return getCurNumber() < getAllNumber();
    }

    /**
     * hasNext runs twice here, once in the log line and once in the result, and each run may
     * adjust mCurNumber.
     */
    public boolean couldResume() {
        Log.d("couldResume", "getAllNumber: " + getAllNumber());
        Log.d("couldResume", "hasNext(): " + hasNext());
        return getAllNumber() > 0 && hasNext();
    }
    public void AddCurNumber(){this.mCurNumber++;}
    public void SubCurNumber(){this.mCurNumber--;}
    public String getSessionLabel() {
        return mSessionId;
    }
    public String getSessionId(){ return mSessionId;}

    @Override
    public String toString(){
        return getSessionLabel();
    }


    public void goNext() {

        if (hasNext()) {

            notifyInfo();
        } else {
            notifyFinished();

        }
    }

    /**
     * These getters read the script item at the cursor and return null when no script was found
     * for the configured name.
     */
    public String getInstruction() {
        if(mScript != null){
            return mScript.getInstruction(mCurNumber);
        }else{
            return null;
        }
    }

    public String getUid() {
        if(mScript != null){
            return mScript.getUid(mCurNumber);
        }else{
            return null;
        }
    }

    public String getText() {
        if(mScript != null){
            return mScript.getText(mCurNumber);
        }else{
            return null;
        }
    }
    public String getPreText() {
        if(mScript != null){
            return mScript.getText(mCurNumber-1);
        }else{
            return null;
        }
    }
    public int getAllNumber() {
        return mTotalNumber;
    }

    public int getFinishedNumber() {
        return mFinishedNumber;
    }

    public int getCurNumber() {
        return mCurNumber;
    }

    public String getLastRecordInfo() {
        return mLastRecordInfo;
    }
    public void setLastRecordInfo(String lastrecInfo){
        this.mLastRecordInfo=lastrecInfo;
    }
    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String s) {
        this.recordStatus=s;
    }
    public void setInfoUpdateListener(SessionListener l) {
        mListener = l;
    }

    /**
     * Requires the "recmode" and "script" keys. In both AIO modes the recording file is the script
     * name with a suffix of AIO_OUT_FILE's length removed and SUP_OUT_FILE added, inside the
     * session directory; other modes use the fixed TEMP_PCM_FILE there.
     */
    public String getTemFile() {
        if(mConfig.get("recmode").toString().equalsIgnoreCase("aio")||mConfig.get("recmode").toString().equalsIgnoreCase("sig")) {
            String parentpname =mConfig.get("script").substring(0, mConfig.get("script").length() - StaticConfig.AIO_OUT_FILE.length())+ StaticConfig.SUP_OUT_FILE;
            return mSessionDir.getAbsolutePath() + "/" + parentpname ;
        }else {
            return mSessionDir.getAbsolutePath() + "/" + StaticConfig.TEMP_PCM_FILE;
        }
    }

    public String getSessionDir() {
        return mSessionDir.getAbsolutePath();
    }

    /**
     * A directory of the same name under ZIP_DIR; SessionManager.scanZipDir lists such directories
     * by name.
     */
    public String getTempPath() {
        return fileDir.ZIP_DIR+"/"+mSessionDir.getName();
    }
    /**
     * "aio" and "sig" both count, case-insensitively; a missing recmode means neither mode.
     */
    public boolean isAioMode() {
        String mode = mConfig.get(RECMODE);
        return (mode != null&& (mode.equalsIgnoreCase("aio")||mode.equalsIgnoreCase("sig")));
    }

    public boolean isSigMode() {
        String mode = mConfig.get(RECMODE);
        return  (mode != null&&  mode.equalsIgnoreCase("sig"));
    }

    /**
     * Marks every script item as finished and persists the counters.
     */
    public boolean makeSigSeg() {
        mFinishedNumber = mTotalNumber;
        return saveSessionConfig();
    }

    /**
     * A missing or unparsable value falls back to StaticConfig.SAMPLE_RATE; the silence, segment
     * and SNR getters below follow the same fallback pattern with their own defaults.
     */
    public int getSampleRate() {
        String rate = mConfig.get(SAMPERATE);
        if(rate != null){
            try{
                return Integer.parseInt(rate);
            }catch(Exception e){
            }
        }
        return StaticConfig.SAMPLE_RATE;
    }

    /**
     * The key must be present. "YES" in any case gives 1; any other value, including "Always",
     * gives 0, which getRealCliprate checks instead.
     */
    public int getCheckCliprate(){
        if(mConfig.get(CHECK_CLIPRATE).equalsIgnoreCase("YES")){
            return 1;
        }else{
            return 0;
        }
    }
    public boolean getRealCliprate(){
        if(mConfig.get(CHECK_CLIPRATE).equalsIgnoreCase("Always")){
            return true;
        }else{
            return false;
        }
    }
    public int getCheckHead_Tail(){
        if(mConfig.get(CHECK_HEAD_TAIL).equalsIgnoreCase("YES")){
            return 1;
        }else{
            return 0;
        }
    }
    public int getCheckSnr(){
        if(mConfig.get(CHECK_SNR).equalsIgnoreCase("YES")){
            return 1;
        }else{
            return 0;
        }
    }

    /**
     * Also copies the value into StaticConfig.CONFIG_CHANNELS as a side effect; a missing or
     * non-numeric value throws rather than falling back.
     */
    public int getChannels(){
        StaticConfig.CONFIG_CHANNELS = Integer.parseInt(mConfig.get(CHANNELS));
        return Integer.parseInt(mConfig.get(CHANNELS));
    }



    /**
     * Maps the configured source name to a fixed integer code. For CAMCORDER and MIC the result
     * switches to 9 when StaticConfig.audioInputSourceKey is "2", "3" or "4"; a missing or
     * unrecognised name ends at 1.
     */
    public int getAudioSource(){
        String intaudiosource = mConfig.get(AUDIOSOURCE);
        if(intaudiosource != null){
            try{
                if(intaudiosource.equals("CAMCORDER")){
                    if (StaticConfig.audioInputSourceKey.equals("2")||StaticConfig.audioInputSourceKey.equals("3")||StaticConfig.audioInputSourceKey.equals("4")){
                        return 9;
                    }else{
                        return 5;
                    }
                }else if(intaudiosource.equals("DEFAULT")){
                    return 0;
                }else if(intaudiosource.equals("MIC")){
                    if (StaticConfig.audioInputSourceKey.equals("2")||StaticConfig.audioInputSourceKey.equals("3")||StaticConfig.audioInputSourceKey.equals("4")){
                        return 9;
                    }else{
                        return 1;
                    }
                }else if(intaudiosource.equals("VOICE_CALL")){
                    return 4;
                }else if(intaudiosource.equals("VOICE_COMMUNICATION")){
                    return 7;
                }else if(intaudiosource.equals("VOICE_DOWNLINK")){
                    return 3;
                }else if(intaudiosource.equals("VOICE_RECOGNITION")){
                    return 6;
                }else if(intaudiosource.equals("VOICE_UPLINK")){
                    return 2;
                }

            }catch(Exception e){
            }
        }
        return 1;
    }

    public int getHeadSilence(){
        String headsilence = mConfig.get(HEADSILENCE);
        if(headsilence != null){
            try{
                return Integer.parseInt(headsilence);
            }catch(Exception e){
            }
        }
        return StaticConfig.HEAD_SILENCE;
    }

    public int getTailSilence(){
        String tailsilence = mConfig.get(TAILSILENCE);
        if(tailsilence != null){
            try{
                return Integer.parseInt(tailsilence);
            }catch(Exception e){
            }
        }
        return StaticConfig.TAIL_SILENCE;
    }

    public int getMinSpeechSegment(){
        String minspeechsegment = mConfig.get(MINSPEECHSEGMENT);
        if(minspeechsegment != null){
            try{
                return Integer.parseInt(minspeechsegment);
            }catch(Exception e){
            }
        }
        return StaticConfig.MIN_SPEECH_SEGMENT;
    }
    public double getMinSnr(){
        String snr = mConfig.get(SNR);
        if(snr != null){
            try{
                return Double.parseDouble(snr);
            }catch(Exception e){
            }
        }
        return StaticConfig.SNR;
    }

    public long getAioLength() {
        return mAioLength;
    }

    /**
     * Both versions take the length from the recording file on disk via loadAioLength, store it as
     * AIOLENGTH and persist the config.
     */
    public void addAioLength(long len) {
        loadAioLength();
        mConfig.put(AIOLENGTH, mAioLength+ "");
        saveSessionConfig();
    }
    public void addAioLength() {
        loadAioLength();
        mConfig.put(AIOLENGTH, mAioLength+"");
        saveSessionConfig();
    }
    /**
     * Requires AUDIOSOURCE to be present; only "bt" in any case counts.
     */
    public boolean isBt(){

        if(mConfig.get(AUDIOSOURCE).equalsIgnoreCase("bt")){
            return true;
        }else {return false;}

    }
    /**
     * Matching is case-insensitive; a missing or unrecognised value leaves CHECK_MODE_NONE.
     */
    public int getCheckMode(){
        String checkmodestr = mConfig.get(AUTODETECT);
        int checkmode=StaticConfig.CHECK_MODE_NONE;
        if(checkmodestr != null){
            if(checkmodestr.equalsIgnoreCase("all")){
                checkmode=StaticConfig.CHECK_MODE_ALL;
            }else if(checkmodestr.equalsIgnoreCase("head_tail")){
                checkmode=StaticConfig.CHECK_MODE_HEAD_TAIL;
            }else if(checkmodestr.equalsIgnoreCase("SNR_cliprate")){
                checkmode=StaticConfig.CHECK_MODE_SNR_CLIPRATE;
            }else if(checkmodestr.equalsIgnoreCase("none")){
                checkmode=StaticConfig.CHECK_MODE_NONE;
            }
        }

        return checkmode;
    }
    /**
     * Creates the sessions root and this session's directory as needed, setting mSessionDir only
     * when the root is a directory; false means a directory could not be made, and the constructor
     * then skips loading.
     */
    private boolean storageReady() {
        File f = new File(fileDir.SESSIONS_DIR);
        if(!f.exists()) {
            f.mkdir();
        }
        if(f.exists() &&f.isDirectory()){
            mSessionDir = new File(f, mSessionId);
            if(!mSessionDir.exists()) {
                try{
                    mSessionDir.mkdir();
                }catch (Exception e){
                    errorlog.writelog("sessionstorageReady---"+e);
                    return false;
                }
            }
            if(!mSessionDir.exists() || !mSessionDir.isDirectory()){
                Log.d("storageReady", "fail to create this session dir:" + mSessionId);
                errorlog.writelog("storageReady---"+"fail to create sessions dir"+mSessionId);
                return false;
            }
            return true;
        } else {
            Log.d("storageReady", "fail to create sessions dir");
            errorlog.writelog("storageReady---"+"fail to create sessions dir");
            return false;
        }
    }

    /**
     * Package-private so SessionManager can persist a new session. The old file is deleted first,
     * and writeSessionState runs before the write so COMPLETE and TOTAL reflect the current
     * counters.
     */
    boolean saveSessionConfig() {
        File f = new File(mSessionDir, mSessionId + StaticConfig.SESSIONS_CONFIG_FILE);
        if(f.exists()) {
            delfiles.DeleteFolder(f.toString());

        }
        writeSessionState();
        return ConfigUtility.writeConfig(f, mConfig);
    }
    /**
     * Returns false when no config file exists, leaving an empty map and zero counters.
     */
    private boolean loadSessionConfig() {
        mConfig = new HashMap<String, String>();
        File f = new File(mSessionDir, mSessionId + StaticConfig.SESSIONS_CONFIG_FILE);
        if(!f.exists()){
            return false;
        }
        mConfig = ConfigUtility.readConfig(f);
        // The recorded length on disk overrides the stored AIOLENGTH; a missing AIOLENGTH is
        // filled from the file when it exists.
        f = new File(mSessionDir, mSessionId + StaticConfig.SUP_OUT_FILE);
        if(f.exists()){
            if(mConfig.get(AIOLENGTH) == null || f.length() != Long.parseLong(mConfig.get(AIOLENGTH))){
                mConfig.put(AIOLENGTH, String.valueOf(f.length()));
            }
        }

        readSessionState();
        return true;
    }

    /**
     * A parse failure is logged and stops the remaining fields, but the script is still looked up
     * by the SCRIPT key; setScript then overrides TOTAL with the script's own count.
     */
    private void readSessionState() {
        try{
            if(mConfig.get(COMPLETE) != null){
                mFinishedNumber = Integer.parseInt(mConfig.get(COMPLETE));
                mCurNumber = mFinishedNumber;
            }
            if(mConfig.get(TOTAL) != null){
                mTotalNumber = Integer.parseInt(mConfig.get(TOTAL));
            }
            if(mConfig.get(AIOLENGTH) != null){
                mAioLength = Long.parseLong(mConfig.get(AIOLENGTH));
            }
        }catch (Exception e){
            errorlog.writelog("sessionreadSessionState---"+e);
        }
        setScript(ScriptManager.getInstance().getScript(mConfig.get(SCRIPT)));
    }


    /**
     * A null script keeps the previous total, so a session whose script is not found reports the
     * stored TOTAL.
     */
    private void setScript(Script script) {
        mScript = script;
        if(mScript != null){
            mTotalNumber = mScript.getTotal();
        }
    }
    public Script getmScript(){
        return  mScript;
    }
    /**
     * Only COMPLETE and TOTAL are written; the cursor is not stored and is rebuilt from COMPLETE
     * on load.
     */
    private void writeSessionState() {
        mConfig.put(COMPLETE, ""+mFinishedNumber);
        mConfig.put(TOTAL, ""+mTotalNumber);
    }

    /**
     * Offsets arrive in bytes and Utility.writeOffset receives milliseconds. For example, at 16000
     * Hz, one channel and an AUDIO_BPP of 16, a byte offset of 64000 gives 64000*1000/16000/1/2 =
     * 2000 ms. The byte offsets are also kept in StaticConfig.starttimetemp and stoptimetemp.
     */
    public boolean saveOutputOffsetString(String inputPath,
                                    long starttiemlong,long endtimelong ,
                                    String Path,
                                    String name, boolean append,boolean allowSkip) {
        long totalLen=0;
        // A skip counts as success whatever writeOffset returns, and records "0s" as the last take
        // length.
        if(allowSkip==true){
            totalLen = Utility.writeOffset(0,0,
                    inputPath, Path, name,append);
            StaticConfig.starttimetemp=0;
            StaticConfig.stoptimetemp=0;
            errorlog.writelog("saveOutputOffsetString---"+"totalLen----"+totalLen);
            mLastRecordInfo= "0s";
            return true;
        }else {
            // byte offsets converted to milliseconds
            long startMs=starttiemlong*1000/getSampleRate()/getChannels()/(StaticConfig.AUDIO_BPP/8);
            long endMs=endtimelong*1000/getSampleRate()/getChannels()/(StaticConfig.AUDIO_BPP/8);
            totalLen = Utility.writeOffset(startMs,endMs,
                    inputPath, Path, name,append);
            StaticConfig.starttimetemp=starttiemlong;
            StaticConfig.stoptimetemp=endtimelong;
            errorlog.writelog("saveOutputOffsetString---"+"totalLen----"+totalLen);
            if(totalLen <= 0){
                Log.d("saveOutputOffsetString", "saveOutput fail:"+ totalLen);
                errorlog.writelog("saveOutputOffsetString "+"saveOutput fail:"+ totalLen);
                return false;
            }
            // The last-take text is the segment length in seconds; 2000 to 5000 ms gives "3.0s".
            mLastRecordInfo= (endMs-startMs)/1000.0 + "s";
            return true;
        }

    }

    /**
     * Converts the byte range of the raw input into a wave file; a non-positive byte count from
     * pcmToWave means failure. The length text divides bytes by rate, bytes per sample and channel
     * count: 96000 bytes at 16000 Hz, 16-bit, mono gives "3.0s".
     */
    private boolean saveOutputFile(String inputPath, String outputPath, long startOffset, long stopOffset, int sampleRate) {

        long totalLen =  Utility.pcmToWave(inputPath, startOffset, stopOffset, outputPath,  sampleRate,  StaticConfig.AUDIO_BPP,  StaticConfig.CHANNELS_NUMBER);
        if(totalLen <= 0){
            Log.d("saveOutputFile", "saveOutput fail:"+ totalLen);
            errorlog.writelog("saveOutputFile "+"saveOutput fail:"+ totalLen);
            return false;
        }
        mLastRecordInfo= (float)totalLen/sampleRate/(StaticConfig.AUDIO_BPP/8)/StaticConfig.CHANNELS_NUMBER + "s";
        return true;
    }

    private void notifyInfo() {
        if(mListener != null) {
            mListener.onInfoUpdate();
        }
    }

    private void notifyFinished() {
        if(mListener!= null) {
            mListener.onFinished();
        }
    }
    /**
     * Outside AIO mode, or when the recording file does not exist yet, mAioLength keeps its value.
     */
    private void loadAioLength() {
        if(!isAioMode()){
            return;
        }
        File f = new File(getTemFile());
        if(f.exists()) {
            mAioLength = f.length();
        }
    }
}
