package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * The application, and the state the screens share through its static fields.
 */
public class MyApp extends Application {

    public static final int Brow_Photo = 0;
    public static final int Brow_Video = 1;
    public static final int Brow_Video_PIR = 2;

    /** What the device browser lists: one of the Brow_* values. */
    public static int nBrowType = Brow_Photo;
    /** Device family from the phone's subnet: 0 GeneralPlus (25.x), 1 (32.x), 2 (33.x). */
    public static int nModel;
    /** 0 English, 1 Chinese. */
    public static int nLanguage;
    /** The GeneralPlus camera is connected. */
    public static boolean bStart;
    public static boolean bNeedDispSelected;
    /** A photo or video viewer is open in a file fragment. */
    public static boolean itmen;
    /** The device file handed from the list to the download screen. */
    public static Rtl_node rtl_node;
    /** Folder of files downloaded from the device. */
    public static String sSDPath;
    /** Folders of the photos and videos taken on the phone. */
    public static String sLocalPhoto, sLocalVideo;
    /** Caption of the wait views. */
    public static String TitleView;

    private static MyApp instance;
    private static ConnectivityManager.NetworkCallback wifiCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Hides the navigation and status bars; a swipe shows them for a moment.
     */
    public static void checkDeviceHasNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isZH() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The folder the app has the GeneralPlus camera save its Menu.xml into, where it is read
     * from: the app's Menu_A/GoPlusCam from Android Q on, GoPlusCam at the shared root before.
     */
    public static String getMenuDir() {
        File root = isAndroidQ() ? instance.getExternalFilesDir("Menu_A") : Environment.getExternalStorageDirectory();
        return root.getPath() + "/GoPlusCam";
    }

    /**
     * The phone folders of the GeneralPlus camera.
     */
    public static void F_CreateLocalDir() {
        F_CreateLocalDir("GoPlusCam");
    }

    /**
     * Sets and creates the folders of one device family: Photo and Video for what the phone
     * takes, SD for what it downloads from the camera's card.
     */
    public static void F_CreateLocalDir(String sName) {
        File dir = new File(instance.getExternalFilesDir(null), sName);
        sLocalPhoto = makeDir(new File(dir, "Photo"));
        sLocalVideo = makeDir(new File(dir, "Video"));
        sSDPath = makeDir(new File(dir, "SD"));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Removes the partial downloads left in sSDPath.
     */
    public static void F_DeleteTmpFile() {
        if (sSDPath == null)
            return;
        File[] files = new File(sSDPath).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().endsWith(".tmp"))
                file.delete();
        }
    }

    public static void Sleep(int nMs) {
        try {
            Thread.sleep(nMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Adds a saved photo or video to the gallery: from Android Q on as a copy in Pictures or
     * Movies/GPCamDemo, before it by its path.
     */
    public static void F_Save2ToGallery(String sPath, boolean bPhoto) {
        File file = new File(sPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, bPhoto ? "image/jpeg" : "video/mp4");
        if (isAndroidQ())
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (bPhoto ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/GPCamDemo");
        else
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        ContentResolver resolver = instance.getContentResolver();
        Uri uri = resolver.insert(bPhoto ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null || !isAndroidQ())
            return;
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            Log.e("MyApp", "gallery copy of " + sPath, e);
        }
    }

    /**
     * The file screens show in landscape.
     */
    public static void F_SetOrg(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * The path to save a new photo (.jpg) or video (.mp4) to, named by the time:
     * "&lt;dir&gt;/YYYY-MM-DD-hh-mm-ss.jpg". The phone folders when bLocal is set, else the download
     * folder.
     */
    public static String getFileNameFromDate(boolean bVideo, boolean bLocal) {
        String sDir = bLocal ? (bVideo ? sLocalVideo : sLocalPhoto) : sSDPath;
        new File(sDir).mkdirs();
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "%s/%04d-%02d-%02d-%02d-%02d-%02d%s", sDir, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND), bVideo ? ".mp4" : ".jpg");
    }

    /**
     * With bWifi, binds the app's traffic to the Wi-Fi network as soon as one is available, so it
     * reaches the camera even when that network has no internet; otherwise releases the binding.
     */
    public static void forceSendRequestByWifiData(boolean bWifi) {
        final ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifiCallback != null) {
            manager.unregisterNetworkCallback(wifiCallback);
            wifiCallback = null;
        }
        if (!bWifi) {
            manager.bindProcessToNetwork(null);
            return;
        }
        wifiCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                manager.bindProcessToNetwork(network);
            }
        };
        manager.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiCallback);
    }
}
