/*
 * Holds one camera file entry: its name, byte size, size text, whether a local copy under
 * MyApp.sSDPath matches it exactly, and a thumbnail. The (name, size) constructor serves GP4225
 * entries and checks JPEG, JPG, PNG and AVI through F_AdjNode_4225. The "name:size" constructor
 * serves RTL list text and checks JPEG, JPG and MP4 through F_AdjNode. Video thumbnails are cached
 * as PNG files in the cache directory, keyed by name and size, and are reused before any frame is
 * extracted.
 */
package tortenia.com.GPCamDemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Rtl_node
{
    public  String sFileName;
    public long nSize;
    public String sSize;
    /**
     * True only when a regular file at MyApp.sSDPath/sFileName has exactly nSize bytes; it stays
     * true even if no thumbnail can be made.
     */
    public  boolean  bExist;
    public Bitmap mBmp;
    /**
     * An empty name or zero size skips the local check, so bExist stays false. sSize is set as by
     * the "name:size" constructor.
     */
    public Rtl_node(String sName,long nSize) {
        this.bExist = false;
        this.sFileName = sName;
        this.nSize = nSize;
        F_SetSizeText();
        this.mBmp = null;
        if((this.sFileName.length() == 0)||(this.nSize == 0))
            return;
        F_AdjNode_4225();
    }

    /**
     * Parses "name:size": "V001.MP4:123456" gives sFileName "V001.MP4", nSize 123456 and sSize
     * "123.46K". Text that does not split into exactly two parts returns at once, leaving the name
     * and the size text null.
     */
    public Rtl_node(String sFileName)
    {
        bExist = false;
        String[] files = sFileName.split(":");
        if (files == null) return;
        if (files.length != 2) return;
        try
        {
            this.sFileName = files[0];
            this.nSize = Long.parseLong(files[1]);
        }
        catch (Exception e)
        {
            // A size that is not a number gives an empty name and size 0, so the local check is
            // skipped.
            this.sFileName = "";
            this.nSize = 0;
        }
        F_SetSizeText();
        this.mBmp = null;
        if((this.sFileName.length() == 0)||(this.nSize == 0))
            return;
        F_AdjNode();
    }

    /**
     * Uses decimal units with two places: 1500000 gives "1.50M", 2048 gives "2.05K" and 0 gives
     * "0.00K".
     */
    private void F_SetSizeText() {
        if (this.nSize >= 1000000L) {
            this.sSize = String.format("%.02fM", nSize / 1000000.0f);
        } else {
            this.sSize = String.format("%.02fK", nSize / 1000.0f);
        }
    }

    /**
     * The 100x100 crop from (10,10) of a decoded picture. One smaller than 110x110, that is, under
     * about 220 source pixels at half size, is kept whole, and a failed decode stays null.
     */
    private static Bitmap F_CropThumb(Bitmap bmp) {
        if (bmp != null && bmp.getWidth() >= 110 && bmp.getHeight() >= 110)
            return Bitmap.createBitmap(bmp, 10, 10, 100, 100);
        return bmp;
    }

    /**
     * Returns true only when the local copy exists with the exact size and a thumbnail was made;
     * file types are matched by suffix regardless of case.
     */
    public boolean F_AdjNode_4225() {
        String sPath = MyApp.sSDPath + "/" + this.sFileName;
        File file = new File(sPath);
        this.mBmp = null;
        if (!file.exists()) return false;
        if (!file.isFile()) return false;
        if (file.length() != this.nSize) return false;
        this.bExist = true;

        String SS = this.sFileName.toUpperCase();
        if (SS.endsWith("JPEG") || SS.endsWith("JPG") || SS.endsWith("PNG") ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sPath, options);
            options.inSampleSize = 2; // 解碼位圖
            options.inJustDecodeBounds = false; // 解碼位圖
            // Decodes at half size, then crops 100x100 from (10,10).
            mBmp = F_CropThumb(BitmapFactory.decodeFile(sPath, options));
        }

        if (SS.endsWith("AVI"))
        {
            mBmp = getVideoThumbnail(sPath, this.nSize);
        }
        if (this.mBmp != null) return true;
        return false;
    }

    /**
     * Makes the same check as F_AdjNode_4225, but it does not decode PNG files, and MP4 rather
     * than AVI gets a video thumbnail.
     */
    public boolean F_AdjNode() {
        String sPath = MyApp.sSDPath + "/" + this.sFileName;
        File file = new File(sPath);
        this.mBmp = null;
        if (!file.exists()) return false;
        if (!file.isFile()) return false;
        if (file.length() != this.nSize) return false;
        this.bExist = true;

        String SS = this.sFileName.toUpperCase();
        if (SS.endsWith("JPEG") || SS.endsWith("JPG")) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sPath, options);
            options.inSampleSize = 2; // 解碼位圖
            options.inJustDecodeBounds = false; // 解碼位圖

            mBmp = F_CropThumb(BitmapFactory.decodeFile(sPath, options));
        }

        if (SS.endsWith("MP4")) {
            mBmp = getVideoThumbnail(sPath, this.nSize);
        }
        if (this.mBmp != null) return true;
        return false;
    }

    /**
     * Returns the text after the last '/', with the extension kept, or null when the path lacks a
     * '/' or a '.'; the result names cached thumbnails.
     */
    private String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }

    }


    /**
     * Marks the file and its cached thumbnail for deletion when the VM exits, and always returns
     * true.
     */
    private boolean F_DeleteFile(String sPath, long nSize) {
        String name = getFileName(sPath);
        String path = MyApp.getInstance().getCacheDir() + "/" + name + "_" + nSize + ".v_thb.png";
        File file = new File(sPath);
        File fthb = new File(path);
        file.deleteOnExit();
        fthb.deleteOnExit();
        return true;
    }

    // thumbnails are cached as <name>_<size>.v_thb.png in the cache directory
    private Bitmap getVideoThumbnail(String url, long nSize) {
        String name = getFileName(url);
        String path = MyApp.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/" + name + "_" + nSize + ".v_thb.png";
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm != null)
            return bm;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(url);
            // Takes the frame nearest to 1 microsecond, then scales and center-crops it to
            // 100x100.
            bm = media.getFrameAtTime(1);
            bm = ThumbnailUtils.extractThumbnail(bm, 100, 100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }
        F_SaveBitmap(bm, path);
        return bm;
    }

    /**
     * Replaces any existing file with a PNG; the quality value 90 is ignored because PNG is
     * lossless.
     */
    private void F_SaveBitmap(Bitmap bitmap1, String sSD)//sSD 完整的路径
    {
        if (bitmap1 == null)
            return;
        File thbfile = new File(sSD);
        if (thbfile.exists()) {
            thbfile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(thbfile);
            bitmap1.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
