package com.calnotix.audiorecord;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one file plus text fields as a multipart/form-data POST. The connection and the abort flag
 * are static, so only one upload can run at a time.
 */
public class FileUploader {  
    private static final String PREFIX = "--";  
    private static final String LINE_END = "\r\n";  
    private static final String CHARSET = "utf-8"; // 设置编码
    private static final int TIME_OUT = 100000000;
    public static HttpURLConnection conn = null;
    public static boolean isup;

    public static void upload(String actionUrl, File file, Map<String, String> params, final FileUploadListener listener) {
        final long startTime = System.currentTimeMillis();
        //第三步：定义数据分隔线
        String BOUNDARY = UUID.randomUUID().toString();  
        Log.d("uploadhost:",actionUrl+"");
        isup = true;
        DataOutputStream outStream = null;  
        // bytes of the file sent so far
        long total = 0;
        try {  
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            //第二步：建立传送协议            
            conn.setChunkedStreamingMode(0);
            conn.setReadTimeout(TIME_OUT);  
            conn.setConnectTimeout(TIME_OUT);  
            conn.setRequestMethod("POST"); // Post方式
            conn.setRequestProperty("Charset", CHARSET);
            
            conn.setRequestProperty("connection","keep-alive");       
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
 
            
            //允许输入输出流
            conn.setDoInput(true);  
            conn.setDoOutput(true);
            //不允许使用缓存
            conn.setUseCaches(false);
            
            // Nothing is sent and no listener is called when file is null.
            if (file != null) {  
                /** 
                 * 第一步：当文件不为空，把文件包装并且上传 
                 */
                outStream = new DataOutputStream(conn.getOutputStream());
                //写入字符串缓冲区
                StringBuffer sb = new StringBuffer();
                // The leading CRLF comes before the first boundary and is treated as preamble.
                sb.append(LINE_END);

                if(params!=null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        /* 传头部的信息 **/
                        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                        sb.append("Content-Disposition: form-data; " + "name=\"" + entry.getKey() + "\"" + LINE_END);
                        sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue());
                        sb.append(LINE_END);
                    }
                 
                }

                sb.append(PREFIX);  
                sb.append(BOUNDARY);  
                sb.append(LINE_END);
 
                sb
                        .append("Content-Disposition: form-data; "
                                + "name=\"file\"; "
                                + "filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: multipart/form-data; charset="+CHARSET + LINE_END);
                sb.append(LINE_END);  
                outStream.write(sb.toString().getBytes());
                //------------file
                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[1024];  
                int len = 0;  
                long totalFile = file.length();
                Log.d("cky","total="+totalFile);
                // Every read chunk goes to the listener as a running total and a fraction of
                // file.length(), for example 512000 of 1024000 bytes gives 0.5.
                while ((len = is.read(buffer)) != -1) {
                    // once dissupconn() clears isup the rest of the file is read but not sent
                    if (isup) {
                        total += len;
                        outStream.write(buffer, 0, len);
                        listener.onProgress(total, (total * 1.0) / totalFile);
                    }
                }
                is.close();
                
                // The closing boundary needs the extra "--" suffix, otherwise the server waits for
                // another part.
                outStream.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                outStream.write(end_data);
                       
                outStream.flush();
                
              
                
                /** 
                * 第四步，将数据输入缓冲区，进行网络传输 
                */  
               int res = conn.getResponseCode(); 
               Log.d("code",res+"");
               StringBuffer receBuff = null;
               StringBuffer detailsBff = new StringBuffer();
               long fileSize = file.length();
               // Elapsed time is split into hours, minutes and seconds, for example 3725 s gives 1
               // h 2 m 5 s.
               long totalSeconds = (System.currentTimeMillis() - startTime)/1000;//s
               long totalrealtime = totalSeconds;
                   long m =0;
                   long h = 0;
                    if(totalrealtime/60 > 0) {
                        m = totalrealtime / 60;
                        totalrealtime = totalrealtime-(m*60);
                        if (m/60 > 0)
                        {
                            h = m / 60;
                            m = m - (h * 60);
                        }
                   }
                detailsBff.append(StaticConfig.langMap.get("a332"));
                detailsBff.append(getFileSizeM(fileSize));
                detailsBff.append(",");
                detailsBff.append(StaticConfig.langMap.get("a333"));
                detailsBff.append(h);
                detailsBff.append(StaticConfig.langMap.get("a334"));
                detailsBff.append(m);
                detailsBff.append(StaticConfig.langMap.get("a335"));
                detailsBff.append(totalrealtime);
                detailsBff.append(StaticConfig.langMap.get("a336"));
                detailsBff.append(",");
                detailsBff.append(StaticConfig.langMap.get("a337"));
                // Guards against dividing by zero when the upload took under one second; in that
                // case the total byte count is shown instead.
                if(totalSeconds == 0) {
                    detailsBff.append(getFileSizeK(total));
                } else {
                    detailsBff.append(getFileSizeK(total/totalSeconds));
                }
                detailsBff.append("KB/S");
                if (res == 200) {
                       InputStream ins = conn.getInputStream();
                        InputStreamReader isReader = new InputStreamReader(ins);
                        BufferedReader bufReader = new BufferedReader(isReader);
                        receBuff = new StringBuffer();
                        String line = null;
                        while((line = bufReader.readLine())!=null){
                            // 每当获取到一行服务器的返回结果，拼接到receBuff末尾
                            receBuff.append(line);
                        }
                    listener.onFinish(res, receBuff.toString(),conn.getHeaderFields(),detailsBff.toString());
                } else {
                    Log.d("Header:",conn.getHeaderFields()+"");
                    listener.onFail(res, "",detailsBff.toString());
                }
            }
        } catch (Exception e) {  
            
             StringBuffer detailsBff = new StringBuffer();
             // This throws again if file is null, because file.length() is called before null is
             // checked.
             long fileSize = file.length();
             long totalSeconds = (System.currentTimeMillis() - startTime) / 1000;//s
             long totalrealtime = totalSeconds;
             long m =0;
             long h = 0;
             if(totalrealtime/60 > 0){
                m = totalrealtime/60;
                totalrealtime = totalrealtime - (m*60);
                if((m/60)>0) {
                    h = m / 60;
                    m = m - h * 60;
                }
             }
            detailsBff.append(StaticConfig.langMap.get("a332"));
            detailsBff.append(getFileSizeM(fileSize));
            detailsBff.append(",");
            detailsBff.append(StaticConfig.langMap.get("a333"));
            detailsBff.append(h);
            detailsBff.append(StaticConfig.langMap.get("a334"));
            detailsBff.append(m);
            detailsBff.append(StaticConfig.langMap.get("a335"));
            detailsBff.append(totalrealtime);
            detailsBff.append(StaticConfig.langMap.get("a336"));

            detailsBff.append("(");
            if(h>0) {
                detailsBff.append(h);
                detailsBff.append(StaticConfig.langMap.get("a334"));
            }
            if(m>0) {
                detailsBff.append(m);
                detailsBff.append(StaticConfig.langMap.get("a335"));
            } else {
                detailsBff.append(totalrealtime);
                detailsBff.append(StaticConfig.langMap.get("a336"));
            }
            detailsBff.append(StaticConfig.langMap.get("a338"));
            detailsBff.append(")");
            detailsBff.append(",");
            detailsBff.append(StaticConfig.langMap.get("a337"));
            // Sub-second failures report a rate of 0.
            detailsBff.append(totalSeconds == 0?0:getFileSizeK(total/totalSeconds));
            detailsBff.append("KB/S");
            listener.onFail(999, e.toString(),detailsBff.toString());
        }  
  
    }
    /**
     * Clears the flag checked in the send loop and drops the connection. The upload thread then
     * fails inside its write or response call and reports through onFail with code 999.
     */
    public static void dissupconn(){
        try {
            isup = false;
            conn.disconnect();
        } catch (Exception e) {
            Log.d("dissupconn", "dissupconnERROR=" + e.toString());
        }
    }
    /**
     * Formats a size with one truncated decimal of MB, for example 1572864 bytes gives "1.5M".
     * Each decimal step is 1024/10 KB, with no rounding.
     */
    private static String getFileSizeM(long size){
        StringBuffer filesize = new StringBuffer();

        long dispM = 0;
        long MB = 1024*1024;
        if(size/MB > 0)
        {
            dispM = size/MB;
            size = size- (dispM * MB);

        }
        long dispK = 0;
        long KB = 1024;
        if (size/KB > 0)
            dispK = size/KB;



        filesize.append(dispM);
        filesize.append(".");
        filesize.append((dispK*10)/1024);
        filesize.append("M");
        return filesize.toString();

    }

    /**
     * Same idea in KB with no unit suffix, for example 1536 gives "1.5".
     */
    private static String getFileSizeK(long size){
        StringBuffer filesize = new StringBuffer();
        long dispK = 0;
        long KB = 1024;
        if (size/KB > 0){
                dispK = size/KB;
            size = size-(dispK*KB);
        }

        filesize.append(dispK);
        filesize.append(".");
        filesize.append((size*10)/1024);
        return filesize.toString();
    }


    public interface FileUploadListener {
        void onFinish(int code, String message, Map<String, List<String>> headerFields ,String detailsBff);

        void onFail(int code, String message,String detailsBff);
        
        void onProgress(long current,double percent);
    }
}
