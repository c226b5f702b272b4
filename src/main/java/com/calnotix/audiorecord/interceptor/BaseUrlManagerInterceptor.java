/*
 * Rewrites the scheme, host and port of every outgoing OkHttp request according to its "BASE"
 * header and the region key in StaticConfig.areaVerson, keeping the request's own path and query.
 * Requests marked ASR go to a per-region host from one group of StaticConfig fields. Requests
 * marked ONEBODYLINK go to one service host and also get credential and language headers. All
 * other requests go to a per-region host from a second group of fields. StaticConfig is read on
 * every call, so a change to those static fields affects the next request that passes through.
 */
package com.calnotix.audiorecord.interceptor;

import com.calnotix.audiorecord.StaticConfig;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseUrlManagerInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // The original request is never changed; every edit goes into newBuilder, which is
            // built only once, in the final step.
            Request oldRequest = chain.request();
            Request.Builder newBuilder = oldRequest.newBuilder();
            HttpUrl oldHttpUrl = oldRequest.url();
            HttpUrl baseUrl = null;
            // headers("BASE") returns every value of that header, or an empty list when it is
            // absent, so an unmarked request falls through to the final branch.
            List<String> urlnameList = oldRequest.headers("BASE");
            String gloableBaseUrl = null;
            // ASR is checked before ONEBODYLINK, so a request carrying both values is routed as
            // ASR.
            if (urlnameList.contains("ASR")){
                // Strips the routing marker so that only the built request, without it, reaches
                // the server.
                newBuilder.removeHeader("BASE");
                    // Region keys are compared exactly and case-sensitively; a key not listed here
                    // leaves gloableBaseUrl null.
                    switch (StaticConfig.areaVerson){
                        case "cn":
                            gloableBaseUrl = StaticConfig.cnverurl;
                            break;
                        case "fra":
                            gloableBaseUrl = StaticConfig.fraverurl;
                            break;
                        case "us":
                            gloableBaseUrl = StaticConfig.usverurl;
                            break;
                        case "hk":
                            gloableBaseUrl = StaticConfig.hkverurl;
                            break;
                        case "hk2":
                            gloableBaseUrl = StaticConfig.hk2verurl;
                            break;
                        case "hk3":
                            gloableBaseUrl = StaticConfig.hk3verurl;
                            break;
                        case "hk4":
                            gloableBaseUrl = StaticConfig.hk4verurl;
                            break;
                        case "mum":
                            gloableBaseUrl = StaticConfig.mumverurl;
                            break;
                        case "fra2":
                            gloableBaseUrl = StaticConfig.fra2verurl;
                            break;
                        case "fra3":
                            gloableBaseUrl = StaticConfig.fra3verurl;
                            break;
                        case "fra4":
                            gloableBaseUrl = StaticConfig.fra4verurl;
                            break;
                        case "mum2":
                            gloableBaseUrl = StaticConfig.mum2verurl;
                            break;
                        case "mum3":
                            gloableBaseUrl = StaticConfig.mum3verurl;
                            break;
                        case "mum4":
                            gloableBaseUrl = StaticConfig.mum4verurl;
                            break;
                    }
            }else if (urlnameList.contains("ONEBODYLINK")){
                newBuilder.removeHeader("BASE");
                // One host serves this group whatever the region, so areaVerson is not consulted.
                gloableBaseUrl = StaticConfig.ONEBODY_SERVICE;
                // Credentials are read from StaticConfig at request time, so they follow any later
                // login or session update.
                newBuilder.addHeader("dots-api", StaticConfig.dots_api);
                newBuilder.addHeader("dots-token", StaticConfig.laravel_session);
                // Only the exact string "ZH" selects REQUESTCN; any other value, including "zh",
                // selects REQUESTEN.
                if (StaticConfig.lauguage.equals("ZH")){
                    newBuilder.addHeader("Accept-Language", StaticConfig.REQUESTCN);
                }else {
                    newBuilder.addHeader("Accept-Language", StaticConfig.REQUESTEN);
                }
            } else {
                // This branch removes "urlname" rather than "BASE", so a BASE value other than ASR
                // or ONEBODYLINK stays on the request that is sent.
                newBuilder.removeHeader("urlname");
                // Uses the same region keys as the ASR switch but reads the sign* fields instead
                // of the *verurl fields.
                switch (StaticConfig.areaVerson){
                    case "cn":
                        gloableBaseUrl = StaticConfig.signcnurl;
                        break;
                    case "fra":
                        gloableBaseUrl = StaticConfig.signfraurl;
                        break;
                    case "us":
                        gloableBaseUrl = StaticConfig.signusurl;
                        break;
                    case "hk":
                        gloableBaseUrl = StaticConfig.signhkurl;
                        break;
                    case "hk2":
                        gloableBaseUrl = StaticConfig.signhk2url;
                        break;
                    case "hk3":
                        gloableBaseUrl = StaticConfig.signhk3url;
                        break;
                    case "hk4":
                        gloableBaseUrl = StaticConfig.signhk4url;
                        break;
                    case "mum":
                        gloableBaseUrl = StaticConfig.signmumurl;
                        break;
                    case "fra2":
                        gloableBaseUrl = StaticConfig.signfra2url;
                        break;
                    case "fra3":
                        gloableBaseUrl = StaticConfig.signfra3url;
                        break;
                    case "fra4":
                        gloableBaseUrl = StaticConfig.signfra4url;
                        break;
                    case "mum2":
                        gloableBaseUrl = StaticConfig.signmum2url;
                        break;
                    case "mum3":
                        gloableBaseUrl = StaticConfig.signmum3url;
                        break;
                    case "mum4":
                        gloableBaseUrl = StaticConfig.signmum4url;
                        break;
                }
            }
            baseUrl = HttpUrl.parse(gloableBaseUrl);
            HttpUrl newFullUrl = oldHttpUrl
                    .newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();
            // The rebuilt request carries both the header edits and the new URL.
            return chain.proceed(newBuilder.url(newFullUrl).build());
        }
}
