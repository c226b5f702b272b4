/*
 * Quality-checks a finished take before it may be saved. The start offset is moved past the
 * opening of the take and both offsets are shifted by the AIO length in AIO mode. The range is
 * written as a WAV file in the replay dir and checked by checkWave3.check. Its result string can
 * then be replaced by a missing-segment or maximum-length message, or forced to "OK" when text is
 * skipped. "OK" marks success and passes the unshifted offsets to RecordStepSave; any other string
 * is stored as the last record info and leads to RecordStepDelay.
 */
package com.calnotix.audiorecord;

import android.media.AudioFormat;
import android.util.Log;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RecordStepValidate extends RecordStep {

	private long mStartOffset, mEndOffset;
	private boolean isSkipText;

	public RecordStepValidate(Session session, long startOffset, long endOffset, boolean skiptext) {
		super(session);
		mStartOffset = startOffset;
		mEndOffset = endOffset;
		isSkipText = skiptext;
	}

	@Override
	public void doWork() {
		long startTime = System.currentTimeMillis();
		
		errorlog.writelog("doWork pcmQuality" + "unknown");
		// Skips sampleRate * channels / 2 past the start before checking, e.g. 16000 Hz mono adds
		// 8000.
		long mSOffset = mStartOffset + session.getSampleRate() * session.getChannels() / 2;
		long mEOffset = mEndOffset;
		
		if(session.isAioMode()){
			mSOffset = mSOffset + session.getAioLength();
			mEOffset = mEndOffset + session.getAioLength();
		}
		
		String pcmQuality = "unknown";
		try {
		String tempwave = fileDir.REPLAYDIR + "temp.wav";
		
		// The WAV header takes its format from StaticConfig while the check below takes its rate
		// and channels from the session.
		savereplaywav(session.getTemFile(), mSOffset, mEOffset, tempwave, StaticConfig.SAMPLE_RATE, StaticConfig.AUDIO_BPP, (StaticConfig.CHANNELS_IN == AudioFormat.CHANNEL_IN_MONO ? 1 : 2));
		
		if (new File(tempwave).exists()) {
			// Returns "OK" when the take passes; any other string is treated as a failure message.
			pcmQuality = checkWave3.check(tempwave, session.getMinSnr(), session.getHeadSilence(),
				session.getTailSilence(), session.getMinSpeechSegment(),
				0, session.getSampleRate(), session.getChannels(), session.getCheckCliprate(), session.getCheckHead_Tail(), session.getCheckSnr());
		}else{
			pcmQuality = "\u68c0\u6d4b\u5f02\u5e38";
			session.setLastRecordInfo(pcmQuality);
			session.setRecordStatus("fail");
			RecordController.getInstance().setStep(new RecordStepDelay(session));
		}
		
		}catch(Exception e){
			errorlog.writelog("rexordstepvalidatedowork---"+e);
		}

		Log.d("xxx", "finish check wave, ret: " + pcmQuality + " take time:"
				+ (System.currentTimeMillis() - startTime));
		
		errorlog.writelog("pcmQuality---" + pcmQuality);
		
		// From the second script item onward in AIO mode, a missing segment file in the session
		// dir overrides the check result.
		if(session.getCurNumber()>=1&&session.isAioMode()){
			String raw_path = fileDir.SESSIONS_DIR + "/" + session.getSessionId() + "/" +session.getSessionId().replace(".txt", "") + StaticConfig.AIO_SEG_FILE;
			File final_file = new File(raw_path);
		    if(!final_file.exists()){
		    	pcmQuality = StaticConfig.langMap.get("a102") + "a102-999";  //没有进行录音
		    }
		}
		
		// A MaxRecordLength of 0 turns this limit off; otherwise a text running longer than it
		// fails whatever the check said.
		if(StaticConfig.MaxRecordLength != 0 && StaticConfig.currentTextSecond > StaticConfig.MaxRecordLength) {
			pcmQuality = StaticConfig.langMap.get("a259") + " " + StaticConfig.MaxRecordLength + " "  + StaticConfig.langMap.get("a268");
		}
		
		errorlog.writelog("pcmQuality calc---" + pcmQuality);
		
		// Skipping text bypasses every result above and always saves.
		if(isSkipText){
			pcmQuality = "OK";
		}
		
		if (pcmQuality.equalsIgnoreCase("OK")) {
			
			// Only a real pass resets skipCount; a forced pass leaves it unchanged.
			if(!isSkipText){
				StaticConfig.skipCount = 0;
			}
			session.setRecordStatus("success");
			// The original offsets are passed on, not the shifted check range.
			RecordController.getInstance().setStep(new RecordStepSave(session, mStartOffset, mEndOffset, isSkipText));
		} else {
			session.setLastRecordInfo(pcmQuality);
			session.setRecordStatus("fail");
			RecordController.getInstance().setStep(new RecordStepDelay(session));
		}
	}
	

	/**
	 * Writes a 44-byte canonical PCM WAV header followed by PCM data read from pcmpath after
	 * skipping start bytes, and returns end - start, or -1 if any exception occurs.
	 */
	private long savereplaywav(String pcmpath, long start, long end, String wavepath, int sample, int bpp, int channel){
		long byte_sum = 0;
		try{
			
			FileInputStream pcmstream = new FileInputStream(pcmpath);
			FileOutputStream out = new FileOutputStream(wavepath);
			
		    pcmstream.skip(start);
		    byte_sum =  end - start;
		    // RIFF chunk size is the data size plus the 36 header bytes after that field.
		    long totaldatalen = byte_sum + 36;   // 预留36Byte Chunk ID、Chunk Size、Format
		    // E.g. 16000 Hz, 16 bits, mono gives 16000 * 16 * 1 / 8 = 32000 bytes per second.
		    long byteRate = sample * bpp * channel / 8;

		    byte[] header = new byte[44];

		    header[0] = 'R'; // RIFF
		    header[1] = 'I';
		    header[2] = 'F';
		    header[3] = 'F';

		    // Multi-byte WAV fields are stored little-endian, least significant byte first.
		    header[4] = (byte) (totaldatalen & 0xff);// Chunk Size
		    header[5] = (byte) ((totaldatalen >> 8) & 0xff);
		    header[6] = (byte) ((totaldatalen >> 16) & 0xff);
		    header[7] = (byte) ((totaldatalen >> 24) & 0xff);

		    header[8] = 'W';// WAVE
		    header[9] = 'A';
		    header[10] = 'V';
		    header[11] = 'E';

		    header[12] = 'f'; // 'fmt ' chunk
		    header[13] = 'm';
		    header[14] = 't';
		    header[15] = ' ';

		    header[16] = 16; // 4 bytes: size of 'fmt ' chunk //格式块长度
		    header[17] = 0;
		    header[18] = 0;
		    header[19] = 0;
		    header[20] = 1; // format = 1//编码方式 1 为 PCM
		    header[21] = 0;
		    header[22] = (byte) channel;//声道数,1表示单声道,2表示双声道
		    header[23] = 0;
		    header[24] = (byte) (sample & 0xff);//采样率
		    header[25] = (byte) ((sample >> 8) & 0xff);
		    header[26] = (byte) ((sample >> 16) & 0xff);
		    header[27] = (byte) ((sample >> 24) & 0xff);
		    header[28] = (byte) (byteRate & 0xff);//数据传输率 (每秒字节数) 单声道×每次采样字节数×采样频率
		    header[29] = (byte) ((byteRate >> 8) & 0xff);
		    header[30] = (byte) ((byteRate >> 16) & 0xff);
		    header[31] = (byte) ((byteRate >> 24) & 0xff);
		    header[32] = (byte) (channel * bpp / 8);//块对齐字节数 = 通道数 × 每次采样得到的样本位数/8
		    header[33] = 0;
		    header[34] = (byte) bpp;// bits per sample//每个样本的数据位数
		    header[35] = 0;
		    header[36] = 'd';
		    header[37] = 'a';
		    header[38] = 't';
		    header[39] = 'a';
		    header[40] = (byte) (byte_sum & 0xff);
		    header[41] = (byte) ((byte_sum >> 8) & 0xff);
		    header[42] = (byte) ((byte_sum >> 16) & 0xff);
		    header[43] = (byte) ((byte_sum >> 24) & 0xff);
		    out.write(header, 0, 44);//wave

	
			byte[] buff = new byte[1024];
			int count = 0;
						
			while ((count = pcmstream.read(buff)) != -1) {
				out.write(buff, 0, count);
			}
			
			out.flush();
			pcmstream.close();
			out.close();
		
		}catch(Exception e){
			errorlog.writelog("untilitypcmtowave---"+e);
			return -1;
		}
		
		return byte_sum;
	}
}
