/*
 * Appends timestamped lines to text logs under fileDir.LOG_DIR, creating the directory first. Each
 * line is time----speakeruid----ProjectNUM----message followed by CRLF, with the fields read from
 * StaticConfig. writelog and writeCatchException stamp GMT+8 wall time, store that and the local
 * time in StaticConfig, and rename a file larger than 30,000 bytes before appending. writepinglog
 * stamps local time into both the line and the file name. Any IOException is silently dropped, so
 * a failed write loses the message.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class errorlog {

    public static void writelog(String logContext) {

        /// create log directory
        File f1 = new File(fileDir.LOG_DIR);
        if (!(f1.exists() && f1.isDirectory())) {
            f1.mkdirs();
        }

        String time = "";

        try {
            File f = new File(fileDir.LOG_DIR + "/log.txt");

            String f_time = "";
            String p_time = "";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

            long currentTime = Calendar.getInstance().getTimeInMillis();
            TimeZone l = TimeZone.getDefault();
            TimeZone lat = TimeZone.getTimeZone("GMT+8");

            // Shifts the instant by the difference in raw offsets so that the default-zone
            // formatter prints GMT+8 wall time: on a UTC+0 device at 12:00 this adds 8 hours and
            // prints 20:00. Raw offsets ignore daylight saving.
            long bj_time = currentTime - (l.getRawOffset() - lat.getRawOffset());

            f_time = sdf1.format(bj_time);
            p_time = sdf1.format(currentTime);

            time = f_time;

            StaticConfig.BeiJingTimeZone = f_time;
            StaticConfig.AreaTimeZone = p_time;

            FileWriter fw = null;
            if (f.exists()) {
                // Past 30,000 bytes the file is renamed with the uid and timestamp, and the append
                // below starts a new log.txt.
                if (f.length() > (30 * 1000))   ///// more than 30 KB then new file
                {
                    f.renameTo(new File(fileDir.LOG_DIR + "/android_" + StaticConfig.speakeruid + "_" + time + "_log.txt"));
                }
            }

            fw = new FileWriter(fileDir.LOG_DIR + "/log.txt", true);

            String writebuf1 = time + "----" + StaticConfig.speakeruid + "----" + StaticConfig.ProjectNUM + "----" + logContext + "\r\n";
            fw.write(writebuf1);
            fw.close();

        } catch (IOException e) {

        }
    }

    /**
     * Unlike writelog, this stamps local time and writes to a file named after ProjectNUM and the
     * current second, so calls within the same second share one file.
     */
    public static void writepinglog(String logContext) {

        /// create log directory
        File f1 = new File(fileDir.LOG_DIR);
        if (!(f1.exists() && f1.isDirectory())) {
            f1.mkdirs();
        }

        try {

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String time = sdf1.format(new Date());

            File f = new File(fileDir.LOG_DIR + "/" + "android_" + StaticConfig.speakeruid + "_" + time + "_log.txt");

            if (f.exists()) {
                if (f.length() > (10 * 1000))   ///// more than 10 KB then new file
                {
                    time = sdf1.format(new Date());
                }
            }

            FileWriter fw = new FileWriter(fileDir.LOG_DIR + "/" + "android_" + StaticConfig.ProjectNUM + "_" + time + "_log.txt", true);

            String writebuf1 = time + "----" + StaticConfig.speakeruid + "----" + StaticConfig.ProjectNUM + "----" + logContext + "\r\n";
            fw.write(writebuf1);
            fw.close();

        } catch (IOException e) {

        }
    }

    public static void writeCatchException(String logContext) {

        /// create log directory
        File f1 = new File(fileDir.LOG_DIR);
        if (!(f1.exists() && f1.isDirectory())) {
            f1.mkdirs();
        }

        String time = "";

        try {
            File f = new File(fileDir.LOG_DIR + "/catchexception.txt");

            String f_time = "";
            String p_time = "";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

            long currentTime = Calendar.getInstance().getTimeInMillis();
            TimeZone l = TimeZone.getDefault();
            TimeZone lat = TimeZone.getTimeZone("GMT+8");

            long bj_time = currentTime - (l.getRawOffset() - lat.getRawOffset());

            f_time = sdf1.format(bj_time);
            p_time = sdf1.format(currentTime);

            time = f_time;

            StaticConfig.BeiJingTimeZone = f_time;
            StaticConfig.AreaTimeZone = p_time;

            FileWriter fw = null;
            if (f.exists()) {
                if (f.length() > (30 * 1000))   ///// more than 30 KB then new file
                {
                    // Rollover here renames to the same android_uid_time_log.txt pattern that
                    // writelog uses.
                    f.renameTo(new File(fileDir.LOG_DIR + "/android_" + StaticConfig.speakeruid + "_" + time + "_log.txt"));
                }
            }

            fw = new FileWriter(fileDir.LOG_DIR + "/catchexception.txt", true);

            String writebuf1 = time + "----" + StaticConfig.speakeruid + "----" + StaticConfig.ProjectNUM + "----" + logContext + "\r\n";
            fw.write(writebuf1);
            fw.close();

        } catch (IOException e) {

        }
    }
}
