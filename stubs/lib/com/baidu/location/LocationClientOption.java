// Stand-in for the Baidu LBS location SDK (com.baidu.location), which no registry here serves:
// only the members BaidGPS calls. Written from its callers.
package com.baidu.location;

/**
 * Options of a LocationClient: whether the address is looked up, and the interval between fixes
 * (0 = one fix only; below 1000 ms counts as one fix, as in the SDK).
 */
public class LocationClientOption {
    boolean isNeedAddress = false;
    int scanSpan = 0;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
