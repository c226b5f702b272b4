/*
 * Keeps one shared registry of recording sessions, keyed by the directory names found under the
 * sessions root, which is scanned when the instance is first created. A second map, filled only by
 * scanZipDir, pairs each directory name under ZIP_DIR with its absolute path. createSession
 * persists a new session's config before registering it, and setsInstanceidnull drops the instance
 * so the next getInstance rescans storage.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static SessionManager sInstance;
    private Map<String, Session> mSessions = new HashMap<String, Session>();
    /**
     * Directory name to absolute path; empty until scanZipDir is called.
     */
    private Map<String, String> mZips = new HashMap<String,String>();

    private SessionManager() {
        scanStorage();
    }

    public static void setsInstanceidnull(){
        sInstance =null;
    }

    /**
     * Created lazily on the first call.
     */
    public static SessionManager getInstance() {
        if(sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Clearing first means sessions whose directories were removed disappear; plain files are
     * ignored, and each directory becomes a Session that loads its own config.
     */
    public void scanStorage() {
        mSessions.clear();
        File f = new File(fileDir.SESSIONS_DIR);
        if(f.exists() && f.isDirectory()) {
            File[] dirs = f.listFiles();
            errorlog.writelog("scanStoragescan sessions dir:" + dirs);
            Log.d("scanStorage", "scan sessions dir:" + dirs);
            // listFiles returns null when the directory cannot be listed, so the scan stops with
            // an empty map.
            if(dirs == null) return;
            for(File child : dirs) {
                if(child.isDirectory()) {
                    String subdir = child.getName();
                    errorlog.writelog("scanStoragescan get dir:" + subdir);
                    Log.d("scanStorage", "scan get dir:" + subdir);
                    Session session = new Session(subdir);
                    mSessions.put(subdir, session);
                }
            }
        }
    }

    public void scanZipDir() {
        mZips.clear();
        File f = new File(fileDir.ZIP_DIR);
        if(f.exists() && f.isDirectory()) {
            File[] dirs = f.listFiles();
            errorlog.writelog("scanZipDirscan zips dir:" + dirs);
            Log.d("scanZipDir", "scan zips dir:" + dirs);
            if(dirs == null) return;
            for(File child : dirs) {
                if(child.isDirectory()) {
                    String subdir = child.getName();
                    errorlog.writelog("scanZipDirscan get dir:" + subdir);
                    Log.d("scanZipDir", "scan get dir:" + subdir);
                    String temppath = child.getAbsolutePath();
                    mZips.put(subdir,temppath);
                }
            }
        }
    }


    /**
     * Both getters return the live maps, so later scans clear and refill what callers hold.
     */
    public Map<String, String> getZips(){
        return mZips;
    }

    public Session getSession(String name) {
        return mSessions.get(name);
    }
    public Map<String, Session> getAllSessions() {
        return mSessions;
    }
    /**
     * A null or empty name or a null config gives null. setConfig always succeeds, so only a
     * failed config write rejects the session; on success it replaces any registered session of
     * the same name.
     */
    public Session createSession(String name, Map<String, String> config) {
        if(name == null || name.length() == 0 ||config == null) {
            return null;
        }

        Session session = new Session(name);
        if(!session.setConfig(config) || !session.saveSessionConfig()) {
            return null;
        } else {
            mSessions.put(name, session);
        }
        return session;
    }
}
