// Stand-in for the GeneralPlus camera and its native socket link, which can't be had here: a
// camera held in memory. Nothing goes on the network; COMMAND_URL is kept and never contacted.
// Commands answer the handler given to SetViewHandler as the camera would while it is connected,
// and its menu files, Menu_en.xml and Menu_zh.xml, ship beside it.
package tortenia.com.GPCamLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.joyhonest.wifination.wifination;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CamWrapper {

    public static String COMMAND_URL = "";

    private static final int TYPE_RESPONSE = 2;
    private static final int TYPE_ERROR = 3;
    private static final int MODE_GENERAL = 0;
    private static final int MODE_MENU = 4;
    private static final int ERROR_NO_STORAGE = 0xFFFB;
    private static final int ERROR_LOST_CONNECTION = 0xFFC0;
    private static final int FORMAT_ID = 0x0207;
    private static final int RESTORE_DEFAULTS_ID = 0x0208;
    private static final int TIME_ID = 0x020A;
    private static final Pattern SETTING_DEFAULT = Pattern.compile("(<Setting\\b[^>]*\\bid=\"(0x[0-9A-Fa-f]+)\"[^>]*\\bdefault=\")([^\"]*)(\")");

    private static CamWrapper instance;

    // The camera's own state, which a test or a run may set.
    /** The camera is in reach: false fails a connect, and drops a link at the next command. */
    public boolean reachable = true;
    /** Battery level, 0 to 5. */
    public int battery = 4;
    public boolean charging;
    /** A card is in the camera. */
    public boolean card = true;
    /** Free space on the card in MB. */
    public int freeSpaceMB = 7800;
    /** Pictures on the card. */
    public int photos;
    /** The firmware's file format as last set by the app. */
    public boolean newFile;
    /** The camera's date and time as last set by the app, "YYYY-MM-DD hh:mm:ss". */
    public String clock;

    private int status;
    private Handler viewHandler;
    private String downloadPath;
    private int mode;
    private boolean recording;
    private long recordStart;
    private int cmdIndex;
    /** Current value of each setting by id: "0x…" (an index into its values) or text. */
    private final Map<Integer, String> values = new HashMap<>();

    public CamWrapper() {
        readDefaults();
    }

    public static synchronized CamWrapper getComWrapperInstance() {
        if (instance == null)
            instance = new CamWrapper();
        return instance;
    }

    /**
     * Replies go to the handler set last when they arrive; null drops them.
     */
    public synchronized void SetViewHandler(Handler handler, int nType) {
        viewHandler = handler;
    }

    /**
     * Replies leave at once, so no command waits in a queue.
     */
    public void GPCamClearCommandQueue() {
    }

    /**
     * 0 disconnected, 2 connected, 3 a connect that failed.
     */
    public synchronized int GPCamGetStatus() {
        linked();
        return status;
    }

    public synchronized void GPCamConnectToDevice(String ip, int port) {
        status = reachable ? 2 : 3;
    }

    public synchronized void GPCamDisconnect() {
        status = 0;
    }

    public synchronized void SetGPCamSetDownloadPath(String path) {
        downloadPath = path;
    }

    /**
     * Writes the menu file, with the current values, into the download folder, in the language
     * last set by wifination.naSetMenuFilelanguage.
     */
    public synchronized void SetGPCamSendGetParameterFile(String name) {
        if (!linked())
            return;
        Matcher matcher = SETTING_DEFAULT.matcher(menuTemplate(wifination.nMenuLanguage == 1 ? "Menu_zh.xml" : "Menu_en.xml"));
        StringBuffer menu = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(Integer.decode(matcher.group(2)));
            matcher.appendReplacement(menu, Matcher.quoteReplacement(matcher.group(1) + escape(value) + matcher.group(4)));
        }
        matcher.appendTail(menu);
        File file = new File(downloadPath, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(menu.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void GPCamSendSetMode(int mode) {
        if (!linked())
            return;
        this.mode = mode;
        reply(TYPE_RESPONSE, MODE_GENERAL, 0, new byte[0]);
    }

    /**
     * Answers with the id, little-endian, then the value: one byte for a choice, else its text.
     */
    public synchronized void GPCamSendGetParameter(int id) {
        if (!linked())
            return;
        String value = values.get(id);
        byte[] text = isChoice(value) ? new byte[]{(byte) (int) Integer.decode(value.trim())}
                : (value == null ? "" : value).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[4 + text.length];
        for (int i = 0; i < 4; i++)
            data[i] = (byte) (id >> (8 * i));
        System.arraycopy(text, 0, data, 4, text.length);
        reply(TYPE_RESPONSE, MODE_MENU, 0, data);
    }

    /**
     * Stores a setting's new value, or sets the clock from the time (year - 2000, month, day,
     * hour, minute, second after a leading byte). A call with no data is a command: format
     * empties the card, restore defaults resets every value, upgrade changes nothing here.
     */
    public synchronized void GPCamSendSetParameter(int id, int size, byte[] data) {
        if (!linked())
            return;
        if (id == TIME_ID && size == 7) {
            clock = String.format("20%02d-%02d-%02d %02d:%02d:%02d", data[1], data[2], data[3], data[4], data[5], data[6]);
            return;
        }
        if (size == 0) {
            if (id == FORMAT_ID)
                photos = 0;
            else if (id == RESTORE_DEFAULTS_ID)
                readDefaults();
            return;
        }
        if (!values.containsKey(id))
            return;
        if (isChoice(values.get(id)))
            values.put(id, String.format("0x%02X", data[0] & 0xFF));
        else
            values.put(id, new String(data, 0, size, StandardCharsets.ISO_8859_1));
    }

    /**
     * Starts or stops recording to the card; without a card it answers the no-storage error.
     */
    public synchronized void GPCamSendRecordCmd() {
        if (!linked())
            return;
        if (!card) {
            replyError(ERROR_NO_STORAGE);
            return;
        }
        recording = !recording;
        recordStart = System.currentTimeMillis();
    }

    /**
     * Takes a picture onto the card; without a card it answers the no-storage error.
     */
    public synchronized void GPCamSendCapturePicture() {
        if (!linked())
            return;
        if (!card) {
            replyError(ERROR_NO_STORAGE);
            return;
        }
        photos++;
    }

    /**
     * The stand-in plays nothing back, so there is nothing to stop.
     */
    public void GPCamSendStopPlayback() {
    }

    public synchronized void GPCamSendRestartStreaming() {
        if (!linked())
            return;
        reply(TYPE_RESPONSE, MODE_GENERAL, 4, new byte[0]);
    }

    /**
     * Answers with the 20 status bytes: mode, recording bit, battery, charging bit, record
     * resolution, recorded seconds, capture resolution, an unused int, card state (0 none, 1 full,
     * 2 ready), a spare byte and the free space in MB.
     */
    public synchronized void GPCamSendGetStatus() {
        if (!linked())
            return;
        byte[] data = new byte[20];
        data[0] = (byte) mode;
        data[1] = (byte) (recording ? 1 : 0);
        data[2] = (byte) battery;
        data[3] = (byte) (charging ? 1 : 0);
        data[4] = (byte) (int) Integer.decode(values.get((int) GPXMLParse.RecordResolution_Setting_ID).trim());
        putInt(data, 5, recording ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0);
        data[9] = (byte) (int) Integer.decode(values.get((int) GPXMLParse.CaptureResolution_Setting_ID).trim());
        data[14] = (byte) (!card ? 0 : freeSpaceMB > 0 ? 2 : 1);
        putInt(data, 16, card ? freeSpaceMB : 0);
        reply(TYPE_RESPONSE, MODE_GENERAL, 1, data);
    }

    public synchronized void setIsNewFile(boolean bNewFile) {
        newFile = bNewFile;
    }

    /**
     * Commands reach the camera only while connected. A connected camera gone out of reach drops
     * the link: the status goes to 0 and the lost-connection error is answered.
     */
    private boolean linked() {
        if (status == 2 && !reachable) {
            status = 0;
            replyError(ERROR_LOST_CONNECTION);
        }
        return status == 2;
    }

    private void replyError(int code) {
        reply(TYPE_ERROR, MODE_GENERAL, 0, new byte[]{(byte) code, (byte) (code >> 8)});
    }

    private static void putInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++)
            data[offset + i] = (byte) (value >> (8 * i));
    }

    private static boolean isChoice(String value) {
        return value != null && value.trim().toLowerCase().startsWith("0x");
    }

    private void readDefaults() {
        values.clear();
        Matcher matcher = SETTING_DEFAULT.matcher(menuTemplate("Menu_en.xml"));
        while (matcher.find())
            values.put(Integer.decode(matcher.group(2)), matcher.group(3));
    }

    private static String menuTemplate(String name) {
        try (InputStream in = CamWrapper.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Like a reply over the network, it arrives a moment later, on the main thread, and goes to
     * the handler set at that time.
     */
    private void reply(int type, int cmdMode, int cmdId, byte[] data) {
        final Bundle bundle = new Bundle();
        bundle.putInt("CmdIndex", cmdIndex++);
        bundle.putInt("CmdType", type);
        bundle.putInt("CmdMode", cmdMode);
        bundle.putInt("CmdID", cmdId);
        bundle.putInt("DataSize", data.length);
        bundle.putByteArray("Data", data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Handler handler;
                synchronized (CamWrapper.this) {
                    handler = viewHandler;
                }
                if (handler == null)
                    return;
                Message message = handler.obtainMessage(0);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }
}
