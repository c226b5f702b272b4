package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.activity.ShortAudioActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Random;

/** A session recorded take by take, and short audio; the microphone is fed with made samples. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * ID is the script file name. The session folder and the wav are named after it.
     */
    private static final String UID = "1001", NO = "P001", ID = "P001_B1_S1.txt";
    /**
     * Must match the samplerate and single channel in the project settings below.
     */
    private static final int RATE = 16000;
    private final Mic mic = new Mic();
    private Application app;

    /** The microphone: hands out the chunks a test feeds, blocking like a real one in between. */
    static class Mic {
        /**
         * Bytes of a chunk the reader took only part of stay in rest and are served from restPos
         * on the next read.
         */
        private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
        private byte[] rest;
        private int restPos;
        private boolean waiting;

        /**
         * Gives out at most size bytes of the current chunk. For example, a 3200-byte chunk read
         * 1280 at a time comes out as 1280, 1280 and 640. With nothing queued, it polls every 5
         * ms. It returns 0 once recording has stopped or the thread is interrupted.
         */
        int read(AudioRecord ar, byte[] b, int off, int size) {
            while (true) {
                synchronized (this) {
                    if (rest == null) {
                        rest = queue.poll();
                        restPos = 0;
                    }
                    if (rest != null) {
                        int n = Math.min(size, rest.length - restPos);
                        System.arraycopy(rest, restPos, b, off, n);
                        restPos += n;
                        if (restPos == rest.length) {
                            rest = null;
                        }
                        waiting = false;
                        return n;
                    }
                    waiting = true;
                }
                // The state check and the sleep happen outside the lock, so feed can add a chunk
                // meanwhile.
                if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return 0;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        }

        /**
         * waiting is set only by a read that found nothing. True here means the reader came back
         * for more after taking the last byte.
         */
        synchronized boolean drained() {
            return waiting && queue.isEmpty() && rest == null;
        }

        // feeds pcm and waits until the reader took all of it and asked for more
        void feed(byte[] pcm) throws InterruptedException {
            // take() checks the wav length right after this returns. It relies on the reader's
            // next call coming only after the previous chunk was handled.
            synchronized (this) {
                waiting = false;
                queue.add(pcm);
            }
            waitFor(this::drained);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord in these tests reads from mic.
        ShadowAudioRecord.setSourceProvider(ar -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                return mic.read(ar, b, off, size);
            }
        });
        fileDir.tryCreateExtDir(Robolectric.buildActivity(Activity.class).get());
        ProjectTryUseUtil.readlang("en.txt", app);
        StaticConfig.speakeruid = UID;
        StaticConfig.ProjectNUM = NO;
        PreferencesUtil.setUserId(app, UID);
    }

    @After
    public void tearDown() {
        // Stopping makes the read loop see a non-recording state and return 0, so no reader is
        // left polling.
        AudioRecorder.getInstance().stopRecord();
        ShadowAudioRecord.clearSource();
    }

    /** 16 kHz 16-bit mono: quiet room noise, with speech-like bursts in the middle part. */
    static byte[] pcm(double silence, double speech, double tail) {
        // The fixed seed gives the same samples on every run, so the quality checks always decide
        // the same way.
        Random rnd = new Random(7);
        // For example, pcm(1.5, 1.5, 1.5) makes 24000 samples per part, 72000 samples in all,
        // which is 144000 bytes.
        int n1 = (int) (silence * RATE), n2 = (int) (speech * RATE), n3 = (int) (tail * RATE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n1 + n2 + n3; i++) {
            // Noise with a standard deviation of 40, far below the speech peaks checked later.
            double v = rnd.nextGaussian() * 40;
            int j = i - n1;
            // Speech comes in bursts. Each 4800-sample (0.3 s) stretch has 3600 samples (0.225 s)
            // of tone and 0.075 s of noise only.
            if (j >= 0 && j < n2 && j % 4800 < 3600) {
                double t = (double) j / RATE;
                v += 9000 * Math.sin(2 * Math.PI * 220 * t) + 3000 * Math.sin(2 * Math.PI * 660 * t);
            }
            // Clamped to the 16-bit range, then written low byte first.
            short s = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
            out.write(s & 0xff);
            out.write((s >> 8) & 0xff);
        }
        return out.toByteArray();
    }

    /** What fetching the project leaves: script, settings, per-script settings, task file, session. */
    private void fetchedProject(boolean isShort, String scriptLines, String... tasks) throws Exception {
        // The per-project settings give 16 kHz, 16 bits, one channel, 500 ms head and tail
        // silence, and an SNR check at 10.
        write(fileDir.SCRIPTS_DIR + "/" + ID, "header\n" + scriptLines);
        write(fileDir.SETTING_DIR + UID + "_" + NO + "_setting.json", "{\"isshort\":\"" + (isShort ? "YES" : "NO")
                + "\",\"session\":[{\"channelnum\":\"0\",\"samplerate\":\"16000\",\"recmode\":\"aio\","
                + "\"minspeechsegment\":\"200\",\"audiosource\":\"MIC\",\"allowskip\":\"YES\",\"channels\":\"1\","
                + "\"check_cliprate\":\"NO\",\"check_snr\":\"YES\",\"snr\":\"10\",\"check_head_tail\":\"YES\","
                + "\"headsilence\":\"500\",\"tailsilence\":\"500\",\"bit_rate\":\"16\",\"stopbutton\":\"click\"}]}");
        // The settings have to be accepted before a session can be built.
        assertTrue(ProjectTryUseUtil.setProConfig(NO, app));
        // The per-script settings in CONFIGDIR are named after the script. fileIsAllowSkipCount 1
        // is what skip_allowedOnce tests.
        write(fileDir.CONFIGDIR + ID, "fileTopic\t\nfileCanForceBreak\t1\nfileForceUseBlueToothHeadset\t0\n"
                + "fileMinLength\t0\nfileMaxLength\t0\nfileIsShowCode\t0\nfileIsAllowSkip\t1\n"
                + "fileIsAllowSkipCount\t1\nhighlightTime\t0\ncanTextFlash\t0\n");
        StringBuilder task = new StringBuilder();
        for (String t : tasks) {
            task.append(t).append("\t0\tstart\n");
        }
        write(fileDir.USERTASK_DIR + "/" + UID + "_" + NO + "_start.txt", task.toString());
        // as the recording screen's launcher does
        ScriptManager.setScriptManagerInstanceidnull();
        SessionManager.setsInstanceidnull();
        // The session's config is initconfig.xml with the script set to ID.
        Map<String, String> config = ConfigUtility.readConfig(file("initconfig.xml"));
        config.put(Session.SCRIPT, ID);
        assertNotNull(SessionManager.getInstance().createSession(ID, config));
    }

    private SessionActivity startSession() throws Exception {
        Intent intent = new Intent(app, SessionActivity.class).putExtra("ID", ID);
        SessionActivity act = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        idleFor(3000);  // the "please wait" dialog, then the recorder starts
        // A wav of exactly 44 bytes, a header and no audio, means the recorder has opened the
        // file.
        waitFor(() -> wav().length() == 44);
        return act;
    }

    private static File wav() {
        return new File(fileDir.SESSIONS_DIR + "/" + ID + "/P001_B1_S1.wav");
    }

    private static File seg() {
        return new File(fileDir.SESSIONS_DIR + "/" + ID + "/P001_B1_S1.seg");
    }

    /**
     * Fails if the control is hidden or disabled, rather than clicking it anyway.
     */
    private static void click(Activity act, int id) {
        View v = act.findViewById(id);
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    // record, speak (the fed samples), stop; then the take is checked and saved or refused
    private void take(SessionActivity act, byte[] voice) throws Exception {
        click(act, R.id.btnRecord);
        long before = wav().length();
        mic.feed(voice);
        // Every fed byte lands in the wav while recording.
        assertEquals(before + voice.length, wav().length());
        idleFor(1200);  // countdown until Stop shows
        click(act, R.id.btnStop);
        idleFor(1100);  // tail silence, then the check
    }

    @Test
    public void session_recordedToTheEnd_withARefusedTake() throws Exception {
        fetchedProject(false, "u1<->first sentence\nu2<->second sentence\n", ID, "P001_B1_S2.txt");
        SessionActivity act = startSession();
        mic.feed(new byte[3200]);  // the recorder's first buffer, which it drops
        TextView count = act.findViewById(R.id.count);
        // The count reads as the current sentence out of the sentences in the script.
        assertEquals("1/2", count.getText().toString());

        // 1.5 s of quiet on each side is more than the 500 ms head and tail silence the settings
        // ask for.
        byte[] good = pcm(1.5, 1.5, 1.5);
        take(act, good);
        assertEquals("2/2", count.getText().toString());

        // replay the take just kept
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A 500 ms duration with no preparation delay lets the replay end within the waits below.
        click(act, R.id.replay);
        idleFor(1000);
        // The replay file is a header plus the kept take's samples.
        assertEquals(44 + good.length, new File(fileDir.REPLAYDIR + "temp.wav").length());
        idleFor(1000);
        assertTrue(act.findViewById(R.id.btnRecord).isEnabled());

        // only room noise: refused by the check, nothing saved
        take(act, pcm(3, 0, 0));
        // Noise alone is refused. The message starts with the a434 text.
        TextView msg = dialogView(R.id.attentionText);
        assertTrue(msg.getText().toString(), msg.getText().toString().startsWith(StaticConfig.langMap.get("a434")));
        dialogView(R.id.attentionBtn).performClick();
        // The .seg still holds only the title and the first take.
        assertEquals(2, read(seg()).split("\r\n").length);

        take(act, good);
        assertEquals(View.VISIBLE, act.findViewById(R.id.btnComplete).getVisibility());
        click(act, R.id.btnComplete);
        dialogView(R.id.id_btn_ok).performClick();
        idle();
        dialogView(R.id.nextrecordbtn).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(22, shadowOf(act).getResultCode());

        // .seg: title, then a line per kept take: uid, session, take, length, start and end in ms
        String[] lines = read(seg()).split("\r\n");
        // Title plus two kept takes. The refused take left no line.
        assertEquals(3, lines.length);
        byte[] audio = Files.readAllBytes(wav().toPath());
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
        // The refused take's samples stay in the wav: 44 + 2 × 144000 + 96000 = 384044 bytes.
        assertEquals(44 + 2 * good.length + pcm(3, 0, 0).length, audio.length);
        for (int i = 1; i <= 2; i++) {
            String[] f = lines[i].split("<->");
            assertEquals("u" + i, f[0]);
            assertEquals("1", f[2]);
            long start = Long.parseLong(f[4]), end = Long.parseLong(f[5]);
            // A take lasts good.length / 32 ms: 144000 bytes is 4500 ms, within 2 ms.
            assertEquals(good.length * 1000L / (RATE * 2), end - start, 2);
            int peak = 0;
            // At 16 kHz, 16-bit mono, one ms is 32 bytes, and times are counted from the end of
            // the 44-byte header.
            for (long p = 44 + start * 32; p + 1 < Math.min(audio.length, 44 + end * 32); p += 2) {
                // Low byte first. The shifted high byte carries the sign.
                peak = Math.max(peak, Math.abs((short) ((audio[(int) p] & 0xff) | (audio[(int) p + 1] << 8))));
            }
            // Noise alone stays far below 8000, so the span must cover the tones.
            assertTrue("speech inside take " + i, peak > 8000);
        }
        // The recorded script is marked ended and the next one stays at start.
        assertEquals("P001_B1_S1.txt\t0\tend\nP001_B1_S2.txt\t0\tstart\n",
                read(new File(fileDir.USERTASK_DIR + "/" + UID + "_" + NO + "_start.txt")));
    }

    @Test
    public void skip_allowedOnce() throws Exception {
        fetchedProject(false, "u1<->first sentence\nu2<->second sentence\n", ID);
        SessionActivity act = startSession();
        // The first skip is taken. The second is refused, since one skip is allowed.
        for (int i = 0; i < 2; i++) {
            click(act, R.id.btnError);
            ListView list = dialogView(R.id.itemList);
            assertEquals(StaticConfig.langMap.get("skipSession"), list.getAdapter().getItem(0));
            shadowOf(list).performItemClick(0);
            idle();
        }
        assertEquals(StaticConfig.langMap.get("a289"), ShadowToast.getTextOfLatestToast());
        // ending the session early asks for the supervisor's password
        click(act, R.id.btnError);
        ListView list = dialogView(R.id.itemList);
        assertEquals(StaticConfig.langMap.get("finishSession"), list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        idle();
        ((TextView) dialogView(R.id.errorpwd)).setText("wrong");
        dialogView(R.id.erroryesBtn).performClick();
        // A wrong password keeps the session open and shows the "100" text.
        assertEquals(StaticConfig.langMap.get("100"),
                ((TextView) dialogView(R.id.errormsgText)).getText().toString());
        assertFalse(act.isFinishing());
        String[] lines = read(seg()).split("\r\n");
        assertEquals(2, lines.length);
        // A skipped sentence gets a line with zeros for take, length, start and end.
        assertEquals("u1<->P001_B1_S1<->0<->0<->0<->0", lines[1]);
        assertEquals("2/2", ((TextView) act.findViewById(R.id.count)).getText().toString());
        // After a skip, the task line reads "recording", not "end".
        assertEquals("P001_B1_S1.txt\t0\trecording\n",
                read(new File(fileDir.USERTASK_DIR + "/" + UID + "_" + NO + "_start.txt")));
        // the right word ends the session by force: result 55
        ((TextView) dialogView(R.id.errorpwd)).setText("password_placeholder");
        // Ending by force finishes the screen with result 55.
        dialogView(R.id.erroryesBtn).performClick();
        assertTrue(act.isFinishing());
        assertEquals(55, shadowOf(act).getResultCode());
    }

    @Test
    public void leadIn_skipsPunctuationOnlyWords() throws Exception {
        fetchedProject(false, "u1<->...so it begins\n", ID);
        // The lead-in word list knows only "hello", which is not in the sentence.
        write(fileDir.SOUNDPACKAGE + "/" + UID + "_" + NO + "/leadinread/word2index.txt", "hello\t1.wav\n");
        StaticConfig.currentSessionIsShowLeadReading = "1";
        // currentSessionIsShowLeadReading is static, so it is reset even when the test fails.
        try {
            SessionActivity act = startSession();
            click(act, R.id.comprehenBtn);
            // The a306 toast is shown, and recording stays possible.
            assertEquals(StaticConfig.langMap.get("a306"), ShadowToast.getTextOfLatestToast());
            assertTrue(act.findViewById(R.id.btnRecord).isEnabled());
        } finally {
            StaticConfig.currentSessionIsShowLeadReading = "0";
        }
    }

    @Test
    public void shortAudio_eachSentenceSaved() throws Exception {
        // Short-audio lines are number, text and, optionally, a tip. The first text is shown.
        fetchedProject(true, "1<->first sentence<->say it slowly\n2<->second sentence\n", ID);
        // the project sets no tail silence
        File setting = new File(fileDir.SETTING_DIR + UID + "_" + NO + "_setting.json");
        write(setting.getPath(), read(setting).replace("\"tailsilence\":\"500\"", "\"tailsilence\":\"\""));
        Intent intent = new Intent(app, ShortAudioActivity.class).putExtra("ID", ID);
        ShortAudioActivity act = Robolectric.buildActivity(ShortAudioActivity.class, intent).setup().get();
        assertEquals("first sentence", ((TextView) act.findViewById(R.id.tv_tips_text)).getText().toString());
        CheckBox rec = act.findViewById(R.id.cb_broadcast);
        byte[] voice = pcm(1, 1.5, 1);
        for (int i = 1; i <= 2; i++) {
            // Checking starts a sentence's recording and unchecking ends it. Each sentence gets
            // its own wav, numbered from 1.
            rec.setChecked(true);
            mic.feed(voice);
            rec.setChecked(false);
            idle();
            File wav = new File(fileDir.SHORTAUDIO + "/P001_B1_S1/B1_S1_C1_" + i + ".wav");
            // The whole voice is kept, header plus samples, with no silence trimmed.
            assertEquals(44 + voice.length, wav.length());
            assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
        }
        // The short-audio .seg is a JSON array with one complete entry per sentence.
        JSONArray seg = new JSONArray(read(new File(fileDir.SHORTAUDIO + "/P001_B1_S1.seg")));
        assertEquals(2, seg.length());
        for (int i = 0; i < 2; i++) {
            assertTrue(seg.getJSONObject(i).getBoolean("complete"));
            assertEquals(ID, seg.getJSONObject(i).getString("scriptName"));
            assertTrue(seg.getJSONObject(i).getString("path").endsWith("_C1_" + (i + 1) + ".wav"));
        }
        assertEquals("P001_B1_S1.txt\t0\tend\n",
                read(new File(fileDir.USERTASK_DIR + "/" + UID + "_" + NO + "_start.txt")));
        // the list in the drawer replays a saved sentence
        RecyclerView rv = act.findViewById(R.id.rv_short_audio);
        // Laid out so the first row's holder exists.
        layOut(rv, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_replay).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.waveView).getVisibility());
        dialogView(R.id.btn_next).performClick();
        // Next finishes with result 22, as a completed session does.
        assertEquals(22, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }
}
