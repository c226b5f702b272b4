// Part of the stub server: a stand-in for the app's backends, for tests and the start command.
package com.calnotix.audiorecord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's backends, for tests and the start command: the people/sign server,
 * the ASR recording server, the dots server and the update host, all on one JDK HttpServer at
 * 127.0.0.1 and a free port. State is in memory; files (uploads, signatures, outbox.txt of
 * verification codes) go to the folder given to start(). Paths: People (sign, dots), Asr.
 *
 *   StubServer s = StubServer.start(dir); s.pointApp();     // StaticConfig server fields -> s.url()
 *   Account a = s.addAccount("13800000000", "secret");      // a.uid, a.token, a.dotsToken, ...
 *   Project p = s.addProject("P001", "Demo");  p.script("P001_a_S1.txt", "header", "1<->text");
 *   Binding b = s.bind(a, p);
 *   s.uploads(), s.calls("ReRecord"), s.lastCode(to), s.sendCode(to), s.speakerCode(a, p),
 *   s.completeScripts(a, p), s.sentences(a, p, session), s.account(key), s.binding(a, p), s.stop()
 */
public class StubServer {
    final File dir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final SecureRandom random = new SecureRandom();
    private final People people = new People(this);
    private final Asr asr = new Asr(this);

    final List<Account> accounts = new ArrayList<>();
    final List<Project> projects = new ArrayList<>();
    final List<Binding> bindings = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    final List<String[]> codes = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, String>>> calls = new ArrayList<>();
    private int nextId = 1000;
    /** version the update host reports; defaults to the app's own version name */
    public volatile String latestVersion = appVersion();

    public static class Account {
        public String uid, accountId, username, password, token, dotsToken;
        public String name = "", gender = "1", birthday = "", email = "", mobile = "", pic = "";
        public String countryId = "0", stateId = "0", cityId = "0", nativeId = "0";
        public String contactInfo = "", referrers = "", thirdId = "", loginTag = "";
        /** guardian: parent name/contact once bound through bindingParent */
        public String parentName = "", parentContact = "";
        public final List<Map<String, String>> children = new ArrayList<>();
        /** picUrl of the account's saved signature, null if none */
        public String signature;
        public boolean cancelled, dataDeleted;
    }

    public static class Project {
        public String id, no, name, platNo, status = "0";
        public String authName = "Authorization", authContent = "<p>I agree that my recordings may be used.</p>";
        public String filterCode, timeoutHours;
        /** "1" lets the speaker choose the script order (project list flag) */
        public String canChooseOrder = "0";
        public String setting = "{\"isshort\":\"NO\",\"session\":[{\"channelnum\":\"0\",\"samplerate\":\"16000\","
                + "\"recmode\":\"aio\",\"minspeechsegment\":\"200\",\"audiosource\":\"MIC\",\"allowskip\":\"YES\","
                + "\"channels\":\"1\",\"check_cliprate\":\"NO\",\"check_snr\":\"NO\",\"snr\":\"5\","
                + "\"check_head_tail\":\"NO\",\"headsilence\":\"500\",\"tailsilence\":\"500\",\"bit_rate\":\"16\","
                + "\"stopbutton\":\"YES\"}]}";
        /** script file name -> text; options per script name (minLength, topic, allow_skip, ...) */
        public final Map<String, String> scripts = new LinkedHashMap<>();
        public final Map<String, Map<String, String>> options = new LinkedHashMap<>();
        public final Map<String, byte[]> pictures = new LinkedHashMap<>();
        public final Map<String, byte[]> leadReading = new LinkedHashMap<>();

        public Project script(String fileName, String... lines) {
            scripts.put(fileName, String.join("\n", lines) + "\n");
            return this;
        }

        public Project option(String fileName, String key, String value) {
            options.computeIfAbsent(fileName, k -> new LinkedHashMap<>()).put(key, value);
            return this;
        }

        public Project setting(String json) {
            setting = json;
            return this;
        }

        /** an entry of the DownloadPicture zip, e.g. "images/P001_a_S1_1.jpg" */
        public Project picture(String entry, byte[] data) {
            pictures.put(entry, data);
            return this;
        }

        /** an entry of the DownloadLeadInReadData zip, e.g. "leadinread/waves/1.wav" */
        public Project leadReading(String entry, byte[] data) {
            leadReading.put(entry, data);
            return this;
        }

        /** name and content of the authorization book; a null name means the project has none */
        public Project authBook(String name, String content) {
            authName = name;
            authContent = content;
            return this;
        }
    }

    /** an account bound to a project on the people server; status is the project-list tab */
    public static class Binding {
        public String id, referrer = "";
        public Account account;
        public Project project;
        public int status;
        public String auditStatus = "0", rejectReason = "";
        /** url of the signature on this project, and its file here */
        public String signImg = "";
        public File signFile;
    }

    public static class Upload {
        public String path;
        public Map<String, String> fields;
        public String fileName, md5;
        public long size;
        public File file;
    }

    private StubServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StubServer start(File dir) throws IOException {
        StubServer s = new StubServer(dir);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:port", without a trailing slash */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points every StaticConfig server setting at url(): each static String or Map value that is
     * an http(s) address keeps its path but gets this scheme/host/port (verurl-like values keep
     * their trailing "/"); a bare IPv4 or *.example host (the ping hosts) becomes 127.0.0.1.
     */
    public void pointApp() {
        try {
            Class<?> c = Class.forName("com.calnotix.audiorecord.StaticConfig");
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof String) {
                    f.set(null, local((String) v));
                } else if (v instanceof Map) {
                    @SuppressWarnings("unchecked") Map<Object, Object> map = (Map<Object, Object>) v;
                    for (Map.Entry<Object, Object> e : map.entrySet()) {
                        if (e.getValue() instanceof String) {
                            e.setValue(local((String) e.getValue()));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String local(String v) {
        if (v == null) {
            return null;
        }
        if (v.startsWith("http://") || v.startsWith("https://")) {
            try {
                URI u = new URI(v);
                String rest = v.substring(v.indexOf(u.getRawAuthority()) + u.getRawAuthority().length());
                return url() + rest;
            } catch (Exception e) {
                return v;
            }
        }
        if (v.matches("\\d{1,3}(\\.\\d{1,3}){3}") || v.matches("[A-Za-z0-9.-]+\\.example")) {
            return "127.0.0.1";
        }
        return v;
    }

    // ---- seeding ----

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** an account signing in with username (a mobile number or an email) and password */
    public synchronized Account addAccount(String username, String password) {
        Account a = new Account();
        a.uid = newId();
        a.accountId = newId();
        a.username = username;
        a.password = password;
        a.token = newToken();
        a.dotsToken = newToken();
        if (username.contains("@")) {
            a.email = username;
        } else {
            a.mobile = username;
        }
        accounts.add(a);
        return a;
    }

    public synchronized Project addProject(String no, String name) {
        Project p = new Project();
        p.id = newId();
        p.no = no;
        p.platNo = no;
        p.name = name;
        projects.add(p);
        return p;
    }

    /** binds the account to the project, as /api/user/project/bind does */
    public synchronized Binding bind(Account a, Project p) {
        Binding b = binding(a, p);
        if (b == null) {
            b = new Binding();
            b.id = newId();
            b.account = a;
            b.project = p;
            bindings.add(b);
        }
        return b;
    }

    /** makes a verification code for a mobile number or email and puts it in the outbox */
    public synchronized String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.add(new String[]{to, code});
        try (OutputStream out = new FileOutputStream(new File(dir, "outbox.txt"), true)) {
            out.write((to + "\t" + code + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
        return code;
    }

    // ---- state ----

    public synchronized String lastCode(String to) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i)[0].equals(to)) {
                return codes.get(i)[1];
            }
        }
        return null;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** parameters (query, body fields, multipart text fields) of each call whose path ends so */
    public synchronized List<Map<String, String>> calls(String pathEnd) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : calls) {
            if (e.getKey().endsWith(pathEnd)) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    /** by uid, username, mobile or email; cancelled accounts are not found */
    public synchronized Account account(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (!a.cancelled && (key.equals(a.uid) || key.equals(a.username) || key.equals(a.mobile)
                    || key.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    /** by project number, platform number or id */
    public synchronized Project project(String key) {
        for (Project p : projects) {
            if (p.no.equalsIgnoreCase(key) || p.id.equals(key) || p.platNo.equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Binding binding(Account a, Project p) {
        for (Binding b : bindings) {
            if (b.account == a && b.project == p) {
                return b;
            }
        }
        return null;
    }

    public synchronized List<Binding> bindings(Account a) {
        List<Binding> out = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.account == a) {
                out.add(b);
            }
        }
        return out;
    }

    /** the live speaker code of the account on the project (made by CheckProjectInfo), else null */
    public synchronized String speakerCode(Account a, Project p) {
        Asr.Speaker sp = asr.speakers.get(p.no + "|" + a.uid);
        return sp == null || sp.deleted ? null : sp.code;
    }

    /** script names whose session zips arrived complete (MD5 right) and were not re-recorded */
    public synchronized List<String> completeScripts(Account a, Project p) {
        return new ArrayList<>(asr.complete.getOrDefault(p.no + "|" + a.uid, new java.util.HashSet<>()));
    }

    /** sentence id -> status (100 = received) of a short-audio session ("3" for ..._S3.txt) */
    public synchronized Map<Integer, Integer> sentences(Account a, Project p, String session) {
        return new LinkedHashMap<>(asr.sentences.getOrDefault(p.no + "|" + a.uid + "|" + session, new LinkedHashMap<>()));
    }

    // ---- plumbing ----

    boolean codeOk(String to, String code) {
        return code != null && !code.isEmpty() && code.equals(lastCode(to));
    }

    synchronized Upload keep(Req r, Req.Part part, String sub) throws IOException {
        File folder = new File(dir, sub);
        folder.mkdirs();
        String name = new File(part.fileName).getName();
        File f = new File(folder, name);
        Files.write(f.toPath(), part.data);
        Upload u = new Upload();
        u.path = r.path;
        u.fields = new LinkedHashMap<>(r.p);
        u.fileName = name;
        u.size = part.data.length;
        u.md5 = md5(part.data);
        u.file = f;
        uploads.add(u);
        return u;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] decodeDataUrl(String s) {
        int i = s.indexOf("base64,");
        return Base64.getMimeDecoder().decode(i < 0 ? s : s.substring(i + 7));
    }

    /** Retrofit envelope: code (200 on the sign server, 0 on dots), msg/message, result, data */
    static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.addProperty("result", code == 200 || code == 0);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.add((String) kv[i], v == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(v)));
            }
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (this) {
                calls.add(new java.util.AbstractMap.SimpleEntry<>(r.path, new LinkedHashMap<>(r.p)));
            }
            Object reply = people.answer(r);
            if (reply == null) {
                reply = asr.answer(r);
            }
            if (reply == null && r.method.equals("GET") && (r.path.startsWith("files/") || r.path.startsWith("signs/")
                    || r.path.startsWith("download/"))) {
                File f = new File(dir, r.path);
                if (f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    reply = Files.readAllBytes(f.toPath());
                }
            }
            if (reply == null && r.path.isEmpty()) {
                reply = "stub server";
            }
            if (reply == null) {
                send(ex, 404, env(404, "no such path: " + r.path, null));
            } else {
                send(ex, 200, reply);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, env(500, String.valueOf(t), null));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] out;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply instanceof JsonElement
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static String appVersion() {
        try {
            return String.valueOf(Class.forName("com.calnotix.audiorecord.BuildConfig")
                    .getField("VERSION_NAME").get(null));
        } catch (Throwable t) {
            return "1.0.0";
        }
    }
}
