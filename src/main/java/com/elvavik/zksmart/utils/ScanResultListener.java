/*
 * Callback through which a scan hands over a gateway MAC string.
 */
package com.elvavik.zksmart.utils;

public interface ScanResultListener {
    /**
     * 第一次扫描后得到排插MAC集合
     * @param gwMAC
     */
    public void execResult(String gwMAC);
}
