// Part of the stand-in for the JoyHonest wifination library: the progress of a card download.
package com.joyhonest.wifination;

public class jh_dowload_callback {

    /** 0, or the error that stopped the download. */
    public int nError;
    public String sFileName;
    /** Tenths of a percent: 1000 when done. */
    public int nPercentage;

    public jh_dowload_callback(int nError, String sFileName, int nPercentage) {
        this.nError = nError;
        this.sFileName = sFileName;
        this.nPercentage = nPercentage;
    }
}
