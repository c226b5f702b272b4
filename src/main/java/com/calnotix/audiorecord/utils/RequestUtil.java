package com.calnotix.audiorecord.utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Request bodies for NetWorkModle: JSON from a map (nested maps become nested objects), a
 * file's bytes, and a one-file multipart form.
 */
public class RequestUtil {

    /**
     * The charset is sent so the server reads the body as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    public static RequestBody setRequest(Map<String, ?> map) {
        // A null map serializes to the text "null".
        return RequestBody.create(JSON, new Gson().toJson(map));
    }

    public static RequestBody setRequest(File file) {
        // The file is read when the request is written, not when the body is built.
        return RequestBody.create(STREAM, file);
    }

    //文件放在表单字段partName下,文件名不变
    public static MultipartBody setAudioRequest(File file, String partName) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(partName, file.getName(), setRequest(file))
                .build();
    }
}
