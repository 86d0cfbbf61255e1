// Stand-in for the JoyHonest wifination library, the native link to the cameras on 192.168.32.x
// and 192.168.33.x, which can't be had here. It plays the camera in-process: a generated picture
// as the stream, photos and recordings written for the phone and onto the camera's card, and the
// card's lists and downloads. Its UDP part sends and receives real datagrams on loopback; no
// 192.168.x address is contacted. Settings, as system properties: "wifination.device", the host
// the camera's UDP side listens on (default 127.0.0.2, a loopback address); "wifination.card",
// the folder that is the camera's card (default "card" in the app's files; a missing folder is a
// missing card); "wifination.reachable", "false" for a camera that has gone away (its frames stop
// and its status reports lose the link bit). A card with a "pir" folder is a camera with a PIR
// video mode.
package com.joyhonest.wifination;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class wifination {

    private static final String TAG = "wifination";
    private static final int FRAME_MS = 100;
    /** Like a camera's, the stream takes a moment to start. */
    private static final int START_MS = 500;
    /** While the stream is open, the status is reported this often. */
    private static final int REPORT_MS = 500;
    private static final int LINK = 1;
    private static final int PHONE_RECORDING = 2;
    private static final int PAGE = 32;
    private static final int CHUNK = 32 * 1024;
    /** Card folders by list kind: 0 photo, 1 video, 2 PIR video. */
    private static final String[] CARD_FOLDERS = {"photo", "video", "pir"};

    public static Context appContext;
    public static GP4225_Device gp4225_Device = new GP4225_Device();
    /** Language of the GeneralPlus camera's menu file: 0 English, 1 Chinese. */
    public static int nMenuLanguage;

    private static Handler handler;
    private static boolean streaming;
    private static boolean revBmp;
    private static int status;
    private static int frameCount;
    private static Bitmap frame;
    private static Recording phoneRecording;
    private static Recording cardRecording;
    /** Counts cancels; a transfer step of an older count is dropped. */
    private static int transfer;
    private static final Map<Integer, DatagramSocket> udpSockets = new HashMap<>();
    private static final ExecutorService udpSender = Executors.newSingleThreadExecutor();

    // Set by the app and only kept: the stand-in has no picture to rotate, brand or play.
    private static byte mode4225;
    private static int rotation;
    private static String customer;
    private static int background;
    private static String playing;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (wifination.class) {
                if (!streaming)
                    return;
                if (reachable()) {
                    frame = null;
                    frameCount++;
                    if (revBmp)
                        EventBus.getDefault().post(currentFrame(), "ReviceBMP");
                    if (phoneRecording != null)
                        phoneRecording.append();
                    if (cardRecording != null)
                        cardRecording.append();
                }
                main().postDelayed(this, FRAME_MS);
            }
        }
    };

    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            synchronized (wifination.class) {
                if (!streaming)
                    return;
                status = reachable() ? status | LINK : status & ~LINK;
                EventBus.getDefault().post(status, "SDStatus_Changed");
                main().postDelayed(this, REPORT_MS);
            }
        }
    };

    /**
     * Opens the stream: after half a second, frames follow every 100 ms until naStop, and the
     * status is reported every 500 ms.
     */
    public static synchronized int naInit(String url) {
        streaming = true;
        frameCount = 0;
        main().removeCallbacks(tick);
        main().removeCallbacks(report);
        main().postDelayed(tick, START_MS);
        main().postDelayed(report, REPORT_MS);
        setStatus(status | LINK);
        return 0;
    }

    public static synchronized void naStop() {
        streaming = false;
        revBmp = false;
        main().removeCallbacks(tick);
        main().removeCallbacks(report);
        setStatus(status & ~LINK);
    }

    /**
     * With true, each frame is posted as "ReviceBMP".
     */
    public static synchronized void naSetRevBmp(boolean bRev) {
        revBmp = bRev;
    }

    /**
     * Target 0 saves the picture to path on the phone and reports it as "SavePhotoOK"; target 1
     * takes it onto the card.
     */
    public static synchronized void naSnapPhoto(String path, int target) {
        if (target == 0)
            naSaveSnapshot(path);
        else
            save(cardFile("photo", ".jpg"));
    }

    /**
     * Saves only once a frame has come from the stream since naInit.
     */
    public static synchronized void naSaveSnapshot(String path) {
        if (frameCount > 0 && save(new File(path)))
            EventBus.getDefault().post("00" + path, "SavePhotoOK");
    }

    /**
     * Target 0 records to path on the phone, target 1 onto the card.
     */
    public static synchronized void naStartRecord(String path, int target) {
        if (target == 0 && phoneRecording == null) {
            phoneRecording = Recording.start(new File(path));
            if (phoneRecording != null)
                setStatus(status | PHONE_RECORDING);
        } else if (target == 1 && cardRecording == null) {
            cardRecording = Recording.start(cardFile("video", ".mp4"));
            gp4225_Device.bSDRecording = cardRecording != null;
        }
    }

    /**
     * A finished phone recording is reported as "SavePhotoOK" with the prefix 01.
     */
    public static synchronized void naStopRecord(int target) {
        if (target == 0 && phoneRecording != null) {
            phoneRecording.close();
            String path = phoneRecording.file.getPath();
            phoneRecording = null;
            setStatus(status & ~PHONE_RECORDING);
            EventBus.getDefault().post("01" + path, "SavePhotoOK");
        } else if (target == 1 && cardRecording != null) {
            cardRecording.close();
            cardRecording = null;
            gp4225_Device.bSDRecording = false;
        }
    }

    public static synchronized void naStopRecord_All() {
        naStopRecord(0);
        naStopRecord(1);
    }

    /**
     * Milliseconds of the phone recording.
     */
    public static synchronized int naGetRecordTime() {
        return phoneRecording == null ? 0 : (int) (SystemClock.uptimeMillis() - phoneRecording.start);
    }

    /**
     * Answers "onGetRtlMode": 1 for a camera with a PIR video mode.
     */
    public static void naGetRtl_Mode() {
        final int mode = new File(card(), CARD_FOLDERS[2]).isDirectory() ? 1 : 0;
        main().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(mode, "onGetRtlMode");
            }
        });
    }

    /**
     * Answers "onReadRtlData" with page nPage, from 0, of the card's files of the kind: up to 32
     * "name:size;" entries.
     */
    public static synchronized void naGetRtl_List(int nKind, int nPage) {
        File[] files = cardFiles(CARD_FOLDERS[nKind]);
        StringBuilder page = new StringBuilder();
        for (int i = nPage * PAGE; i < Math.min(files.length, (nPage + 1) * PAGE); i++)
            page.append(files[i].getName()).append(':').append(files[i].length()).append(';');
        sendTransfer(page.toString().getBytes());
    }

    /**
     * Sends the card file's bytes as "onReadRtlData" chunks.
     */
    public static synchronized void naDownLoadRtlFile(String name) {
        File file = findCardFile(name);
        if (file == null)
            return;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) > 0; )
                sendTransfer(Arrays.copyOf(buffer, n));
        } catch (IOException e) {
            Log.e(TAG, "read " + file, e);
        }
    }

    public static synchronized void naCancelRTL() {
        transfer++;
    }

    /**
     * Refreshes gp4225_Device from the card.
     */
    public static synchronized void na4225_ReadStatus() {
        gp4225_Device.bSD = card().isDirectory();
        gp4225_Device.PhotoCount = cardFiles("photo").length;
        gp4225_Device.VideosCount = cardFiles("video").length;
        gp4225_Device.bSDRecording = cardRecording != null;
    }

    /**
     * Posts "GP4225_RevFile" for each card file from nFrom to nTo, counted from 1: videos for type
     * 1, photos for type 3.
     */
    public static synchronized void na4225_GetFileList(int nType, int nFrom, int nTo) {
        final File[] files = cardFiles(nType == 1 ? "video" : "photo");
        final int from = Math.max(nFrom, 1);
        final int to = Math.min(nTo, files.length);
        main().post(new Runnable() {
            @Override
            public void run() {
                for (int i = from; i <= to; i++)
                    EventBus.getDefault().post(new GP4225_Device.MyFile(files[i - 1].getName(), files[i - 1].length()), "GP4225_RevFile");
            }
        });
    }

    /**
     * Copies the card file to sDestPath, posting "DownloadFile" progress after each chunk.
     */
    public static synchronized void na4225StartDonwLoad(String sPath, final String sName, int nSize, String sDestPath) {
        final File source = findCardFile(sName);
        final File dest = new File(sDestPath);
        final int count = transfer;
        main().post(new Runnable() {
            long done;

            @Override
            public void run() {
                synchronized (wifination.class) {
                    if (count != transfer)
                        return;
                    if (source == null) {
                        EventBus.getDefault().post(new jh_dowload_callback(1, sName, 0), "DownloadFile");
                        return;
                    }
                    try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(dest, done > 0)) {
                        in.skip(done);
                        byte[] buffer = new byte[CHUNK];
                        int n = Math.max(in.read(buffer), 0);
                        out.write(buffer, 0, n);
                        done += n;
                    } catch (IOException e) {
                        EventBus.getDefault().post(new jh_dowload_callback(1, sName, 0), "DownloadFile");
                        return;
                    }
                    int percent = source.length() == 0 ? 1000 : (int) (done * 1000 / source.length());
                    EventBus.getDefault().post(new jh_dowload_callback(0, sName, percent), "DownloadFile");
                    if (percent < 1000)
                        main().post(this);
                }
            }
        });
    }

    public static synchronized void na4225StartPlay(String sPath, String sName, int nSize) {
        playing = sName;
    }

    /**
     * Ends online play and any card transfer.
     */
    public static synchronized void naDisConnectedTCP() {
        playing = null;
        transfer++;
    }

    public static synchronized void na4225_SetMode(byte nMode) {
        mode4225 = nMode;
    }

    public static synchronized void naSetCameraDataRota(int nRota) {
        rotation = nRota;
    }

    public static synchronized void naSetCustomer(String sCustomer) {
        customer = sCustomer;
    }

    public static synchronized void F_AdjBackGround(Context context, int nResId) {
        background = nResId;
    }

    public static synchronized void naSetMenuFilelanguage(int nLanguage) {
        nMenuLanguage = nLanguage;
    }

    /**
     * Receives datagrams on the port, posting each as "onUdpRevData". Several ports may be open
     * at once; opening one twice keeps the first.
     */
    public static synchronized void naStartReadUdp(int port) {
        if (udpSockets.containsKey(port))
            return;
        try {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            udpSockets.put(port, socket);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    while (!socket.isClosed()) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (IOException e) {
                            return;
                        }
                        EventBus.getDefault().post(Arrays.copyOf(packet.getData(), packet.getLength()), "onUdpRevData");
                    }
                }
            }, "wifination-udp-" + port).start();
        } catch (SocketException e) {
            Log.e(TAG, "open udp " + port, e);
        }
    }

    /**
     * Closes every open port.
     */
    public static synchronized void naStopReadUdp() {
        for (DatagramSocket socket : udpSockets.values())
            socket.close();
        udpSockets.clear();
    }

    /**
     * Sends to the port on the camera's host setting, from the socket open on that port, so the
     * answer comes back to it. The given address is not contacted.
     */
    public static synchronized void naSentUdpData(String ip, final int port, byte[] data, int len) {
        final DatagramSocket socket = udpSockets.get(port);
        final byte[] packet = Arrays.copyOf(data, len);
        udpSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress host = InetAddress.getByName(System.getProperty("wifination.device", "127.0.0.2"));
                    if (socket != null) {
                        socket.send(new DatagramPacket(packet, packet.length, host, port));
                    } else {
                        try (DatagramSocket once = new DatagramSocket()) {
                            once.send(new DatagramPacket(packet, packet.length, host, port));
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "send udp " + port, e);
                }
            }
        });
    }

    private static boolean reachable() {
        return Boolean.parseBoolean(System.getProperty("wifination.reachable", "true"));
    }

    private static Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private static void setStatus(int newStatus) {
        if (newStatus != status) {
            status = newStatus;
            EventBus.getDefault().post(newStatus, "SDStatus_Changed");
        }
    }

    /**
     * The stream's picture: 640×480 in one colour that moves round the colour wheel frame by
     * frame.
     */
    private static Bitmap currentFrame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.HSVToColor(new float[]{(frameCount * 15) % 360, 0.6f, 0.8f}));
        }
        return frame;
    }

    private static boolean save(File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return currentFrame().compress(file.getName().toLowerCase(Locale.US).endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + file, e);
            return false;
        }
    }

    private static File card() {
        String setting = System.getProperty("wifination.card");
        if (setting != null)
            return new File(setting);
        File card = new File(ActivityThread.currentApplication().getFilesDir(), "card");
        card.mkdirs();
        return card;
    }

    private static File[] cardFiles(String folder) {
        File[] files = new File(card(), folder).listFiles();
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static File findCardFile(String name) {
        for (String folder : CARD_FOLDERS) {
            File file = new File(new File(card(), folder), name);
            if (file.isFile())
                return file;
        }
        return null;
    }

    private static File cardFile(String folder, String extension) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(new File(card(), folder), name + extension);
        for (int i = 1; file.exists(); i++)
            file = new File(new File(card(), folder), name + "_" + i + extension);
        file.getParentFile().mkdirs();
        return file;
    }

    private static void sendTransfer(final byte[] data) {
        final int count = transfer;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (count == transfer)
                    EventBus.getDefault().post(data, "onReadRtlData");
            }
        });
    }

    /**
     * A recording: the stream's frames one after another as JPEG pictures.
     */
    private static class Recording {
        final File file;
        final FileOutputStream out;
        final long start = SystemClock.uptimeMillis();

        private Recording(File file, FileOutputStream out) {
            this.file = file;
            this.out = out;
        }

        static Recording start(File file) {
            file.getParentFile().mkdirs();
            try {
                Recording recording = new Recording(file, new FileOutputStream(file));
                recording.append();
                return recording;
            } catch (IOException e) {
                Log.e(TAG, "record " + file, e);
                return null;
            }
        }

        void append() {
            currentFrame().compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        void close() {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "close " + file, e);
            }
        }
    }
}
