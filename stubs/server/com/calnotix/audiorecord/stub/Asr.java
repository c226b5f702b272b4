// Part of the stub server: a stand-in for the app's backends, for tests and the start command.
package com.calnotix.audiorecord.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.calnotix.audiorecord.stub.StubServer.arr;
import static com.calnotix.audiorecord.stub.StubServer.obj;

/**
 * The stub's ASR recording server (code "0" and result true = OK) and update host: speaker codes
 * per project and speaker, project files, channels, picture and lead-reading zips, session
 * uploads checked against their MD5, per-sentence status, re-record and unbinding.
 */
final class Asr {
    private final StubServer s;
    /** "NO|uid" -> speaker */
    final Map<String, Speaker> speakers = new HashMap<>();
    /** "NO|uid" -> script names uploaded complete */
    final Map<String, Set<String>> complete = new HashMap<>();
    /** "NO|uid" -> channel -> {phoneId, deviceName} */
    final Map<String, Map<String, String[]>> channels = new HashMap<>();
    /** "NO|uid|session" -> speaker infos (name, gender, age, area, phone, os) */
    final Map<String, String> sessionSpeakers = new HashMap<>();
    /** "ZipName|Md5" of profiles announced through UploadProfile */
    final Set<String> profiles = new HashSet<>();
    /** "NO|uid|session" -> sentence id -> status */
    final Map<String, Map<Integer, Integer>> sentences = new HashMap<>();

    static final class Speaker {
        String code, projectNo, uid;
        boolean deleted;
        Date created = new Date();
    }

    Asr(StubServer s) {
        this.s = s;
    }

    Object answer(Req r) throws IOException {
        String path = r.path.startsWith("download/") ? "download" : r.path;
        synchronized (s) {
            switch (path) {
                case "api/AsrFile/CheckProjectInfo": return projectInfo(r);
                case "api/AsrFile/CheckSpeakerCodeStatus": return speakerStatus(r);
                case "api/AsrFile/ChannelSet": return channel(r);
                case "api/AsrFile/DownloadLeadInReadData": return zip(r, false);
                case "api/AsrFile/DownloadPicture": return zip(r, true);
                case "api/AsrFile/Upload": return upload(r);
                case "api/Asrdebug/Upload":
                case "api/AsrFile/UploadLogs": return stored(r);
                case "api/AsrFile/GetStatus": return status(r);
                case "api/AsrFile/UploadDatas": return uploadDatas(r);
                case "api/AsrFile/ReRecord": return reRecord(r);
                case "api/AsrFile/UnbindSpeakerCode": return unbind(r);
                case "api/AsrFile/CheckProfile": return checkProfile(r);
                case "api/AsrFile/UploadProfile": return uploadProfile(r);
                case "api/AsrFile/SetSessionSpeaker": return sessionSpeaker(r);
                case "download": return version(r);
                default: return null;
            }
        }
    }

    /** query names differ in case between calls (ProjectNO / ProjectNo / projectNO) */
    private static String any(Req r, String... names) {
        for (String n : names) {
            if (!r.get(n).isEmpty()) {
                return r.get(n);
            }
        }
        return "";
    }

    private static String no(Req r) {
        return any(r, "ProjectNO", "ProjectNo", "projectNO", "projectNo");
    }

    private static String uid(Req r) {
        return any(r, "Uid", "uid");
    }

    static JsonObject reply(boolean ok, String message) {
        return obj("code", "0", "result", ok, "message", message, "msg", message);
    }

    private static JsonObject refuse(String message) {
        return obj("code", "401", "result", false, "message", message, "msg", message);
    }

    private JsonObject projectInfo(Req r) {
        String no = no(r);
        StubServer.Project p = s.project(no);
        StubServer.Account a = s.account(uid(r));
        if (p == null) {
            return refuse("no such project: " + no);
        }
        if (a == null || s.binding(a, p) == null) {
            return refuse("project " + no + " is not bound to this speaker");
        }
        String key = p.no + "|" + a.uid;
        Speaker sp = speakers.get(key);
        String asked = r.get("SpeakerCode");
        if (!asked.isEmpty() && (sp == null || sp.deleted || !sp.code.equals(asked))) {
            return obj("code", "207", "result", false, "message", "speaker code " + asked + " is no longer valid");
        }
        if (sp == null || sp.deleted) {
            sp = new Speaker();
            sp.code = "SPK" + s.newId();
            sp.projectNo = p.no;
            sp.uid = a.uid;
            speakers.put(key, sp);
        }
        Set<String> done = complete.getOrDefault(key, new HashSet<>());
        List<JsonObject> files = new ArrayList<>();
        for (Map.Entry<String, String> e : p.scripts.entrySet()) {
            JsonObject f = obj("fileName", e.getKey(), "content", e.getValue(),
                    "isComplete", String.valueOf(done.contains(e.getKey())));
            for (Map.Entry<String, String> o : p.options.getOrDefault(e.getKey(), new HashMap<>()).entrySet()) {
                f.addProperty(o.getKey(), o.getValue());
            }
            files.add(f);
        }
        if (p.setting != null) {
            files.add(obj("fileName", "setting.json", "content", p.setting, "isComplete", "false"));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z");
        iso.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonObject o = obj("code", "0", "result", true, "message", "ok", "speakerCode", sp.code,
                "creationTime", iso.format(sp.created), "clientIp", "127.0.0.1",
                "authBook", p.authName == null ? null : obj("name", p.authName, "content", p.authContent),
                "data", obj("files", arr(files)));
        if (p.filterCode != null) {
            o.addProperty("filterCode", p.filterCode);
        }
        if (p.timeoutHours != null) {
            o.addProperty("timeoutHours", p.timeoutHours);
        }
        return o;
    }

    private JsonObject speakerStatus(Req r) {
        String code = r.get("SpeakerCode");
        for (Speaker sp : speakers.values()) {
            if (sp.code.equals(code) && sp.projectNo.equalsIgnoreCase(no(r)) && sp.uid.equals(uid(r))) {
                return obj("code", 0, "result", true, "message", "ok", "data", obj("speaker",
                        obj("speakerCode", sp.code, "projectNo", sp.projectNo, "uid", sp.uid, "isDelete", sp.deleted)));
            }
        }
        return obj("code", 404, "result", false, "message", "unknown speaker code", "data", null);
    }

    private JsonObject channel(Req r) {
        Map<String, String[]> held = channels.computeIfAbsent(no(r) + "|" + uid(r), k -> new TreeMap<>());
        String ch = r.get("Channel");
        String[] owner = held.get(ch);
        boolean free = owner == null || owner[0].equals(r.get("PhoneId"));
        if (free) {
            held.put(ch, new String[]{r.get("PhoneId"), r.get("DeviceName")});
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : held.entrySet()) {
            list.add(obj("channel", e.getKey(), "deviceName", e.getValue()[1]));
        }
        return obj("code", free ? 200 : 220, "result", free,
                "message", free ? "ok" : "channel " + ch + " is used by another device",
                "data", obj("deviceChannels", arr(list)));
    }

    private Object zip(Req r, boolean pictures) throws IOException {
        StubServer.Project p = s.project(no(r));
        if (p == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : (pictures ? p.pictures : p.leadReading).entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** keeps the file; null when it is missing, else the upload (its md5 checked by callers) */
    private StubServer.Upload keep(Req r) throws IOException {
        if (r.files.isEmpty()) {
            return null;
        }
        return s.keep(r, r.files.get(0), "uploads/" + (no(r).isEmpty() ? "debug" : no(r)) + "/" + uid(r));
    }

    private JsonObject upload(Req r) throws IOException {
        StubServer.Project p = s.project(no(r));
        if (p == null) {
            return reply(false, "no such project: " + no(r));
        }
        StubServer.Upload u = keep(r);
        if (u == null) {
            return reply(false, "no file received");
        }
        JsonObject o;
        if (!u.md5.equalsIgnoreCase(any(r, "Md5", "MD5"))) {
            o = reply(false, "MD5 check failed for " + u.fileName);
        } else {
            complete.computeIfAbsent(p.no + "|" + uid(r), k -> new HashSet<>()).add(r.get("ScriptName"));
            o = reply(true, "received " + u.fileName);
        }
        o.addProperty("fileSize", u.size);
        return o;
    }

    /** debug and log archives: kept, answered by their MD5 check */
    private JsonObject stored(Req r) throws IOException {
        StubServer.Upload u = keep(r);
        if (u == null) {
            return reply(false, "no file received");
        }
        boolean ok = u.md5.equalsIgnoreCase(any(r, "Md5", "MD5"));
        return reply(ok, ok ? "received " + u.fileName : "MD5 check failed");
    }

    private JsonObject status(Req r) {
        String session = r.get("Session");
        List<JsonObject> datas = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : sentences.getOrDefault(no(r) + "|" + uid(r) + "|" + session,
                new TreeMap<>()).entrySet()) {
            datas.add(obj("sentenceId", e.getKey(), "status", e.getValue()));
        }
        JsonObject o = reply(true, "ok");
        o.add("data", obj("status", arr(List.of(obj("session", session, "datas", arr(datas))))));
        return o;
    }

    private JsonObject uploadDatas(Req r) throws IOException {
        StubServer.Project p = s.project(no(r));
        if (p == null) {
            return reply(false, "no such project: " + no(r));
        }
        StubServer.Upload u = keep(r);
        if (u == null) {
            return reply(false, "no file received");
        }
        if (!u.md5.equalsIgnoreCase(any(r, "MD5", "Md5"))) {
            return reply(false, "MD5 check failed for " + u.fileName);
        }
        int id;
        try {
            id = Integer.parseInt(r.get("SentenceId").trim());
        } catch (NumberFormatException e) {
            return reply(false, "bad SentenceId");
        }
        sentences.computeIfAbsent(p.no + "|" + uid(r) + "|" + r.get("Session"), k -> new TreeMap<>()).put(id, 100);
        return reply(true, "received " + u.fileName);
    }

    private JsonObject reRecord(Req r) {
        String no = no(r);
        String uid = uid(r);
        String session = any(r, "session", "Session");
        sentences.remove(no + "|" + uid + "|" + session);
        Set<String> done = complete.get(no + "|" + uid);
        if (done != null) {
            done.removeIf(n -> n.matches(".*_S" + java.util.regex.Pattern.quote(session) + "\\.txt"));
        }
        return reply(true, "session " + session + " may be recorded again");
    }

    /** leaves the project: its live speaker code, if any, is deleted */
    private JsonObject unbind(Req r) {
        StubServer.Project p = s.project(no(r));
        if (p == null || s.account(uid(r)) == null) {
            return refuse("unknown project or speaker: " + no(r));
        }
        Speaker sp = speakers.get(p.no + "|" + uid(r));
        if (sp == null || sp.deleted) {
            return reply(true, "no speaker code bound to project " + p.no);
        }
        sp.deleted = true;
        return reply(true, "speaker code " + sp.code + " unbound");
    }

    private JsonObject checkProfile(Req r) {
        boolean known = profiles.contains(r.get("ZipName") + "|" + r.get("Md5").toLowerCase());
        for (StubServer.Upload u : s.uploads) {
            known |= u.fileName.equals(r.get("ZipName")) && u.md5.equalsIgnoreCase(r.get("Md5"));
        }
        return reply(known, known ? "already received" : "not received yet");
    }

    private JsonObject uploadProfile(Req r) {
        if (r.get("ZipName").isEmpty() || r.get("Md5").length() != 32) {
            return reply(false, "ZipName and Md5 are required");
        }
        profiles.add(r.get("ZipName") + "|" + r.get("Md5").toLowerCase());
        return reply(true, "profile kept");
    }

    private JsonObject sessionSpeaker(Req r) {
        if (s.project(no(r)) == null || s.account(uid(r)) == null || r.json == null || !r.json.has("infos")) {
            return reply(false, "unknown project or speaker, or no infos");
        }
        sessionSpeakers.put(no(r) + "|" + uid(r) + "|" + r.get("session"), r.json.get("infos").toString());
        return reply(true, "speaker set for session " + r.get("session"));
    }

    /** the update host: the version list, or a file kept under dir/download */
    private Object version(Req r) {
        if (r.path.endsWith(".json")) {
            return "[" + obj("apkData", obj("versionName", s.latestVersion)) + "]";
        }
        return null;
    }
}
