package tortenia.com.GPCamDemo.Util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class FileUtil {

    /**
     * The first frame of the video at a file path or an http(s) address; null when it can't be
     * read.
     */
    public static Bitmap getBitmapFormUrl(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://"))
                retriever.setDataSource(url, new HashMap<String, String>());
            else
                retriever.setDataSource(url);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
    }
}
