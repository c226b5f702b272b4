/*
 * Fills three StaticConfig maps, PeopleurlMap, SeveviceMap and SeveviceupdatadownMap, each
 * translating a region code such as hk, fra2 or mum4 into a URL constant. Most keys map to one
 * fixed constant. The "cn" entry alone depends on state: it takes the us constant when
 * StaticConfig.serverType equals asrServer and the cn one otherwise, so serverType must be set
 * before these methods run. The maps differ in their extra keys: PeopleurlMap gets "test" and an
 * empty key, SeveviceMap gets "test" only, and SeveviceupdatadownMap gets neither.
 */
package com.calnotix.audiorecord.common;

import com.calnotix.audiorecord.StaticConfig;

import java.util.Timer;
import java.util.TimerTask;

public class CommonFunction {
    /**
     * Shared static timer fields; this class never assigns them, so they start as null.
     */
    public static TimerTask exitapptimertask;
    public static Timer exitapptimer;
    /**
     * peopleurl地址
     */
    public static void SetPeopleurlMap() {
        // Example: with serverType equal to asrServer, "cn" maps to signusurl, and with any other
        // value it maps to signcnurl. serverType must be non-null, since equals is called on it.
        StaticConfig.PeopleurlMap.put("cn", StaticConfig.serverType.equals(StaticConfig.asrServer) ? StaticConfig.signusurl : StaticConfig.signcnurl);
        StaticConfig.PeopleurlMap.put("hk",StaticConfig.signhkurl);
        StaticConfig.PeopleurlMap.put("hk2", StaticConfig.signhk2url);
        StaticConfig.PeopleurlMap.put("hk3", StaticConfig.signhk3url);
        StaticConfig.PeopleurlMap.put("hk4", StaticConfig.signhk4url);
        StaticConfig.PeopleurlMap.put("fra", StaticConfig.signfraurl);
        StaticConfig.PeopleurlMap.put("fra2",StaticConfig.signfra2url);
        StaticConfig.PeopleurlMap.put("fra3",StaticConfig.signfra3url);
        StaticConfig.PeopleurlMap.put("fra4",StaticConfig.signfra4url);
        StaticConfig.PeopleurlMap.put("mum",StaticConfig.signmumurl);
        StaticConfig.PeopleurlMap.put("mum2",StaticConfig.signmum2url);
        StaticConfig.PeopleurlMap.put("mum3",StaticConfig.signmum3url);
        StaticConfig.PeopleurlMap.put("mum4",StaticConfig.signmum4url);
        StaticConfig.PeopleurlMap.put("test",StaticConfig.signtesturl);
        // The empty key always maps to signcnurl, even when "cn" maps to signusurl, so a blank
        // region code can resolve differently from "cn".
        StaticConfig.PeopleurlMap.put("", StaticConfig.signcnurl);
    }
    /**
     * service url地址
     */
    public static void SetServiceMap() {
        // Uses the same "cn" rule as SetPeopleurlMap; this map gets "test" but no empty key.
        StaticConfig.SeveviceMap.put("cn", StaticConfig.serverType.equals(StaticConfig.asrServer) ? StaticConfig.usverurl : StaticConfig.cnverurl);
        StaticConfig.SeveviceMap.put("hk",StaticConfig.hkverurl);
        StaticConfig.SeveviceMap.put("hk2",StaticConfig.hk2verurl);
        StaticConfig.SeveviceMap.put("hk3",StaticConfig.hk3verurl);
        StaticConfig.SeveviceMap.put("hk4", StaticConfig.hk4verurl);
        StaticConfig.SeveviceMap.put("fra",StaticConfig.fraverurl);
        StaticConfig.SeveviceMap.put("fra2",StaticConfig.fra2verurl);
        StaticConfig.SeveviceMap.put("fra3",StaticConfig.fra3verurl);
        StaticConfig.SeveviceMap.put("fra4",StaticConfig.fra4verurl);
        StaticConfig.SeveviceMap.put("mum",StaticConfig.mumverurl);
        StaticConfig.SeveviceMap.put("mum2",StaticConfig.mum2verurl);
        StaticConfig.SeveviceMap.put("mum3",StaticConfig.mum3verurl);
        StaticConfig.SeveviceMap.put("mum4",StaticConfig.mum4verurl);
        StaticConfig.SeveviceMap.put("test",StaticConfig.testverurl);
    }
    /**
     * 版本升级地址
     */
    public static void SetServicedatadownMap() {
        // Neither "test" nor an empty key is added here, so those codes get no download address
        // from this method.
        StaticConfig.SeveviceupdatadownMap.put("cn", StaticConfig.serverType.equals(StaticConfig.asrServer) ? StaticConfig.updatadownus : StaticConfig.updatadowncn);
        StaticConfig.SeveviceupdatadownMap.put("hk",StaticConfig.updatadownhk);
        StaticConfig.SeveviceupdatadownMap.put("hk2",StaticConfig.updatadownhk2);
        StaticConfig.SeveviceupdatadownMap.put("hk3",StaticConfig.updatadownhk3);
        StaticConfig.SeveviceupdatadownMap.put("hk4", StaticConfig.updatadownhk4);
        StaticConfig.SeveviceupdatadownMap.put("fra",StaticConfig.updatadownfra);
        StaticConfig.SeveviceupdatadownMap.put("fra2",StaticConfig.updatadownfra2);
        StaticConfig.SeveviceupdatadownMap.put("fra3",StaticConfig.updatadownfra3);
        StaticConfig.SeveviceupdatadownMap.put("fra4",StaticConfig.updatadownfra4);
        StaticConfig.SeveviceupdatadownMap.put("mum",StaticConfig.updatadownmum);
        StaticConfig.SeveviceupdatadownMap.put("mum2",StaticConfig.updatadownmum2);
        StaticConfig.SeveviceupdatadownMap.put("mum3",StaticConfig.updatadownmum3);
        StaticConfig.SeveviceupdatadownMap.put("mum4",StaticConfig.updatadownmum4);
    }

    private void SetServiceupdataMap() {
    }

    private void SetEnServiceupdataMap() {
    }
}
