// Part of the stand-in for the JoyHonest wifination library: the card state of a model-2 camera,
// refreshed by wifination.na4225_ReadStatus.
package com.joyhonest.wifination;

public class GP4225_Device {

    public boolean bSD;
    public boolean bSDRecording;
    public int PhotoCount;
    public int VideosCount;

    /** One file of the card's lists. */
    public static class MyFile {
        public String sFileName;
        public long nLength;

        public MyFile(String sFileName, long nLength) {
            this.sFileName = sFileName;
            this.nLength = nLength;
        }
    }
}
