/*
 * Starts Baidu location updates and, from the first report, writes a server address into
 * StaticConfig.verurl. When the device is outside China, the fix fails, or the callback count is
 * used up, it falls back to pinging three hosts from StaticConfig on a background thread and
 * choosing by latency. getGPS must run first, because the listener stops the shared static client
 * that getGPS creates. Each call to getGPS builds a fresh client and replaces the stored one.
 */
package com.calnotix.audiorecord;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class BaidGPS {

    /**
     * Shared between getGPS, which creates it, and the listener, which stops it after handling a
     * report.
     */
    private static LocationClient mLocationClient;
    private static LocationClientOption option = null;
    /**
     * Counts handled callbacks. Once it reaches 10, each further callback goes straight to the
     * ping fallback. It is never reset, so the count carries across calls to getGPS.
     */
    private static int GPSsign = 0;

    /**
     * With a 2000 ms scan span the client reports repeatedly until the listener stops it. Address
     * lookup is enabled so that country, province and city come back with the fix.
     */
    public static void getGPS(Context context) {
        mLocationClient = new LocationClient(context);
        option = new LocationClientOption();
        //设置为true，以获取地址信息，从而获取所在国家的信息
        option.setIsNeedAddress(true);

        //设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(2000);

        mLocationClient.setLocOption(option);
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //开始定位
        mLocationClient.start();
    }


    /**
     * Runs once per location report. Every branch stops the client, so the choice is made from the
     * report that reaches it first.
     */
    public static class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            if (GPSsign < 10) {
                GPSsign++;
                // Inside China the server is set from the province alone, without any ping.
                if (location.getLocationWhere() == BDLocation.LOCATION_WHERE_IN_CN) {
                    Log.d("百度地图定位", "onReceiveLocation: 国内");
                    //国家
                    String country = location.getCountry();
                    //省份
                    String province = location.getProvince();
                    //城市
                    String city = location.getCity();
                    Log.d("国家", "onReceiveLocation: " + country);
                    Log.d("省份", "onReceiveLocation: " + province);
                    Log.d("城市", "onReceiveLocation: " + city);
                    // A missing province is treated as not Hong Kong.
                    if (!"香港".equals(province)) {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        mLocationClient.stop();
                    } else {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        mLocationClient.stop();
                    }
                } else if (location.getLocationWhere() == BDLocation.LOCATION_WHERE_OUT_CN) {
                    // Outside China, and likewise on a failed fix below, the ping-based choice
                    // takes over.
                    Log.d("百度地图定位", "onReceiveLocation: 国外");
                    mLocationClient.stop();
                    testIP();
                } else {
                    Log.d("百度地图定位", "onReceiveLocation: 失败");
                    mLocationClient.stop();
                    testIP();
                }
            }  else {
                mLocationClient.stop();
                testIP();
            }
        }
    }

    /**
     * Static, so it is set when the class loads, before getGPS can register it.
     */
    private static MyLocationListener myListener = new MyLocationListener();

    //测试ip网络延迟
    private static void testIP() {

        // Pinging blocks, so the three measurements run one after another on a new thread rather
        // than on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                System.out.println("testIP --- > testIP");

                String s_cn = getping(StaticConfig.cnpingip, "cn");
                String s_fra = getping(StaticConfig.frapingip, "fra");
                String s_hk = getping(StaticConfig.hkpingip, "hk");
                // A host that gave no time stays at 0, which compares as lower than any measured
                // latency.
                double d_cn = 0;
                double d_fra = 0;
                double d_hk = 0;

                //判空
                if (!s_cn.equals("")){
                    d_cn =  Double.parseDouble(s_cn);
                }
                if (!s_fra.equals("")){
                    d_fra =  Double.parseDouble(s_fra);
                }
                if (!s_hk.equals("")){
                    d_hk =  Double.parseDouble(s_hk);
                }

                Log.d("getping","cn"+ d_cn);
                Log.d("getping","fra"+ d_fra);
                Log.d("getping","hk"+ d_hk);

                //按延迟比较设置服务器地址
                if (d_cn > d_fra) {
                    if (d_fra > d_hk) {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        Log.d("getping","fra");
                    } else {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        Log.d("getping","hk");
                    }
                } else {
                    if (d_cn > d_hk) {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        Log.d("getping","hk");
                    } else {
                        StaticConfig.verurl = "https://rec-server.example:32200/";
                        Log.d("getping","cn");
                    }
                }

            }
        }).start();

    }

    //测试IP
    private static String getping(String content, String area) {

        Process process = null;
        try {
            // Sends one echo request with a one-second deadline, so each call waits about a second
            // at most for a reply.
            process = Runtime.getRuntime().exec("ping -c 1 -w 1 " + content);
        } catch (IOException e) {

            Log.d("getping", "IOException: "+e);
        }
        // If the command could not be started, the host counts as unreachable and the result is an
        // empty string.
        if (process == null) {
            return "";
        }

        InputStreamReader r = new InputStreamReader(process.getInputStream()) ;
        LineNumberReader returnData = new LineNumberReader(r);
        String returnMsg ="";
        String line ="";
        // Reads only the first two output lines: the header, then the line for the single reply. A
        // missing line means no reply and yields an empty result.
        for (int i=0 ; i < 2 ; i++) {
            try {
                line = returnData.readLine();
            } catch (IOException e) {
                Log.d("getpingwhile", "IOException: "+e);
            }
            if (line == null){
                Log.d("getpingwhile---", area +"\t"+  content + "--fail");
                returnMsg="";
                break;
            }
            if (i==1){
                Log.d("getping", ": \t"+ area +"\t"+ line);

                // Example: "64 bytes from ...: icmp_seq=1 ttl=52 time=38.4 ms" becomes "38.4". A
                // line without "time=" gives "", which testIP leaves at a latency of 0.
                returnMsg = line.contains("time=") ? line.trim().replaceAll("^.*?time=","") : "";
                // Drops the trailing unit so that testIP can parse the number directly.
                returnMsg = returnMsg.trim().replaceAll("ms$","").trim();

                Log.d("getping", ": \t"+ area +"\t"+ returnMsg);

            }
        }
        return returnMsg;
    }

}
