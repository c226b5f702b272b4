// Stand-in for the Baidu LBS location SDK (com.baidu.location), which no registry here serves:
// only the members BaidGPS calls. Written from its callers.
package com.baidu.location;

/**
 * Receives each location fix a LocationClient takes.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
