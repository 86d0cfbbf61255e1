package tortenia.com.GPCamDemo.Bean;

import android.graphics.Bitmap;

/**
 * One file of a file grid.
 */
public class MyNode {

    /** A file still on the camera; nStatus 1 while downloading, 2 when done. */
    public static final int TYPE_Remote = 0x10;

    public int nType;
    public int nStatus;
    /** Download progress in tenths of a percent. */
    public int nPre;
    public String sPath;
    public Bitmap bitmap;

    public MyNode(int nType) {
        this.nType = nType;
    }
}
