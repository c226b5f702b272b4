// Stand-in for the Baidu LBS location SDK (com.baidu.location), which no registry here serves:
// only the members BaidGPS calls. Written from its callers.
package com.baidu.location;

/**
 * One location fix: where it lies (in or out of mainland China, or unknown) and its address.
 */
public class BDLocation {
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;
    public static final int LOCATION_WHERE_UNKNOW = 2;

    int locationWhere = LOCATION_WHERE_UNKNOW;
    String country;
    String province;
    String city;

    public int getLocationWhere() {
        return locationWhere;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
