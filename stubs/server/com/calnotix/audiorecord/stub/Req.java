// Part of the stub server: a stand-in for the app's backends, for tests and the start command.
package com.calnotix.audiorecord.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stub server, read the way the app sends it: query string, JSON body,
 * multipart body (chunked or not) with text fields and files. Query values win over body
 * values of the same name; nested JSON objects are also flattened as "outer.inner".
 */
final class Req {
    final String method;
    /** path without leading slashes, e.g. "api/AsrFile/Upload" */
    final String path;
    final Map<String, String> p = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    final HttpExchange ex;
    JsonObject json;

    static final class Part {
        String name, fileName;
        byte[] data;
    }

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/", "");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                    flatten("", json);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    String get(String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private void flatten(String prefix, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                flatten(prefix + e.getKey() + ".", v.getAsJsonObject());
            } else if (v.isJsonPrimitive()) {
                p.putIfAbsent(prefix + e.getKey(), v.getAsString());
            } else if (v.isJsonArray()) {
                p.putIfAbsent(prefix + e.getKey(), v.toString());
            }
        }
    }

    private void parseForm(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.putIfAbsent(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        // a leading CRLF lets the first delimiter be found like the others
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attr(head, "name");
            part.fileName = attr(head, "filename");
            int from = headEnd + 4;
            part.data = new byte[next - from];
            System.arraycopy(data, from, part.data, 0, part.data.length);
            if (part.fileName != null) {
                files.add(part);
            } else if (part.name != null) {
                p.putIfAbsent(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String seg : line.split(";")) {
                seg = seg.trim();
                if (seg.startsWith(key + "=")) {
                    return seg.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
