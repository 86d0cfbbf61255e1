/*
 * Shows a Wi-Fi camera's live video on a GL surface and lets the user take photos and videos
 * either on the phone, through wifination native calls, or on the camera's card, through
 * CamWrapper commands. onCreate parses the menu XML once into the static m_xmlGategory and derives
 * a firmware flag from it, then F_Play starts a 250 ms status poll and opens the stream on a
 * HandlerThread, while onResume asks the camera for mode 0 and restarts streaming. Camera replies
 * arrive as Bundles through MyHandler into ParseGPCamStatus, which updates the record, battery,
 * card, resolution and time widgets and the static flags (_bSetModeDone, _CurrentMode, _Recording,
 * _bRunVLC and others) that worker threads and click handlers read. Phone-side actions go through
 * F_Check, which asks for storage permission and lets F_doAck run the action stored in nAck.
 */
package tortenia.com.GPCamDemo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.JH_GLSurfaceView;
import com.joyhonest.wifination.wifination;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class JH_Activity extends AppCompatActivity {
    private static String TAG = "JH_Activity";
    private TextView tv_res_status;
    private TextView tv_time_remain;
    private ImageView imgbtn_disconnect;
    private ImageView imgbtn_file;
    private ImageView imgbtn_fileOFF1;
    private ImageView imgbtn_recordorcapture;
    private ImageView imgbtn_recordorcapture1;
    private ImageView imgbtn_recordorcaptureOFF1;
    private ImageView imgview_multi_shot_status;
    private ImageView imgview_multi_shot_statusOFF1;
    private ImageView imgview_battery_status;
    private ImageView imgview_battery_status1;
    private LinearLayout vlcContainer;
    private FrameLayout vlcOverlay;
    private WaitView waitView;
    private ImageButton paizhao_bendi;
    private ImageButton shexiang;
    private ImageButton lookPhoto;
    private ImageButton imgbtn_disconnectOFF;
    private ImageButton paizhao_bendiOFF;
    private ImageButton shexiangOFF;
    private ImageButton lookPhotoOFF;
    private ImageButton dian;
    private ImageButton dians;
    private ImageView imgview_record_status;
    private ImageButton imgbtn_mode;
    private LinearLayout buttom1;
    /**
     * Set by F_Play so its open path runs once, and cleared in onPause.
     */
    private boolean bResume = false;
    /**
     * True once naInit has succeeded in openRunnable; F_Play skips reopening while it is set, and
     * onResume uses it to choose whether to attach the status handler.
     */
    private boolean bIsConnected = false;
    /**
     * Mirrors bit 1 of the SDStatus_Changed event; F_SaveVideo_Local reads it to choose between
     * starting and stopping the native recording.
     */
    private boolean bIsLocalRecording = false;
    private ImageView IV_led;
    private ImageView IV_ydzc;
    private ImageView IV_hwx;
    private ImageButton imgbtn_audio;
    private ImageView imgview_audio_status;
    private LinearLayout handle;
    private SlidingDrawer slidingDrawer;
    private ImageView image;
    private LinearLayout zuobian;
    private LinearLayout youbian;
    private LinearLayout xiamian;
    private LinearLayout top, buttom;
    private LinearLayout sange;
    private TextView rec;
    private LinearLayout ll_shouji;
    private LinearLayout ll_tfs;
    private Context m_Context;
    private ImageView shouji;
    private ImageView tfs;
    private TextView tv_shouji;
    private TextView tv_tfs;
    private ImageView sdCard_image;
    private ImageView wifi_image;
    private Chronometer chronometer;
    /**
     * Lookup tables from a state index to a drawable id or label, built lazily on first use; being
     * static, they persist across activity instances.
     */
    private static ArrayList<RecordRes1> m_RecordList1;
    private static ArrayList<RecordRes> m_RecordList;
    private static ArrayList<BatteryRes3> m_BatteryList3;
    private static ArrayList<BatteryRes4> m_BatteryList4;
    private static ArrayList<BatteryRes5> m_BatteryList5;
    private static ArrayList<BatteryRes2> m_BatteryList2;
    private static ArrayList<BatteryRes1> m_BatteryList1;
    private static ArrayList<BatteryRes> m_BatteryList;
    /**
     * Parsed menu categories from Menu.xml; static, so it is parsed once in onCreate and kept
     * until onDestroy clears it and sets it to null.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory = null;
    /**
     * Each of these two thread references is cleared by its own runnable when it exits, which lets
     * playVLC and PlayVLCRunnable start at most one thread per reference.
     */
    private static Thread PlayVLCThread; // 打开播放器的线程
    private static Thread GetGPCamStatusThread; // 获取摄像机状态的线程
    private static int mMainVideoWidth, mMainVideoHeight;
    private static int mMainVideoVisibleWidth, mMainVideoVisibleHeight;
    private static int mMainSarNum, mMainSarDen;
    /**
     * Display-mode codes for mCurrentSize, used by setSize.
     */
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_ORIGINAL = 6;
    private static final int VideoSizeChanged = -1;
    /**
     * Mirrors bit 0 of the SDStatus_Changed event.
     */
    private boolean bIsOnline = false;
    /**
     * Blocks a second card capture until 1500 ms after the previous one.
     */
    private boolean isPaiZhao = false; //正在拍照
    /**
     * Packs version 1.0.0 one byte per part with the major number in the top byte, giving
     * 16777216; onCreate compares the menu's firmware version against it.
     */
    private int FW_Old_Number = ((1<<24) | (0<<16) | (0<<8) |0);
    /**
     * Loop condition of GetGPCamStatusRunnable; set by PlayVLCRunnable and cleared by F_Stop,
     * stopStreaming, releasePlayer and the switching bit in a status reply.
     */
    private static boolean _bRunVLC = false;
    /**
     * Set when the camera acknowledges a set-mode request (CmdType 2, mode 0, ID 0); playStreaming
     * waits on it and onBackPressed checks it.
     */
    private static boolean _bSetModeDone = false;
    /**
     * Set when the camera acknowledges restart streaming (CmdID 4).
     */
    private static boolean _bSetRestartStreamingDone = false;
    /**
     * Mode last reported by GetStatus: case 0 is labelled Idle and case 1 PhotoPreview; the
     * default branch compares the reported mode against it.
     */
    private static int _CurrentMode = 0;
    /**
     * Mode requested when the camera is in another mode and the last card action was a photo
     * (zhuangtai 1).
     */
    private static int _CurrentMode1 = 1;
    /**
     * Cleared when a capture or record command is sent, set again 800 ms after the camera reports
     * Record or CapturePicture mode.
     */
    private static boolean _ChangeToAnotherModeDone = true;
    private static boolean _bCurrentAudio = true;
    /**
     * Card-side action flags; stopStreaming resends the matching command when one is still set.
     */
    private static boolean _Recording = false;
    private static boolean _Capturing = false;
    /**
     * Zero selects SURFACE_BEST_FIT in setSize.
     */
    private int mCurrentSize = 0;
    /**
     * Toggled by AnimateRecord to pick which record icon it shows.
     */
    private static boolean isAnimating = false;
    private View view;
    private String strXMLFilePath;
    private GPXMLParse m_GPXMLParse;
    private String urlToStream;
    private static Toast toast;
    /**
     * Timestamps and last text used by showToast to decide whether to show again.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;
    private long mLastCapClickTime;
    /**
     * Time of the last accepted tap, read and updated by isFastClick.
     */
    private long mLastClickTime;
    private final long timeToDisappear = 10000;
    /**
     * True for the first 10 seconds after a resume that starts streaming; during that time
     * onBackPressed waits for the mode and restart acknowledgements.
     */
    private boolean m_bDelay = false;
    /**
     * Set once openRunnable finishes; until then onKeyDown swallows the back key without acting.
     */
    private boolean backClik = false;
    /**
     * Set when leaving for the file browser, so a socket-closed error in between does not call
     * Finish.
     */
    private boolean staterFile = false;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * When true, status replies may hide the wait view.
     */
    private boolean waitViews = true;
    private int clo = 0;
    /**
     * Card recording state from status replies: 2 while the camera reports recording, otherwise 1.
     */
    private int shexiangON = 1;
    /**
     * Phone recording state toggled by F_SaveVideo_Local: 2 while recording locally, 1 otherwise.
     */
    private int shexiangON1 = 1;

    private int tf1;
    private int level;
    private HandlerThread ht;
    /**
     * Posts to the HandlerThread ht, so openRunnable's blocking native calls run off the UI
     * thread.
     */
    private Handler handler_play;
    private int visible = 1;
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    /**
     * 1 after a card photo tap, 2 after a card record tap; chooses which mode to request when the
     * camera reports another mode.
     */
    private int zhuangtai = 1;
    /**
     * Last error code from a CmdType 3 reply; the card capture tap checks it.
     */
    private int tf;
    private Button But_Local_Photo;
    private Button But_Local_Video;
    private PermissionAsker mAsker;
    private int chongdian=1;

    private Handler handler;
    private Handler handlerOverlay;
    private Handler handlerSeekbar;
    private Runnable runnableOverlay;
    private Runnable runnableSeekbar;

    private int nFlash=0;

    private JH_GLSurfaceView surfaceView = null;

    /**
     * Wraps the base context before super so resources resolve in Chinese when MyApp.nLanguage is
     * 1 and in English for any other value.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (MyApp.nLanguage==1)
            super.attachBaseContext(MyContextWrapper.wrap(newBase, "zh"));
        else
            super.attachBaseContext(MyContextWrapper.wrap(newBase, "en"));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_activity);
        // Request code 10; the first runnable performs the pending action through F_doAck, the
        // second shows a dialog whose OK button finishes the activity.
        mAsker = new PermissionAsker(10, new Runnable() {
            @Override
            public void run() {
                F_doAck();
            }
        }, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder( JH_Activity.this)
                        .setTitle("System Message")
                        .setMessage("This APP requires SD card reading and writing authority")
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        } ).show();
            }
        });
        MyApp.checkDeviceHasNavigationBar(this);

        // Flips the overlay bars 300 ms after creation, once the layout exists; the result depends
        // on youbian's visibility at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisible();
            }
        },300);

        // Registers the Key_Pressed and SDStatus_Changed subscribers below; onDestroy unregisters.
        EventBus.getDefault().register(JH_Activity.this);
        wifination.appContext =getApplicationContext();

        wifination.naSetCustomer(" ");
        wifination.F_AdjBackGround(getApplicationContext(),R.drawable.mainbg);

        surfaceView = (JH_GLSurfaceView)findViewById(R.id.surfaceView);
        imgbtn_recordorcapture1 = (ImageView)findViewById(R.id.imgbtn_recordorcapture1);
        imgview_battery_status1 = (ImageView)findViewById(R.id.imgview_battery_status1);


        // Background looper for openRunnable; quit in onDestroy.
        ht = new HandlerThread("handler thread");
        ht.start();
        handler_play = new Handler(ht.getLooper());

        // When MyApp.bStart is set, camera replies are routed to this activity and the stream
        // address is read from the intent's "url" extra.
        if (MyApp.bStart){
            // 设置数据回调
            CamWrapper.getComWrapperInstance().SetViewHandler(m_FromWrapperHandler, 0);
            Bundle bundle = this.getIntent().getExtras();
            if(bundle !=null)
                urlToStream = bundle.getString("url", null);
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        m_Context = JH_Activity.this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On Android Q and later the menu file is looked up under the app-specific external
        // directory, before that under the shared external storage root; both end in
        // /GoPlusCam/Menu.xml.
        if(MyApp.isAndroidQ() ){
            strXMLFilePath = getApplication().getExternalFilesDir("Menu_A").getAbsolutePath();
            strXMLFilePath = strXMLFilePath + "/GoPlusCam/Menu.xml";
        } else{
            strXMLFilePath = Environment.getExternalStorageDirectory().getPath();
            strXMLFilePath = strXMLFilePath + "/GoPlusCam/Menu.xml";
        }


        if (m_GPXMLParse == null) {
            m_GPXMLParse = new GPXMLParse();
        }

        // Parsing happens only while the static list is null, so a new instance in the same
        // process reuses the earlier parse until onDestroy clears it.
        if(m_xmlGategory == null) {
            ArrayList<GPXMLParse.GPXMLCategory>xmlGategory = m_GPXMLParse.GetGPXMLInfo(strXMLFilePath);
            m_xmlGategory = new ArrayList<GPXMLParse.GPXMLCategory>();
            m_xmlGategory.addAll(xmlGategory);

            // An empty version means no Version setting was found, and the camera is treated as
            // new-file firmware.
            String V = getFirmwareVersion();
            if(V.length()==0){
                CamWrapper.getComWrapperInstance().setIsNewFile(true);
            }
            else {
                int value=0;
                // Splitting on "V" must give exactly two parts, e.g. "V1.0.2" gives "" and
                // "1.0.2"; any other shape leaves the flag unset.
                String []ss = V.split("V");
                if(2 == ss.length){
                    try {
                        ss = ss[1].split("\\.");
                        // Each dotted number goes into the next lower byte, starting at bit 24;
                        // after four numbers nn drops below zero and the loop stops. "1.0.2" packs
                        // to 16777216 + 512 = 16777728.
                        int nn=24;
                        for(int i=0; i< ss.length ; i++)
                        {
                            value |= ((Integer.valueOf(ss[i])) << nn);
                            nn -= 8;
                            if (nn < 0) {
                                break;
                            }
                        }
                        // Versions up to and including 1.0.0 mark old files: "V1.0.0" gives
                        // 16777216 and false, "V1.0.2" gives true. A non-numeric part throws, and
                        // the catch leaves the flag untouched.
                        if(value <= FW_Old_Number) {
                            CamWrapper.getComWrapperInstance().setIsNewFile(false);
                        } else {
                            CamWrapper.getComWrapperInstance().setIsNewFile(true);
                        }
                    } catch (Exception E) {

                    }
                }
            }

        }

        this.chronometer = (Chronometer) this.findViewById(R.id.tv_time_remain1);
        vlcContainer = (LinearLayout) findViewById(R.id.vlc_container);
        vlcOverlay = (FrameLayout) findViewById(R.id.vlc_overlay);

        tv_res_status = (TextView) findViewById(R.id.tv_res_status);
        if (!MyApp.bStart){
            tv_res_status.setVisibility(View.INVISIBLE);
        }
        tv_time_remain = (TextView) findViewById(R.id.tv_time_remain);
        imgbtn_file = (ImageView) findViewById(R.id.imgbtn_file);
        imgbtn_disconnect = (ImageView) findViewById(R.id.imgbtn_disconnect);
        imgbtn_recordorcapture = (ImageView) findViewById(R.id.imgbtn_recordorcapture);
        imgview_battery_status = (ImageView) findViewById(R.id.imgview_battery_status);
        imgview_multi_shot_status = (ImageView) findViewById(R.id.imgview_multi_shot_status);
        waitView = (WaitView) findViewById(R.id.WaitView);
        paizhao_bendiOFF = (ImageButton) findViewById(R.id.paizhao_bendiOFF);
        shexiangOFF = (ImageButton) findViewById(R.id.shexiangOFF);
        lookPhotoOFF = (ImageButton) findViewById(R.id.lookPhotoOFF);
        imgview_multi_shot_statusOFF1= (ImageView) findViewById(R.id.imgview_multi_shot_statusOFF1);
        imgbtn_recordorcaptureOFF1= (ImageView) findViewById(R.id.imgbtn_recordorcaptureOFF1);
        imgbtn_fileOFF1=(ImageView) findViewById(R.id.imgbtn_fileOFF1);

        // An empty listener makes the placeholder clickable, so taps on it are consumed and do
        // nothing.
        imgbtn_fileOFF1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        imgview_record_status = (ImageView) findViewById(R.id.dian);
        sdCard_image = (ImageView) findViewById(R.id.sdCard_image);
        IV_led= (ImageView) findViewById(R.id.IV_led);
        IV_led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(JH_Activity.this, "", Toast.LENGTH_SHORT).show();
            }
        });
        IV_ydzc = (ImageView) findViewById(R.id.IV_ydzc);
        IV_hwx = (ImageView) findViewById(R.id.IV_hwx);
        handle = (LinearLayout) findViewById(R.id.handle);

        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
        image = (ImageView) findViewById(R.id.sliding);
        sange = (LinearLayout) findViewById(R.id.sange);
        // These drawer listeners use fields assigned further down; they only run on drawer events,
        // after onCreate has assigned them. Opening slides the side bars out, hides all overlay
        // bars and storage labels, shows sange and stops surface taps from toggling the overlay.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                Slide slide=new Slide(Gravity.LEFT);
                Slide slide1=new Slide(Gravity.RIGHT);
                Scale scale=new Scale(0.3f);
                TransitionManager.beginDelayedTransition(ll_shouji,slide);
                TransitionManager.beginDelayedTransition(ll_tfs,slide1);
                TransitionManager.beginDelayedTransition(zuobian,slide);
                TransitionManager.beginDelayedTransition(youbian,slide1);
                TransitionManager.beginDelayedTransition(top,scale);
                TransitionManager.beginDelayedTransition(buttom,scale);
                TransitionManager.beginDelayedTransition(buttom1,scale);
                image.setImageResource(R.drawable.jiantou_buttom);
                zuobian.setVisibility(View.GONE);
                youbian.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);
                buttom1.setVisibility(View.GONE);
                tv_shouji.setVisibility(View.GONE);
                tv_tfs.setVisibility(View.GONE);
                sange.setVisibility(View.VISIBLE);
                surfaceView.setClickable(false);
            }
        });
        // Closing makes the bars INVISIBLE rather than GONE, so they keep their layout space, and
        // lets surface taps toggle the overlay again.
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                image.setImageResource(R.drawable.jiantou_up);
                zuobian.setVisibility(View.INVISIBLE);
                youbian.setVisibility(View.INVISIBLE);
                top.setVisibility(View.INVISIBLE);
                buttom.setVisibility(View.INVISIBLE);
                buttom1.setVisibility(View.INVISIBLE);
                sange.setVisibility(View.GONE);
                surfaceView.setClickable(true);
            }
        });
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
            }

            @Override
            public void onScrollEnded() {
            }
        });

        zuobian = (LinearLayout) findViewById(R.id.zuobian);
        youbian = (LinearLayout) findViewById(R.id.youbian);
        xiamian = (LinearLayout) findViewById(R.id.xiamian);
        xiamian.setVisibility(View.INVISIBLE);
        top = (LinearLayout) findViewById(R.id.toptext);
        buttom = (LinearLayout) findViewById(R.id.buttomtext);
        buttom1 = (LinearLayout) findViewById(R.id.buttomtext1);

        // A tap on the video toggles the overlay bars.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisible();
            }
        });
        view = findViewById(R.id.view);

        lookPhoto = (ImageButton) findViewById(R.id.lookPhoto);
        // Refused while either card or phone recording is active. Otherwise it creates the local
        // folders, opens LocalFileActivity and finishes; staterFile keeps a socket-closed error
        // from calling Finish meanwhile.
        lookPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               String isRecording = getString(R.string.isRecording);
                // Both sides of the single | are evaluated; with two boolean operands the result
                // equals ||.
                if (shexiangON==2|shexiangON1==2){
                    showToast(JH_Activity.this, isRecording);
                }else {
                    staterFile = true;
                    MyApp.F_CreateLocalDir();
                    Intent intent = new Intent(JH_Activity.this, LocalFileActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // 拍照
        paizhao_bendi = (ImageButton) findViewById(R.id.paizhao_bendi);
        if (!MyApp.bStart){
            paizhao_bendi.setBackgroundResource(R.drawable.camera_off);
        }
        // Phone-side photo: F_Check stores action 0 and asks for storage permission before
        // F_SavePhoto_Local runs.
        paizhao_bendi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String device_info_not_found = getString(R.string.device_info_not_found);
                if (MyApp.bStart){
                    F_Check(0);
                }else {
                    showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });
        rec = (TextView) findViewById(R.id.rec);
        shexiang = (ImageButton) findViewById(R.id.shexiang);
        if (!MyApp.bStart){
            shexiang.setBackgroundResource(R.drawable.luxiang_off);
        }
        // Phone-side video: action 1 toggles local recording through F_SaveVideo_Local once
        // permission is granted.
        shexiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String device_info_not_found = getString(R.string.device_info_not_found);
                if (MyApp.bStart){
                    F_Check(1);
                }else {
                   showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });

        // Shows the stored resolution, or the default text when none is stored; status replies
        // later overwrite it through ShowResource.
        String str=""+SharedPreferencesUtils.get(this,"Resolution","720P 1280x720 30fps");
        tv_res_status.setText(str);

        ll_shouji = (LinearLayout) findViewById(R.id.ll_shouji);
        shouji = (ImageView) findViewById(R.id.shouji);
        // Slides the phone storage label in or out.
        shouji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Slide slide = new Slide(Gravity.LEFT);
                TransitionManager.beginDelayedTransition(ll_shouji, slide);
                if (tv_shouji.getVisibility() == View.GONE) {
                    tv_shouji.setVisibility(View.VISIBLE);
                } else {
                    tv_shouji.setVisibility(View.GONE);
                }
            }
        });
        tv_tfs=(TextView)findViewById(R.id.tv_tfs);
        tfs = (ImageView) findViewById(R.id.tfs);
        ll_tfs = (LinearLayout) findViewById(R.id.ll_tfs);
        if (!MyApp.bStart){
            tfs.setBackgroundResource(R.drawable.tf_not);
        }
        // Slides the card space label in or out; its text comes from status replies.
        tfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Slide slide = new Slide(Gravity.RIGHT);
                TransitionManager.beginDelayedTransition(ll_tfs, slide);
                if (tv_tfs.getVisibility() == View.GONE) {
                    tv_tfs.setVisibility(View.VISIBLE);
                } else {
                    tv_tfs.setVisibility(View.GONE);
                }
            }
        });

        // Phone storage text is computed once here from the data partition.
        String path = getMemoryInfo(Environment.getDataDirectory());
        tv_shouji = (TextView) findViewById(R.id.tv_shouji);
        tv_shouji.setText(path);

        // F_Play runs 30 ms later, after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                F_Play();
            }
        },30);

    }

    /**
     * Multiplies block size by block count for the total and by available blocks for the free
     * space; with 4096-byte blocks and 1,000,000 blocks the total is 4,096,000,000 bytes before
     * Formatter turns it into a short size string. The products are long, so large partitions do
     * not overflow int.
     */
    private String getMemoryInfo(File path) {
        String info = "";
        StatFs stat = new StatFs(path.getPath());
        long blockTotal = stat.getBlockSize();// block(磁盘的块)的大小.
        long blockCount = stat.getBlockCount();// 磁盘块的总个数
        long blockAvail = stat.getAvailableBlocks();// 可用的block数量
        String strTotal = Formatter.formatFileSize(JH_Activity.this, (blockTotal * blockCount));
        String strAvail = Formatter.formatFileSize(JH_Activity.this, (blockAvail * blockTotal));
        String freeSpace = getString(R.string.free_space);
        String totalSpace = getString(R.string.total_space);
        info = totalSpace + " " + strTotal + "\n" + freeSpace + " " + strAvail;
        return info;
    }

    /**
     * Toggles the four overlay bars together, using youbian's visibility as the current state; the
     * two storage labels are hidden in both branches.
     */
    public void setVisible() {
        Slide slide=new Slide(Gravity.LEFT);
        Slide slide1=new Slide(Gravity.RIGHT);
        Slide slide2=new Slide(Gravity.BOTTOM);
        Scale scale=new Scale(0.3f);
        TransitionManager.beginDelayedTransition(zuobian,slide);
        TransitionManager.beginDelayedTransition(youbian,slide1);
        TransitionManager.beginDelayedTransition(top,scale);
        TransitionManager.beginDelayedTransition(buttom,scale);
        TransitionManager.beginDelayedTransition(buttom1,scale);
        if(youbian.getVisibility()==View.VISIBLE){
            zuobian.setVisibility(View.GONE);
            youbian.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            buttom.setVisibility(View.GONE);
            buttom1.setVisibility(View.GONE);
            tv_shouji.setVisibility(View.GONE);
            tv_tfs.setVisibility(View.GONE);
        }else {
            zuobian.setVisibility(View.VISIBLE);
            youbian.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            buttom.setVisibility(View.VISIBLE);
            buttom1.setVisibility(View.VISIBLE);
            tv_shouji.setVisibility(View.GONE);
            tv_tfs.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true for a tap less than 2000 ms after the last accepted one, without moving the
     * reference time: taps at 0, 1500 and 2500 ms give false, true, false. A zero difference
     * counts as not fast.
     */
    private boolean isFastClick(){
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if ( 0 < timeD && timeD < 2000){
            return true;
        }
        mLastClickTime = time;
        return false;
    }



    /**
     * Saves the current frame under a timestamped .png name through the native snapshot call, and
     * flashes the white view for 200 ms as capture feedback.
     */
    private void F_SavePhoto_Local() {
       String str = getFileNameFromDate(false) + ".png";
        wifination.naSaveSnapshot(str);
        view.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * The native start or stop depends on bIsLocalRecording from the SDStatus event, while the
     * button, chronometer and record icon follow shexiangON1; the two are updated separately.
     */
    private void F_SaveVideo_Local() {
        String str = getFileNameFromDate(true) + ".mp4";
        if (bIsLocalRecording==false){
            wifination.naStartRecord(str,0);
        }else {
            // After stopping, the UI thread pauses 300 ms before the widgets change.
            wifination.naStopRecord(0);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Starting sets isAnimating before AnimateRecord, so the record icon is shown; the
        // chronometer restarts from the current elapsed time.
        if (shexiangON1==1){
            shexiangON1=2;
            isAnimating=true;
            AnimateRecord(true);
            shexiang.setBackgroundResource(R.drawable.luxiang_on);
            chronometer.setVisibility(View.VISIBLE);
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }else if (shexiangON1==2){
            shexiangON1=1;
            isAnimating=false;
            AnimateRecord(true);
            shexiang.setBackgroundResource(R.drawable.luxiang_select);
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setVisibility(View.INVISIBLE);
            if (shexiangON == 1){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                   }
                    }, 1000);
            }

        }
    }

    /**
     * Builds a full path without extension in the photo or video folder from MyApp, creating the
     * folder first if it is missing; callers append ".png" or ".mp4".
     */
    private String getFileNameFromDate(boolean IsVideo) {
        Calendar C = Calendar.getInstance();
        int nYear = C.get(Calendar.YEAR);
        int nMonth =C.get(Calendar.MONTH) + 1;
        int nDay = C.get(Calendar.DAY_OF_MONTH);
        int nHour = C.get(Calendar.HOUR_OF_DAY);
        int nMinute = C.get(Calendar.MINUTE);
        int nSecond = C.get(Calendar.SECOND);
        int nMillSecond = C.get(Calendar.MILLISECOND);

        String Sdir;
        Sdir = MyApp.sLocalPhoto;
        if (IsVideo) {
            Sdir = MyApp.sLocalVideo;
        }
        File f = new File(Sdir);
        if (!f.exists()) {
            f.mkdirs();
        }
        String fileName;
        // Names have millisecond resolution, so two saves in the same second keep apart. Month is
        // Calendar.MONTH + 1 because that field counts from 0, e.g.
        // "<dir>/YYYY-MM-DD-hh-mm-ss-mmm".
        fileName = String.format(Locale.getDefault(),"%s/%04d-%02d-%02d-%02d-%02d-%02d-%03d",Sdir,nYear,nMonth,nDay,nHour,nMinute,nSecond,nMillSecond);
        return fileName;
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        // Detaching the view handler stops camera replies from reaching the paused activity;
        // onResume reattaches it.
        bResume = false;
        CamWrapper.getComWrapperInstance().SetViewHandler(null, 0);
        super.onPause();
        Log.e(TAG, "onPause ...");
    }


    /**
     * For the first 3 seconds the live buttons are swapped for their OFF placeholders, and the
     * file buttons stay unclickable for 2 seconds, giving the stream time to come up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imgbtn_disconnect.setVisibility(View.INVISIBLE);
        paizhao_bendi.setVisibility(View.INVISIBLE);
        shexiang.setVisibility(View.INVISIBLE);
        imgview_multi_shot_status.setVisibility(View.INVISIBLE);
        imgbtn_recordorcapture.setVisibility(View.INVISIBLE);

        paizhao_bendiOFF.setVisibility(View.VISIBLE);
        shexiangOFF.setVisibility(View.VISIBLE);
        lookPhotoOFF.setVisibility(View.VISIBLE);
        imgview_multi_shot_statusOFF1.setVisibility(View.VISIBLE);
        imgbtn_recordorcaptureOFF1.setVisibility(View.VISIBLE);
        imgbtn_fileOFF1.setVisibility(View.VISIBLE);
        lookPhoto.setClickable(false);
        imgbtn_file.setClickable(false);

        MyApp.checkDeviceHasNavigationBar(this);
        // Card recording state is reset here; the next status reply sets it again.
        shexiangON=1;
        tv_shouji.setVisibility(View.GONE);
        tv_tfs.setVisibility(View.GONE);
        // m_bDelay and its 10-second reset are set up even without bStart; in that case
        // onBackPressed still waits on the acknowledgement flags during the window.
        m_bDelay = true;
        staterFile = false;
        // The mode-0 request and restart streaming run in playStreaming's thread; the extra
        // GPCamSendSetMode(0) below is sent straight away from the UI thread.
        if (MyApp.bStart) {
            playStreaming();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_bDelay = false;
                }
            }, 10000);
            // The view handler is cleared before the mode request. openRunnable sets it again once
            // the stream has been opened; on a later resume the stream is open, so it is set here.
            CamWrapper.getComWrapperInstance().SetViewHandler(bIsConnected ? m_FromWrapperHandler : null, 0);
            CamWrapper.getComWrapperInstance().GPCamSendSetMode(0);
        }
        if (waitViews) {
            waitView.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgbtn_disconnect.setVisibility(View.VISIBLE);
                paizhao_bendi.setVisibility(View.VISIBLE);
                shexiang.setVisibility(View.VISIBLE);
                imgview_multi_shot_status.setVisibility(View.VISIBLE);
                imgbtn_recordorcapture.setVisibility(View.VISIBLE);

                paizhao_bendiOFF.setVisibility(View.GONE);
                shexiangOFF.setVisibility(View.GONE);
                lookPhotoOFF.setVisibility(View.GONE);
                imgview_multi_shot_statusOFF1.setVisibility(View.GONE);
                imgbtn_recordorcaptureOFF1.setVisibility(View.GONE);
                imgbtn_fileOFF1.setVisibility(View.GONE);
            }
        }, 3000);
        // Listeners are installed here and reinstalled after every status reply; each call
        // replaces the previous listeners.
        setupControls();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lookPhoto.setClickable(true);
                imgbtn_file.setClickable(true);
                imgbtn_disconnect.setVisibility(View.VISIBLE);
            }
        },2000);

    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Stops the native stream and polling, quits the open-stream thread and clears the static
        // menu list, so the next onCreate parses Menu.xml again.
        super.onDestroy();
        F_Stop();
        ht.quit();
        EventBus.getDefault().unregister(this);
        m_xmlGategory.clear();
        m_xmlGategory = null;
    }

    /**
     * A running local recording is stopped first, with a 50 ms pause, before the native stream and
     * UDP reader are stopped; the 250 ms status poll is then cancelled.
     */
    private void F_Stop() {
        if (bIsLocalRecording) {
            bIsLocalRecording = false;
            wifination.naStopRecord(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        wifination.naStop();
        wifination.naStopReadUdp();
        bIsConnected = false;
        _bRunVLC = false;
        handler_ReadData.removeCallbacksAndMessages(null);
    }



    /**
     * Created when the activity is constructed on the main thread, so R_ReadData runs on the UI
     * thread.
     */
    Handler handler_ReadData=new Handler();
    /**
     * Sends a status request and reposts itself; the chain only stops when handler_ReadData's
     * callbacks are removed, in F_Stop or at the start of F_Play.
     */
    Runnable R_ReadData=new Runnable() {
        @Override
        public void run() {
            CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
            //0.25秒刷新一次
            handler_ReadData.postDelayed(this, 250);
        }
    };


   private void F_Play(){
       // Removing pending callbacks first keeps a single 250 ms polling chain even when F_Play
       // runs more than once.
       handler_ReadData.removeCallbacksAndMessages(null);
       handler_ReadData.post(R_ReadData);
       // Polling restarts on every call, but opening happens at most once until onPause clears
       // bResume, and not while a connection is up.
       if (bResume)
           return;
       bResume = true;
       if (bIsConnected)
           return;
       handler_play.removeCallbacksAndMessages(null);
       waitViews = true;
       waitView.setVisibility(View.VISIBLE);
       handler_play.removeCallbacksAndMessages(null);
       // The same removal is done twice before posting; openRunnable then runs 20 ms later on the
       // HandlerThread.
       handler_play.postDelayed(openRunnable, 20);

   }
    Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the HandlerThread. The URL is empty for MyApp.nModel 1 or 2 and the stream
            // address for any other model.
            bIsConnected=false;
            String url = "";
            if (MyApp.nModel==1 ||MyApp.nModel==2)
                url="";
            else {
                url="http://192.168.25.1:8080/?action=stream";
            }
            // UDP reading on port 20001 starts before naInit; naInit returning 0 counts as
            // connected, and a failure gets one retry after 100 ms.
            wifination.naStartReadUdp(20001);
            if (wifination.naInit(url)==0) {
                bIsConnected=true;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (wifination.naInit(url)==0) {
                    bIsConnected=true;
                }
            }
            // Whatever the outcome, back-key handling is enabled, the wait view is hidden on the
            // UI thread and the status handler is attached.
            backClik = true;
            JH_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitView.setVisibility(View.GONE);
                }
            });
            CamWrapper.getComWrapperInstance().SetViewHandler(m_FromWrapperHandler, 0);
        }
    };
 
    /**
     * 按键
     */
    @Subscriber(tag = "Key_Pressed")
    private void key_Press(Integer state) {
        // Hardware key events: 1 takes a phone photo and 2 toggles phone recording, both through
        // F_Check and only when MyApp.bStart is set; other values are ignored.
        if (state == 1) {
            if (MyApp.bStart){
                F_Check(0);
            }
        }
        if (state == 2) {
            if (MyApp.bStart){
                F_Check(1);
            }
        }
    }

    /**
     * SD卡状态
     */
    @Subscriber(tag = "SDStatus_Changed")
    private void _OnStatusChanged(Integer nStatus) {
        // Bit 0 sets bIsOnline and bit 1 sets bIsLocalRecording: 3 sets both, 2 only recording, 0
        // neither.
        Log.v("ddd","df:"+nStatus.byteValue());

        if ((nStatus&1)==1)
            bIsOnline = true;
        else
            bIsOnline = false;

        if ((nStatus&2)==2)
            bIsLocalRecording = true;
        else
            bIsLocalRecording=false;

    }

    /**
     * 启动串流
     */
    private void playStreaming() {
        // Runs on a new thread because it waits up to 50 × 100 ms, about 5 seconds, for the
        // set-mode acknowledgement that ParseGPCamStatus records in _bSetModeDone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _bSetModeDone = false;
                _bSetRestartStreamingDone = false;
                _CurrentMode = 0;
                CamWrapper.getComWrapperInstance().GPCamSendSetMode(_CurrentMode);
                int i = 50;
                while (!_bSetModeDone && i > 0){
                    try {
                        Thread.sleep(100);
                        i--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only with the acknowledgement does it request restart streaming and start the
                // status-poll threads; on timeout nothing further is sent.
                if (_bSetModeDone){
                    _bSetRestartStreamingDone = false;
                    CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
                    playVLC();
                }
            }
        }).start();
    }

    /**
     * Card-side controls; reinstalled by onResume and after each status reply.
     */
    private void setupControls() {

        imgbtn_file.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
               String isRecording = getString(R.string.isRecording);
               String device_info_not_found = getString(R.string.device_info_not_found);
                // Taps within 2 seconds of the last accepted one are dropped before any permission
                // request.
                if (isFastClick()) {
                    return;
                }
                if (MyApp.bStart){
                    F_Check(2);
                }else {
                    showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });
        // Refused while either recording is active. Otherwise stopStreaming runs only under
        // MyApp.bStart, but stop-playback and disconnect are sent in every case, 100 ms apart on
        // the UI thread, before Finish.
        imgbtn_disconnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String isRecording = getString(R.string.isRecording);
                if (shexiangON==2|shexiangON1==2){
                    showToast(JH_Activity.this, isRecording);
                }else {
                    if (MyApp.bStart){
                        stopStreaming();
                    }
                    CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CamWrapper.getComWrapperInstance().GPCamDisconnect();
                    Finish();

                }

            }
        });
        // 拍照
        imgview_multi_shot_status.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Card-side photo: refused while the camera is recording, and ignored while a
                // capture is less than 1500 ms old. The button stays unclickable until a status
                // reply calls ClickableTrue.
                String device_info_not_found = getString(R.string.device_info_not_found);
                if (MyApp.bStart){
                    String isRecording = getString(R.string.isRecording);
                    if (shexiangON==2){
                        showToast(JH_Activity.this, isRecording);
                    }else {
                        if (isPaiZhao){
                            return;
                        }
                        isPaiZhao=true;
                        imgview_multi_shot_status.setClickable(false);
                        _bSetModeDone = false;
                        _ChangeToAnotherModeDone = false;
                        _Recording = false;
                        _Capturing = true;
                        // The flags set before this call let stopStreaming resend capture, and
                        // _ChangeToAnotherModeDone is set again 800 ms after the camera reports
                        // CapturePicture mode.
                        CamWrapper.getComWrapperInstance().GPCamSendCapturePicture();
                        // With the Error_NoStorage code (0xFFFB) pending, the white capture
                        // flash is skipped.
                        if(tf!=0xFFFB) {
                            view.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.GONE);
                                }
                            }, 250);
                        }
                        // Marks photo as the last card action, so a foreign camera mode is
                        // switched to _CurrentMode1.
                        zhuangtai=1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPaiZhao=false;
                            }
                        },1500);

                    }

                }else {
                    showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });

        // This button is shown while the camera reports recording; it sends the same record
        // command to stop, disabling controls and showing the wait view until the next status
        // reply.
        imgbtn_recordorcapture1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String device_info_not_found = getString(R.string.device_info_not_found);
                if (MyApp.bStart){
                    ClickableFalse();
                    waitView.setVisibility(View.VISIBLE);
                    _bSetModeDone = false;
                    _ChangeToAnotherModeDone = false;
                    _Recording = true;
                    _Capturing = false;
                    CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();

                    if (shexiangON1 == 1){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                    }
                }else {
                    showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });

        // Starts card recording with the same record command; zhuangtai 2 makes a foreign camera
        // mode switch back to _CurrentMode.
        imgbtn_recordorcapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String device_info_not_found = getString(R.string.device_info_not_found);
                if (MyApp.bStart){
                    ClickableFalse();
                    waitView.setVisibility(View.VISIBLE);
                    _bSetModeDone = false;
                    _ChangeToAnotherModeDone = false;
                    _Recording = true;
                    _Capturing = false;
                    CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
                    zhuangtai=2;
                }else {
                    showToast(JH_Activity.this, device_info_not_found);
                }
            }
        });
    }

    /**
     * Resends capture or record if the matching flag is still set; the same record command is used
     * in this file to start and to stop. After 100 ms _bRunVLC is cleared, which ends the
     * status-poll thread.
     */
    private void stopStreaming() {
        if (_Capturing){
            CamWrapper.getComWrapperInstance().GPCamSendCapturePicture();
        }
        if (_Recording){
            CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        _bRunVLC = false;
        Log.e(TAG,"stopStreaming mLibVLC.stop();");
    }

    /**
     * Starts a PlayVLCRunnable thread unless one is still referenced.
     */
    private void playVLC() {
        if (PlayVLCThread == null) {
            PlayVLCThread = new Thread(new PlayVLCRunnable());
            PlayVLCThread.start();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged ...");
        super.onConfigurationChanged(newConfig);
        setSize();
    }

    /**
     * Takes the decor size and swaps width and height when they disagree with the orientation:
     * 1080×1920 reported in landscape becomes dw 1920, dh 1080.
     */
    private void setSize() {
        final int sw = getWindow().getDecorView().getWidth();
        final int sh = getWindow().getDecorView().getHeight();
        double dw = sw, dh = sh;
        final boolean isPortrait =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }
        // compute the aspect ratio
        double ar, vw;
        // Equal SAR numerator and denominator (including 0 and 0) count as square pixels;
        // otherwise the visible width is scaled, e.g. 640×480 with SAR 4:3 gives vw 853.3 and ar
        // 1.78.
        if (mMainSarDen == mMainSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mMainVideoVisibleWidth;
            ar = (double) mMainVideoVisibleWidth / (double) mMainVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mMainVideoVisibleWidth * (double) mMainSarNum / mMainSarDen;
            ar = vw / mMainVideoVisibleHeight;
        }
        // compute the display aspect ratio
        double dar = dw / dh;

        // Returns early when either the display area or the video area is zero.
        if ((dw * dh == 0.0) || (mMainVideoWidth * mMainVideoHeight == 0)){
            Log.e(TAG,"Invalid surface size, sh = " + sh + ", sw = " + sw + ", mVideoWidth = " + mMainVideoWidth + ", mVideoHeight = " + mMainVideoHeight);
            return;
        }

        // The video is wider than the display when its aspect ratio exceeds the display's; the 4:3
        // and 16:9 modes replace vw with dh scaled to that ratio.
        boolean bVideoWider = dar < ar;
        switch (mCurrentSize){
            case SURFACE_FILL:
                break;
            case SURFACE_4_3:
                vw = dh * 4.0 / 3.0;
                bVideoWider = dw < vw;
                break;
            case SURFACE_16_9:
                vw = dh * 16.0 / 9.0;
                bVideoWider = dw < vw;
                break;
            default:
                break;
        }

    }

    /**
     * Acts only while the disconnect button is visible. During the 10-second window after resume
     * it waits until both the set-mode and restart acknowledgements have arrived.
     */
    @Override
    public void onBackPressed() {
        if (imgbtn_disconnect.getVisibility() == View.VISIBLE){

            if ( m_bDelay&& (!_bSetModeDone || !_bSetRestartStreamingDone) )
                return;
                        // With MyApp.bStart it sends stop-playback, waits 100 ms, disconnects,
                        // stops streaming and finishes; otherwise it just finishes.
                        if (MyApp.bStart){
                            CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CamWrapper.getComWrapperInstance().GPCamDisconnect();
                            stopStreaming();
                            Finish();
                        }else {
                            JH_Activity.this.finish();
                        }
        }

       // Runs after either branch, and also when the disconnect button is hidden.
       super.onBackPressed();
    }

    /**
     * Clears the stream flag and video size before finishing.
     */
    private void Finish(){
        releasePlayer();
        finish();
    }

    private void releasePlayer() {
        Log.e(TAG, "releasePlayer ... ");
        _bRunVLC = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Re-enables the card and phone controls; status replies call it.
     */
    public void ClickableTrue(){
        imgview_multi_shot_status.setClickable(true);
        imgbtn_recordorcapture.setClickable(true);
        imgbtn_recordorcapture1.setClickable(true);
        imgbtn_file.setClickable(true);
        tfs.setClickable(true);
        surfaceView.setClickable(true);
        shouji.setClickable(true);
        paizhao_bendi.setClickable(true);
        shexiang.setClickable(true);
        lookPhoto.setClickable(true);
    }
    /**
     * Disables the same controls as ClickableTrue, plus youbian, while a card record command is
     * pending.
     */
    public void ClickableFalse(){
        imgview_multi_shot_status.setClickable(false);
        imgbtn_recordorcapture.setClickable(false);
        imgbtn_recordorcapture1.setClickable(false);
        imgbtn_file.setClickable(false);
        tfs.setClickable(false);
        surfaceView.setClickable(false);
        shouji.setClickable(false);
        paizhao_bendi.setClickable(false);
        shexiang.setClickable(false);
        lookPhoto.setClickable(false);
        youbian.setClickable(false);
    }


    /**
     * Table index 0 holds no drawable and an empty label, index 1 a record drawable and "REC". The
     * index-1 drawable is chosen once, when the static list is first built, from the two recording
     * states at that moment.
     */
    private void AnimateRecord(boolean IsRecord) {
        if( m_RecordList == null)
        {
            m_RecordList = new ArrayList<RecordRes>();
            m_RecordList1 = new ArrayList<RecordRes1>();
            RecordRes RR = new RecordRes();
            RR.RecordResIndex = 0;
            m_RecordList.add(RR);
            RR = new RecordRes();
            if(shexiangON1==2&&shexiangON==2){
                RR.RecordResIndex = R.drawable.luxiang_ons;
            }else {
                RR.RecordResIndex = R.drawable.luxiangzhong;
            }
            m_RecordList.add(RR);

            RecordRes1 RR1 = new RecordRes1();
            RR1.RecordResIndex1 = "";
            m_RecordList1.add(RR1);
            RR1 = new RecordRes1();
            RR1.RecordResIndex1 = "REC";
            m_RecordList1.add(RR1);
        }
        JH_Activity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With IsRecord, the shown icon follows isAnimating, which is then flipped; the
                // label stays "REC" in both cases. Without IsRecord, icon and label are cleared
                // and isAnimating reset.
                if(IsRecord)
                {
                    if (isAnimating) {
                        imgview_record_status.setBackgroundResource(m_RecordList.get(1).RecordResIndex);
                        rec.setText(m_RecordList1.get(1).RecordResIndex1);
                    }
                    else
                    {
                        imgview_record_status.setBackgroundResource(m_RecordList.get(0).RecordResIndex);
                        rec.setText(m_RecordList1.get(1).RecordResIndex1);
                    }
                    isAnimating = !isAnimating;
                }
                else
                {
                    imgview_record_status.setBackgroundResource(m_RecordList.get(0).RecordResIndex);
                    rec.setText(m_RecordList1.get(0).RecordResIndex1);
                    isAnimating = false;
                }
            }
        });
    }

    /**
     * Posted 800 ms after a Record or CapturePicture mode reply.
     */
    private final Runnable markModeChanged = new Runnable() {
        @Override
        public void run() {
            _ChangeToAnotherModeDone = true;
        }
    };

    /**
     * m_FromWrapperHandler is built with the no-argument Handler constructor during construction
     * on the main thread, so this runs on the UI thread and touches views directly. CmdType 2
     * carries mode and status replies, CmdType 3 an error code.
     */
    private void ParseGPCamStatus(Bundle _bundle) {

        byte[] Data;
        int i32RetVal;
        int i32CmdType = _bundle.getInt("CmdType");
        int i32CmdMode = _bundle.getInt("CmdMode");
        int i32CmdID = _bundle.getInt("CmdID");
        int i32DataSize = _bundle.getInt("DataSize");
        Data = _bundle.getByteArray("Data");

        if(i32CmdType == 2) {
            switch (i32CmdMode) {
                case 0:
                    if (i32CmdID == 0) // Set mode
                    {
                        // 通知已经发送完 mode 请求，可以继续发送下一状态
                        _bSetModeDone = true;
                        Log.e(TAG, "_bSetModeDone = true");
                    } else if (i32CmdID == 1) // GetStatus
                    {
                        // 获取摄像机当前状态（GetStatus）回调
                        switch(Data[0] & 0xFF)
                        {
                            // Status bytes as read here: 0 is the mode, bit 0 of byte 1 the busy
                            // flag and bit 7 the switching flag, 2 the battery level, bit 0 of
                            // byte 3 charging, 4 and 9 resolution indexes, 5–8 and 10–13
                            // little-endian counters, 14 the card state, 16–19 free space.
                            case 0: // vTYPE_Idle
                                _CurrentMode = 0; // 刚开机进入Idle模式
                                // In Idle mode bit 0 of byte 1 decides between idle and card
                                // recording; shexiangON follows it.
                                if (((Data[1] & 0x01)) == 0) {
                                    if (shexiangON1 ==1 ) {
                                        AnimateRecord(false);
                                        _Recording = false;
                                    }
                                    imgbtn_recordorcapture1.setVisibility(View.INVISIBLE); // 录制时显示此按钮，此时说明还在录制中，此按钮变为关闭
                                    tv_time_remain.setVisibility(View.INVISIBLE);
                                    tv_res_status.setVisibility(View.INVISIBLE);
                                    if (waitViews )
                                        waitView.setVisibility(View.GONE);
                                    ClickableTrue();
                                    shexiangON=1;
                                }else{

                                    AnimateRecord(true);
                                    _Recording = true;
                                    imgbtn_recordorcapture1.setVisibility(View.VISIBLE); // 录制时显示此按钮，此时说明还在录制中，此按钮变为关闭
                                    tv_time_remain.setVisibility(View.VISIBLE);
                                    tv_res_status.setVisibility(View.VISIBLE);
                                    waitView.setVisibility(View.GONE);
                                    ClickableTrue();
                                    // Recording time is a little-endian int: bytes 0x2C, 0x01, 0,
                                    // 0 give 300 seconds, shown as "00:05:00".
                                    ShowTime((Data[5] & 0xFF)
                                            + ((Data[6] & 0xFF) << 8)
                                            + ((Data[7] & 0xFF) << 16)
                                            + ((Data[8] & 0xFF) << 24),true);
                                    shexiangON=2;
                                }
                                ShowResource(Data[4] & 0xFF,true);
                                break;

                            case 1: // vTYPE_PhotoPreview
                                _CurrentMode = 1; // 照相模式
                                if (shexiangON1 ==1 ) {
                                    AnimateRecord(false);
                                }
                                imgbtn_recordorcapture1.setVisibility(View.INVISIBLE); // 录制时显示此按钮，此时说明还在录制中，此按钮变为关闭
                                tv_time_remain.setVisibility(View.INVISIBLE);
                                tv_res_status.setVisibility(View.INVISIBLE);
                                if (waitViews )
                                    waitView.setVisibility(View.GONE);
                                ClickableTrue();
                                shexiangON=1;
                                if ((Data[1] & 0x01) == 0)
                                    _Capturing = false;
                                else
                                    _Capturing = true;
                                ShowResource(Data[9] & 0xFF,false);
                                // In photo mode ShowTime gets false, so the label gets its fixed
                                // placeholder text instead of a time.
                                ShowTime((Data[10] & 0xFF)
                                        + ((Data[11] & 0xFF) << 8)
                                        + ((Data[12] & 0xFF) << 16)
                                        + ((Data[13] & 0xFF) << 24),false);
                                break;

                            default: // 其他模式，按当前操作切换回拍照或录像模式
                                // A mode other than 0 or 1 that differs from the stored one
                                // triggers a mode request: _CurrentMode1 after a photo tap,
                                // _CurrentMode after a record tap. Since _CurrentMode then takes
                                // the reported mode at the end, a repeated report of the same mode
                                // sends nothing more.
                                if (_CurrentMode != (Data[0] & 0xFF)) {
                                    _bSetModeDone = false;
                                    if (zhuangtai == 1) {
                                        CamWrapper.getComWrapperInstance().GPCamSendSetMode(_CurrentMode1);
                                    } else if (zhuangtai == 2) {
                                        CamWrapper.getComWrapperInstance().GPCamSendSetMode(_CurrentMode);
                                    }
                                }
                                if (shexiangON1 ==1 ) {
                                    AnimateRecord(false);
                                }
                                imgbtn_recordorcapture1.setVisibility(View.INVISIBLE);
                                tv_time_remain.setVisibility(View.INVISIBLE);
                                tv_res_status.setVisibility(View.INVISIBLE);
                                if (waitViews )
                                    waitView.setVisibility(View.GONE);
                                ClickableTrue();
                                shexiangON=1;
                                break;
                        }

                        //Bit7 切换状态回调
                        byte bData = Data[1];
                        // Bit 7 of byte 1: 0x81 gives 1. While the camera switches, the status
                        // thread is stopped and the UI thread waits 200 ms.
                        byte bSwitching = (byte) ((bData & 0xFF) >> 7 & 0x01);
                        if (bSwitching == 1) {
                            _bRunVLC = false;
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Bytes 2 to 19 are read only when at least 20 bytes arrived.
                        if (Data != null && Data.length >= 20) {
                            ShowBattery((byte) (Data[2] & 0xFF), ((Data[3] & 0x01) != 0));
                            ShowBattery1((byte) (Data[2] & 0xFF), ((Data[3] & 0x01) != 0));

                            // Byte 14 indexes three 3-entry tables, so only values 0, 1 and 2 are
                            // accepted; any other value throws in the table lookup.
                            showSDcardState(Data[14]); //TF卡是否连接电脑
                            showTFcameraState(Data[14]); //TF卡处于摄像
                            showTFluxiangState(Data[14]); //TF卡处于录像

                            // Free card space arrives as a little-endian int in bytes 16 to 19,
                            // counted in thousandths of a gigabyte. It is shown as whole gigabytes
                            // plus the rounded hundredths. For example, 12345 gives 12 and 345;
                            // 345 ends in 5, so it becomes 355 and then 35, shown as "12.35G".
                            // 12050 shows as "12.05G", and 12996 rounds up to "13.00G".
                            int tfTime = (Data[16] & 0xFF) + ((Data[17] & 0xFF) << 8) + ((Data[18] & 0xFF) << 16) + ((Data[19] & 0xFF) << 24);
                            int tfGB = tfTime / 1000;
                            int tfRest = tfTime % 1000;
                            if (tfRest % 10 >= 5) {
                                tfRest += 10;
                            }
                            tfRest = tfRest / 10;
                            if (tfRest == 100) {
                                tfGB++;
                                tfRest = 0;
                            }
                            String  strT="";
                            strT=String.format("%d.%02dG",tfGB,tfRest);
                            tv_tfs.setText("SD Space:"+strT);
                            showTFfileState(Data[14]);
                        }
                        // Stores the reported mode for the default-branch comparison of the next
                        // reply.
                        _CurrentMode = (Data[0] & 0xFF);

                    } else if (i32CmdID == 4) // 重新启动串流通知服务器端可以发出视频串流了
                    {
                        // Acknowledgement of the restart streaming request sent by playStreaming.
                        _bSetRestartStreamingDone = true;
                    }
                    break;
                // The mode change is marked done 800 ms later, without holding the
                // message-delivering thread meanwhile.
                case 1: // Record
                    Log.e(TAG, "GPSOCK_MODE_Record ... ");
                    new Handler().postDelayed(markModeChanged, 800);
                    break;
                case 2: // CapturePicture
                    Log.e(TAG, "GPSOCK_MODE_CapturePicture ... ");
                    new Handler().postDelayed(markModeChanged, 800);
                    break;
                case 3: // Playback
                    Log.e(TAG, "GPSOCK_MODE_Playback ... ");
                    break;
                case 4: // Menu
                    Log.e(TAG, "GPSOCK_MODE_Menu ... ");
                    break;
                case 0xFF: // Vendor
                    Log.e(TAG, "GPSOCK_MODE_Vendor ... ");
                    break;
            }

        } else if (i32CmdType == 3) { // CmdType 为 3，判断 i32ErrorCode 的值
            // The error code is a little-endian 16-bit value: 0xFB, 0xFF gives 0xFFFB. It is kept
            // in tf for the card capture tap.
            i32RetVal = (Data[0] & 0xFF) + ((Data[1] & 0xFF) << 8);
            tf=i32RetVal;
            switch (i32RetVal) {
                // Lost connection finishes the activity at once.
                case 0xFFC0:
                    Log.e(TAG, "Error_LostConnection5 ...");
                    Finish();
                    break;
                // Socket closed finishes too, unless the user is on the way to the file browser.
                case 0xFFC1:
                    Log.e(TAG, "Error_SocketClosed ... ");
                    showToast(this, "i32ErrorCode ---Error_SocketClosed");
                    if(!staterFile){
                        Finish();
                    }
                    break;
                case 0xFFFE:
                    Log.e(TAG, "Error_InvalidCommand ... ");
                    break;
                case 0xFFFF:
                    Log.e(TAG, "Error_ServerIsBusy ... ");
                    break;
                case 0xFFFC:
                    Log.e(TAG, "Error_ModeError ... ");
                    break;
                case 0xFFFD:
                    Log.e(TAG, "Error_RequestTimeOut ... ");
                    break;
                case 0xFFF9:
                    Log.e(TAG, "Error_GetFileListFail ... ");
                    break;
                case 0xFFF8:
                    Log.e(TAG, "Error_GetThumbnailFail ... ");
                    break;
                case 0xFFFA:
                    Log.e(TAG, "Error_WriteFail ... ");
                    showToast(this,"TF卡正在工作中！");
                    break;
                case 0xFFF7:
                    Log.e(TAG, "Error_FullStorage ... ");
                    showToast(this,"TF卡所剩空间不足！");
                    break;
                // No card: recording state is reset and the stop button hidden.
                case 0xFFFB:
                    Log.e(TAG, "Error_NoStorage ... ");
                    shexiangON = 1;
                    imgbtn_recordorcapture1.setVisibility(View.GONE);
                    tv_tfs.setText("未检测到TF卡!");
                    showToast(this,"请先插入TF卡!");
                    break;
            }
        }
        // Reinstalls the card-side listeners after each reply.
        setupControls();
    }

    /**
     * Six-entry table of battery drawables indexed by level. A level outside 0..5, including any
     * negative byte, or charging shows entry 5, which uses the same drawable as entry 4; level 3
     * shows dian4.
     */
    private void ShowBattery(final byte Battery, final boolean charging) {

        if (m_BatteryList == null) {
            m_BatteryList = new ArrayList<BatteryRes>();
            BatteryRes BR = new BatteryRes();
            BR.BatterResIndex = 0;
            BR.BatterResIndex = R.drawable.dian0;
            m_BatteryList.add(BR);
            BR = new BatteryRes();
            BR.BatterResIndex = 1;
            BR.BatterResIndex = R.drawable.dian2;
            m_BatteryList.add(BR);
            BR = new BatteryRes();
            BR.BatterResIndex = 2;
            BR.BatterResIndex = R.drawable.dian3;
            m_BatteryList.add(BR);
            BR = new BatteryRes();
            BR.BatterResIndex = 3;
            BR.BatterResIndex = R.drawable.dian4;
            m_BatteryList.add(BR);
            BR = new BatteryRes();
            BR.BatterResIndex = 4;
            BR.BatterResIndex = R.drawable.dian5;
            m_BatteryList.add(BR);
            BR = new BatteryRes();
            BR.BatterResIndex = 5;
            BR.BatterResIndex = R.drawable.dian5;
            m_BatteryList.add(BR);
        }
        byte b = Battery;
        if (!((b <= 5) && (b >= 0)))
            b = 5;
        if (charging)
            b = 5;
        final BatteryRes battery = m_BatteryList.get(b);
        JH_Activity. this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgview_battery_status.setImageResource(battery.BatterResIndex);
            }
        });
    }


    /**
     * Only entry 5 has a drawable, so a charging or out-of-range level shows the charging image,
     * while levels 0 to 4 set background 0, which removes the background.
     */
    private void ShowBattery1(final byte Battery, final boolean charging) {
        if (m_BatteryList5 == null) {
            m_BatteryList5 = new ArrayList<BatteryRes5>();
            BatteryRes5 BR11 = new BatteryRes5();
            BR11.BatterResIndex = 0;
            BR11.BatterResIndex = 0;
            m_BatteryList5.add(BR11);
            BR11 = new BatteryRes5();
            BR11.BatterResIndex = 1;
            BR11.BatterResIndex = 0;
            m_BatteryList5.add(BR11);
            BR11 = new BatteryRes5();
            BR11.BatterResIndex = 2;
            BR11.BatterResIndex = 0;
            m_BatteryList5.add(BR11);
            BR11 = new BatteryRes5();
            BR11.BatterResIndex = 3;
            BR11.BatterResIndex = 0;
            m_BatteryList5.add(BR11);
            BR11 = new BatteryRes5();
            BR11.BatterResIndex = 4;
            BR11.BatterResIndex = 0;
            m_BatteryList5.add(BR11);
            BR11 = new BatteryRes5();
            BR11.BatterResIndex = 5;
            BR11.BatterResIndex = R.drawable.chongdian1;
            m_BatteryList5.add(BR11);
        }

        byte b = Battery;
        if (!((b <= 5) && (b >= 0)))
            b = 5;
        if (charging)
            b = 5;

        BatteryRes5 battery1 = m_BatteryList5.get(b);
        imgview_battery_status1.setBackgroundResource(battery1.BatterResIndex);
    }


    /**
     * Card icon by state 0, 1 or 2, applied only under MyApp.bStart.
     */
    private void showSDcardState(final byte s) {
        if (m_BatteryList1 == null) {
            m_BatteryList1 = new ArrayList<BatteryRes1>();
            BatteryRes1 BR1 = new BatteryRes1();
            BR1.BatterResIndex = 0;
            BR1.BatterResIndex = R.drawable.tf_not;
            m_BatteryList1.add(BR1);
            BR1 = new BatteryRes1();
            BR1.BatterResIndex = 1;
            BR1.BatterResIndex = R.drawable.tf_fill;
            m_BatteryList1.add(BR1);
            BR1 = new BatteryRes1();
            BR1.BatterResIndex = 2;
            BR1.BatterResIndex = R.drawable.xiaoji;
            m_BatteryList1.add(BR1);
        }
        final BatteryRes1 battery = m_BatteryList1.get(s);
        if (MyApp.bStart){
            JH_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tfs.setImageResource(battery.BatterResIndex);
                }
            });
        }
    }

    /**
     * States 0 and 1 show the off camera icon and 2 the selectable one; without MyApp.bStart a
     * toast is shown instead.
     */
    private void showTFcameraState(final byte s) {
        String device_info_not_found = getString(R.string.device_info_not_found);
        if (m_BatteryList2 == null) {
            m_BatteryList2 = new ArrayList<BatteryRes2>();
            BatteryRes2 BR2 = new BatteryRes2();
            BR2.BatterResIndex = 0;
            BR2.BatterResIndex = R.drawable.camera_off;
            m_BatteryList2.add(BR2);
            BR2 = new BatteryRes2();
            BR2.BatterResIndex = 1;
            BR2.BatterResIndex = R.drawable.camera_off;
            m_BatteryList2.add(BR2);
            BR2 = new BatteryRes2();
            BR2.BatterResIndex = 2;
            BR2.BatterResIndex = R.drawable.camera_select;
            m_BatteryList2.add(BR2);
        }
                final BatteryRes2 battery = m_BatteryList2.get(s);
        if (MyApp.bStart){
            JH_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgview_multi_shot_status.setImageResource(battery.BatterResIndex);
                }
            });
        }else {
           showToast(this,device_info_not_found);
        }

    }

    /**
     * Same 0/1 off and 2 selectable mapping for the card record button.
     */
    private void showTFluxiangState(final byte s) {
        if (m_BatteryList3 == null) {
            m_BatteryList3 = new ArrayList<BatteryRes3>();
            BatteryRes3 BR3 = new BatteryRes3();
            BR3.BatterResIndex = 0;
            BR3.BatterResIndex = R.drawable.luxiang_off;
            m_BatteryList3.add(BR3);
            BR3 = new BatteryRes3();
            BR3.BatterResIndex = 1;
            BR3.BatterResIndex = R.drawable.luxiang_off;
            m_BatteryList3.add(BR3);
            BR3 = new BatteryRes3();
            BR3.BatterResIndex = 2;
            BR3.BatterResIndex = R.drawable.luxiang_select;
            m_BatteryList3.add(BR3);
        }
        final BatteryRes3 battery = m_BatteryList3.get(s);
        if (MyApp.bStart){
            JH_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgbtn_recordorcapture.setImageResource(battery.BatterResIndex);
                }
            });
        }

    }
    /**
     * Same mapping for the file button.
     */
    private void showTFfileState(final byte s) {
        if (m_BatteryList4 == null) {
            m_BatteryList4 = new ArrayList<BatteryRes4>();
            BatteryRes4 BR3 = new BatteryRes4();
            BR3.BatterResIndex = 0;
            BR3.BatterResIndex = R.drawable.file_off;
            m_BatteryList4.add(BR3);
            BR3 = new BatteryRes4();
            BR3.BatterResIndex = 1;
            BR3.BatterResIndex = R.drawable.file_off;
            m_BatteryList4.add(BR3);
            BR3 = new BatteryRes4();
            BR3.BatterResIndex = 2;
            BR3.BatterResIndex = R.drawable.file_select;
            m_BatteryList4.add(BR3);
        }

        final BatteryRes4 battery = m_BatteryList4.get(s);
        if (MyApp.bStart){
            JH_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgbtn_file.setImageResource(battery.BatterResIndex);
                }
            });
        }

    }


    /**
     * Reparses Menu.xml if the list is empty, then scans every setting whose ID, decoded with
     * Long.decode so hex strings work, matches the record or capture resolution ID and takes value
     * i. The last match wins, and an empty string is shown when none matches; an i beyond that
     * setting's values throws.
     */
    private void ShowResource(int i, final boolean IsRecord) {
        if(m_xmlGategory == null || m_xmlGategory.size() == 0)
        {
            ArrayList<GPXMLParse.GPXMLCategory>xmlGategory = m_GPXMLParse.GetGPXMLInfo(strXMLFilePath);
            if (m_xmlGategory == null) m_xmlGategory = new ArrayList<GPXMLParse.GPXMLCategory>();
            m_xmlGategory.clear();
            m_xmlGategory.addAll(xmlGategory);
        }

        String strName="";

        if (m_xmlGategory == null || m_xmlGategory.size() <= 0) {
            tv_res_status.setVisibility(View.INVISIBLE);
        }else{

            for (int j = 0; j < m_xmlGategory.size(); j++)
            {
                for (int k = 0; k < m_xmlGategory.get(j).aryListGPXMLSettings.size(); k++)
                {
                    if (IsRecord) {
                        if(Long.decode(m_xmlGategory.get(j).aryListGPXMLSettings.get(k).strXMLSettingID) == GPXMLParse.RecordResolution_Setting_ID)
                        {
                            strName = m_xmlGategory.get(j).aryListGPXMLSettings.get(k).aryListGPXMLValues.get(i).strXMLValueName;
                        }
                    }
                    else {
                        if(Long.decode(m_xmlGategory.get(j).aryListGPXMLSettings.get(k).strXMLSettingID) == GPXMLParse.CaptureResolution_Setting_ID)
                        {
                            strName = m_xmlGategory.get(j).aryListGPXMLSettings.get(k).aryListGPXMLValues.get(i).strXMLValueName;
                        }
                    }
                }
            }

            final String finalStrName = strName;
            JH_Activity. this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_res_status.setText(finalStrName);
                }
            });
        }
    }



    /**
     * Record time is split into hours, minutes and seconds: 3725 gives "01:02:05". Hours do not
     * wrap, so 90000 gives "25:00:00"; for photos the label gets the fixed text.
     */
    private void ShowTime(final int DataSize,final boolean isRecord) {
        final String  strSecRemain;
        if(isRecord){
            int gethours = 0, getmins = 0, getsecs = 0;
            int doDataSize = DataSize;
            getsecs = doDataSize % 60;
            getmins = doDataSize / 60 % 60;
            gethours = doDataSize / 3600;
            strSecRemain = String.format("%02d:%02d:%02d", gethours, getmins,getsecs);
        }else {
            strSecRemain = "a";
        }
        JH_Activity. this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               tv_time_remain.setText(strSecRemain);
                 }
        });
    }

    /**
     * Sends a status request every 500 ms while _bRunVLC holds, then clears the static reference
     * so a later PlayVLCRunnable can start a new one.
     */
    class GetGPCamStatusRunnable implements Runnable { // 用于获取摄像机状态，只需启动一次
        private int i32DelayTime = 500; // 延时 0.5s 获取一次

        @Override
        public void run() {
            while (_bRunVLC) {
                CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
                try {
                    Thread.sleep(i32DelayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GetGPCamStatusThread = null;
        }
    }


    /**
     * Sets _bRunVLC before starting the status thread so its loop runs; then waits 50 ms and
     * clears its own static reference.
     */
    class PlayVLCRunnable implements Runnable { // 启动获取摄像机状态的线程
        private int i32RepeatCount = 30;
        @Override
        public void run() {
            _bRunVLC = true;
            if (GetGPCamStatusThread == null) {
                GetGPCamStatusThread = new Thread(new GetGPCamStatusRunnable());
                GetGPCamStatusThread.start();
            }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            PlayVLCThread = null;
        }
    }
    /**
     * Each holder keeps a drawable id in BatterResIndex for one table index.
     */
    private static class BatteryRes{
        int BatteryIndex;
        int BatterResIndex;
    }
    private static class BatteryRes1{
        int BatteryIndex;
        int BatterResIndex;
    }
    private static class BatteryRes2{
        int BatteryIndex;
        int BatterResIndex;
    }
    private static class BatteryRes3{
        int BatteryIndex;
        int BatterResIndex;
    }
    private static class BatteryRes4{
        int BatteryIndex;
        int BatterResIndex;
    }
    private static class BatteryRes5{
        int BatteryIndex;
        int BatterResIndex;
    }

    /**
     * Record icon drawable for AnimateRecord; entry 0 holds 0.
     */
    private static class RecordRes{
        int RecordResIndex;
    }
    /**
     * Record label text for AnimateRecord.
     */
    private static class RecordRes1{
        String RecordResIndex1;
    }

    /**
     * Stores the action code before asking for storage permission, so F_doAck knows what to run
     * once it is granted.
     */
    private void F_Check(int n){
        nAck=n;
        mAsker.askPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Pending phone-side action: 0 photo, 1 video, 2 file browser, -1 none.
     */
    int nAck=-1;
    /**
     * Runs the stored action once and resets nAck to -1, so a repeated grant does nothing. The
     * file browser is refused while either recording is active.
     */
    private void F_doAck() {
        MyApp.F_CreateLocalDir();
        if (nAck==0) {
            F_SavePhoto_Local();
            nAck=-1;
        }
        if (nAck==1) {
            F_SaveVideo_Local();
            nAck=-1;
        }
        if (nAck==2) {
            nAck=-1;
            String isRecording = getString(R.string.isRecording);
            if (shexiangON==2|shexiangON1==2){
                showToast(JH_Activity.this, isRecording);
            }else {
                Intent intent = new Intent();
                intent.setClass(JH_Activity.this, LocalFileActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }
    /**
     * Shows the message through one shared toast instance.
     */
    public static void showToast(Context context,String string) {
        // The first call creates and shows the toast. Later calls reuse it: a new text is set and
        // shown at once, while the same text is shown again only when twoTime is more than 2000 ms
        // past oneTime, which each call updates.
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        }else {
            twoTime = System.currentTimeMillis();
            if(string.equals(oldMsg)){
                // A short toast shows for about 2000 ms.
                if(twoTime - oneTime > 2000){
                    toast.show();
                }
            }else{
                oldMsg=string;
                toast.setText(string);
                toast.show();
            }
        }
        oneTime = twoTime;
    }



    /**
     * Flips the overlay bars 500 ms after restart.
     */
    @Override
    protected void onRestart() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisible();
            }
        },500);
        super.onRestart();
    }

    /**
     * When the camera was recording, 2 seconds later the record command is sent, its widgets are
     * hidden and a toast shown. When phone recording was active, 500 ms later only the button,
     * chronometer and shexiangON1 are reset.
     */
    @Override
    protected void onStop() {
        if (shexiangON == 2){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String record_file_is_saved = getString(R.string.SD_record_file_is_saved);
                    CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
                    imgbtn_recordorcapture1.setVisibility(View.GONE);
                    tv_time_remain.setVisibility(View.INVISIBLE);
                    tv_res_status.setVisibility(View.INVISIBLE);

                    shexiangON = 1;
                    showToast(JH_Activity.this, record_file_is_saved);
                }
            },2000);
        }
        if (shexiangON1 == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String record_file_is_saved = getString(R.string.Record_file_is_saved);
                    shexiang.setBackgroundResource(R.drawable.luxiang_select);
                    chronometer.stop();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.setVisibility(View.INVISIBLE);
                    shexiangON1 = 1;
                    showToast(JH_Activity.this, record_file_is_saved);
                }
            }, 500);
        }

        super.onStop();
    }

    /**
     * Back is consumed by returning true. It does nothing until openRunnable has set backClik, is
     * refused while either recording is active, and otherwise disconnects like onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String isRecording = getString(R.string.isRecording);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backClik) {

                        if (shexiangON==2|shexiangON1==2){
                            showToast(JH_Activity.this, isRecording);
                        }else {
                            if (MyApp.bStart){
                                CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CamWrapper.getComWrapperInstance().GPCamDisconnect();
                                stopStreaming();
                                Finish();
                            }else {
                               JH_Activity.this.finish();
                            }
                        }
          }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows nOnImg as the view's background, then nOffImg after nDelay ms; nothing happens when
     * the id is not in the layout.
     */
    private void F_SetBtnImg(int nId, final int nOnImg, final int nOffImg, int nDelay) {
        View view =findViewById(nId);
        if (view!=null) {
            view.setBackgroundResource(nOnImg);
            final View finalView = view;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalView.setBackgroundResource(nOffImg);
                }
            },nDelay);
        }
    }





    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive;
     * message 0 carries a status Bundle for ParseGPCamStatus.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<JH_Activity> mActivity;

        private  MyHandler(JH_Activity activity) {
            mActivity = new WeakReference<JH_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JH_Activity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0: //回调摄像头状态
                        activity.ParseGPCamStatus(msg.getData());
                        break;
                }

            }
        }

    }

    /**
     * Created with the activity and handed to CamWrapper as the reply target.
     */
    private MyHandler m_FromWrapperHandler = new MyHandler(this);

    /**
     * Returns the value at Version_Value_Index of the last setting whose decoded ID equals
     * Version_Setting_ID, or an empty string when no menu is loaded or none matches.
     */
    private String getFirmwareVersion(){
        String V="";
        if(m_xmlGategory != null && m_xmlGategory.size() > 0) {
            for(int j = 0; j < m_xmlGategory.size(); j++){
                for(int k = 0; k < m_xmlGategory.get(j).aryListGPXMLSettings.size(); k++) {
                    if(Long.decode(m_xmlGategory.get(j).aryListGPXMLSettings.get(k).strXMLSettingID) == GPXMLParse.Version_Setting_ID) {
                        V = m_xmlGategory.get(j).aryListGPXMLSettings.get(k).aryListGPXMLValues.get(GPXMLParse.Version_Value_Index).strXMLValueName.toString();
                    }
                }
            }
        }
        return V;
    }

}
