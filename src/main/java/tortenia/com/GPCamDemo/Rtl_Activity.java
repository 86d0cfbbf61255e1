/*
 * Shows a live camera preview and lets the user take photos or record video either on the phone or
 * on the device's SD card, then browse the saved files. Preview frames, save results and status
 * words arrive as EventBus events, which update a shared DeviceState and the button icons.
 * MyApp.nModel selects how SD state is tracked. Model 1 binds DeviceStateService and applies each
 * event-type/result pair it reports. Model 2 polls wifination every 250 ms and reads
 * gp4225_Device. The service connection and the first poll run on the main looper after onCreate
 * returns, so device and powerResArray exist before either one touches them.
 */
package tortenia.com.GPCamDemo;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.wifination;

import tortenia.com.GPCamDemo.Bean.DeviceState;
import tortenia.com.GPCamDemo.listener.IResponseListener;
import tortenia.com.GPCamDemo.service.DeviceStateService;
import tortenia.com.protocol.DeviceCommandDef;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Rtl_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Runs the delayed camera-open task on thread1 rather than on the UI thread.
     */
    private Handler openHandler;
    private HandlerThread thread1;

    private Button but_back;
    private Button but_Photo;
    private Button but_Video;
    private Button but_Brow;

    private Button but_Photo_SD;
    private Button but_Video_SD;
    private Button but_Brow_SD;

    /**
     * Tells onResume whether to reopen the stream. It starts true, is cleared after each open, and
     * is set again only before the SD browser is opened.
     */
    private boolean bNeedReOpen;
    private static String TAG = "Protocol";
    private ImageView imageView;
    private ImageView powerIndicator;
    private TextView RecTimeView;
    private View snapview;
    private ServiceConnection serviceConnection;
    private DeviceStateService.DeviceCommunicateBinder mDeviceCommunicateBinder;
    private DeviceState device;
    /**
     * Battery icon resource IDs in the order of the power array. updatePowerState indexes this
     * array with the reported power value.
     */
    private int[] powerResArray;
    /**
     * Counts consecutive status words whose bit 0 is clear. At 2 the device is treated as
     * disconnected.
     */
    private int disconnectCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtl_);

        // Model 2 sets mode 0 and starts UDP reading on 20001 before naInit. The other models only
        // set data rotation 0.
        if(MyApp.nModel == 2)
        {
            wifination.na4225_SetMode((byte)0);
            wifination.naStartReadUdp(20001);
        }
        else
            wifination.naSetCameraDataRota(0);
        wifination.naInit("");
        bNeedReOpen = true;
        powerIndicator = findViewById(R.id.power_indicator);
        RecTimeView = findViewById(R.id.RecTimeView);
        RecTimeView.setVisibility(View.INVISIBLE);
        imageView =(ImageView)findViewById(R.id.imageView);
        snapview= findViewById(R.id.snapview);
        but_back = (Button)findViewById(R.id.but_back);
        but_Photo = (Button)findViewById(R.id.but_Photo);
        but_Video= (Button)findViewById(R.id.but_Video);
        but_Brow= (Button)findViewById(R.id.but_Brow);
        but_Photo_SD = (Button)findViewById(R.id.but_Photo_SD);
        but_Video_SD= (Button)findViewById(R.id.but_Video_SD);
        but_Brow_SD= (Button)findViewById(R.id.but_Brow_SD);
        imageView.setOnClickListener(this);
        but_back.setOnClickListener(this);
        but_Photo.setOnClickListener(this);
        but_Video.setOnClickListener(this);
        but_Brow.setOnClickListener(this);
        but_Photo_SD.setOnClickListener(this);
        but_Video_SD.setOnClickListener(this);
        but_Brow_SD.setOnClickListener(this);

        thread1 = new HandlerThread("JoyTrip_Thread");
        thread1.start();
        openHandler=new Handler(thread1.getLooper());

        if(MyApp.nModel == 1) {
            MyApp.F_CreateLocalDir("Sports_DV_RTL");
            Intent serviceIntent = new Intent(this, DeviceStateService.class);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    mDeviceCommunicateBinder = (DeviceStateService.DeviceCommunicateBinder) iBinder;
                    mDeviceCommunicateBinder.setUpdateListener(new IResponseListener() {
                        @Override
                        public void onResult(final int eventType, final int result) {
                            Log.d(TAG, "update onResult: " + eventType + "   " + result);

                            // The state is stored outside runOnUiThread, so DeviceState fields are
                            // written on whatever thread the listener is called on. Only the icon
                            // updates are moved to the UI thread.
                            updateDeviceState(eventType, result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (eventType) {
                                        case DeviceCommandDef.FUNCTION_SD:
                                            updateSDPhotoState();
                                            break;
                                        case DeviceCommandDef.FUNCTION_PICTURE:
                                            takePhotoIndicator();
                                            break;
                                        case DeviceCommandDef.FUNCTION_RECORD:
                                            // A result of 1 means SD recording is on and starts
                                            // the SD icon blink. Any other value stops it.
                                            device.setSDRecording(result == 1 ? true : false);
                                            F_StartDispSDRecTime(result == 1?true:false);
                                            break;
                                        case DeviceCommandDef.FUNCTION_POWER:
                                            updatePowerState();
                                            break;
                                    }
                                }
                            });

                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            // Only model 1 binds the service, which matches the model check around unbindService
            // in onDestroy.
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        if(MyApp.nModel == 2)
        {
            MyApp.F_CreateLocalDir("Sports_DV_GP4225");
            but_Photo_SD.setVisibility(View.VISIBLE);
            but_Video_SD.setVisibility(View.VISIBLE);
            // Reads the status once now, then the 250 ms poll loop keeps reading it.
            wifination.na4225_ReadStatus();
            Handler_Read4225.post(Runnable_Read4225);
        }
        // initUI marks the device connected, so the photo and video buttons work before any frame
        // has arrived.
        device = new DeviceState();
        initPowerResArray();
        initUI();



        EventBus.getDefault().register(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView:
                F_DispHideToolView();
                break;
            case R.id.but_Photo:
                if(!device.isConnected())break;
                // The second argument is 0 for phone-side capture. The SD paths in model 2 pass 1
                // with an empty name.
                wifination.naSnapPhoto(MyApp.getFileNameFromDate(false,true),0);
                takePhotoIndicator();
                break;
            case R.id.but_Video:
                if(!device.isConnected())break;
                // The icon state is not changed here. Local recording state follows bit 1 of the
                // next SDStatus_Changed event.
                if(!device.isLocalRecording()){
                    wifination.naStartRecord(MyApp.getFileNameFromDate(true,true),0);
                }else{
                    wifination.naStopRecord(0);
                }
                break;
            case R.id.but_Brow:
                // Returning from the local file list does not reopen the stream.
                bNeedReOpen = false;
                if (device.isLocalRecording()){
                    wifination.naStopRecord_All();
                }
                startActivity(new Intent(Rtl_Activity.this,LocalFileActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.but_back:
                onBackPressed();
                break;
            case R.id.but_Photo_SD:
                if(!device.isConnected())break;
                takePhotoToSD();
                takePhotoIndicator();
                break;
            case R.id.but_Video_SD:
                if(!device.isConnected())break;
                if(!device.isSDRecording()){
                    startRecordVideoToSD();
                }else{
                    stopRecordVideoToSD();
                }
                break;
            case R.id.but_Brow_SD:
                // Returning from the SD browser reopens the stream in onResume.
                bNeedReOpen = true;
                if (device.isLocalRecording()){
                    wifination.naStopRecord_All();
                }
                if(MyApp.nModel == 2)      wifination.na4225_SetMode((byte)1);   // 切换到回放模式

                startActivity(new Intent(Rtl_Activity.this,Rtl_Brow_Activity.class));
                overridePendingTransition(0, 0);
                break;
        }

    }

    /**
     * Shows the snap overlay for 200 ms as photo feedback, using a Handler on the calling thread's
     * looper.
     */
    private void takePhotoIndicator(){
        snapview.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snapview.setVisibility(View.GONE);
            }
        }, 200);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // True on the first resume and after the SD browser, so the preview resets to mainbg until
        // frames arrive again.
        if(bNeedReOpen)
        {
            imageView.setImageResource(R.drawable.mainbg);
            bNeedReOpen = false;
            OpenCamera("");
        }
        MyApp.checkDeviceHasNavigationBar(this);
    }

    /**
     * The service is unbound only for model 1, the only model that binds it. The two handlers are
     * cleared so no poll or open task runs after the native side is stopped, and the blink loops
     * end.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        thread1.quit();
        openHandler.removeCallbacksAndMessages(null);
        Handler_Read4225.removeCallbacksAndMessages(null);
        RecHandler.removeCallbacksAndMessages(null);
        wifination.naStopRecord_All();
        if(MyApp.nModel == 1) {
            unbindService(serviceConnection);
        }
        wifination.naStop();
        wifination.naStopReadUdp();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A negative translationX means the panels are hidden, so they slide in; otherwise they slide
     * out over 400 ms. Example: image 1080 wide, left panel 120 and right panel 100 wide; sliding
     * in moves the left panel from x -120 to 0 and the right panel from 1080 to 980.
     */
    private void F_DispHideToolView()
    {
        LinearLayout leftView = (LinearLayout)findViewById(R.id.leftView);
        LinearLayout rightView = (LinearLayout)findViewById(R.id.rightView);
        int imgWidth, viewWidth,leftwidth;
        imgWidth = imageView.getWidth();
        leftwidth =leftView.getWidth();
        viewWidth = rightView.getWidth();
        int x=(int)leftView.getTranslationX();
        if(x<0)  {
            ObjectAnimator animator = ObjectAnimator.ofFloat(leftView, "x", -leftwidth,  0);
            animator.setDuration(400);
            animator.start();
            animator = ObjectAnimator.ofFloat(rightView, "x", imgWidth,  imgWidth - viewWidth);
            animator.setDuration(400);
            animator.start();
        }
        else
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(leftView, "x", 0, -leftwidth  );
            animator.setDuration(400);
            animator.start();
            animator = ObjectAnimator.ofFloat(rightView, "x", imgWidth - viewWidth,  imgWidth );
            animator.setDuration(400);
            animator.start();
        }

    }

    /**
     * Clears any pending open first, so repeated calls leave only one task. About 10 ms later, on
     * thread1, it marks the device disconnected and enables frame delivery. The path argument is
     * not used to open anything. The connected state returns with the first ReviceBMP frame.
     */
    private void OpenCamera(final String path)
    {
        openHandler.removeCallbacksAndMessages(null);
        MyApp.checkDeviceHasNavigationBar(this);
        openHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Open Camera");
                String url = path;
                device.setConnectedState( false);
                wifination.naSetRevBmp(true);
            }
        }, 10);
    }



    /**
     * Copies each resource ID out of the typed array, with 0 for entries that are not resources,
     * then recycles it. The array must not be used after that.
     */
    private void initPowerResArray() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.power);
        int length = typedArray.length();
        powerResArray = new int[length];
        for (int i = 0; i < length; i++) {
            powerResArray[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    /**
     * Forces the connected state and redraws both button columns. It is also called from
     * ReviceBMP_from when frames resume after a disconnect.
     */
    private void initUI() {
        device.setConnectedState(true);
        F_DispLeftIcon();
        displayRightIcon();
    }

    private void F_DispLeftIcon(){
        but_Photo.setBackgroundResource(device.isConnected()?R.drawable.camera_select:R.drawable.camera_off);
        but_Video.setBackgroundResource(device.isConnected()?R.drawable.luxiang_select:R.drawable.luxiang_off);
    }


    /**
     * Each incoming frame is shown. The first frame after a disconnect restores the connected
     * state and icons, and re-queries the service.
     */
    @Subscriber(tag = "ReviceBMP")
    private void ReviceBMP_from(Bitmap bmp)
    {
        if(!device.isConnected()){
            device.setConnectedState(true);
            initUI();
        }
        imageView.setImageBitmap(bmp);
    }

    @Subscriber(tag = "SavePhotoOK")
    private void SavePhotoOK(String strName)
    {
        // The name must be at least 5 characters. Its first two characters must be digits for
        // parseInt. Example: "01abc.jpg" gives prefix 1, so F_Save2ToGallery gets "abc.jpg" and
        // false. A prefix of "00" passes true.
        if(strName.length()<5)  return;
        String strChar = strName.substring(0 , 2);
        String strFile = strName.substring(2);
        if(Integer.parseInt(strChar) == 0)
        {
            MyApp.F_Save2ToGallery(strFile,true);
        }
        else
        {
            MyApp.F_Save2ToGallery(strFile,false);
        }

    }

    @Subscriber(tag = "SDStatus_Changed")
    private void _OnStatusChanged(int Status)
    {
        Log.e(TAG, "Status = " +Status);
        // Only models other than 2 take connection loss from bit 0. Model 2 uses bit 1 only.
        if(MyApp.nModel != 2)
        {
            if ( (Status & 0x01) == 0 ){
                disconnectCount++;
                // One lost status is tolerated. Example: statuses 0x03, 0x00, 0x00. The first
                // starts the local record display. The second raises the count to 1, and its clear
                // bit 1 stops the display. The third reaches 2, marks the device disconnected and
                // returns before the bit 1 check.
                if(disconnectCount>=2){
                    device.setConnectedState(false);
                    if (device.isLocalRecording()){
                        wifination.naStopRecord_All();
                        device.setLocalRecording( false);
                        F_StartDispRecTime( false);
                    }
                    if(device.isSDRecording()){
                        device.setSDRecording(false);
                        F_StartDispSDRecTime(false);
                    }


                    return;
                }
            }else {
                // Any status with bit 0 set resets the count, so only back-to-back losses trigger
                // a disconnect.
                disconnectCount = 0;
            }
        }

        if ( (Status & 0x02)!=0 ){
            // Only a change of state calls F_StartDispRecTime, so a steady status does not restart
            // the timer at 00:00.
            if ( !device.isLocalRecording() )
            {
                device.setLocalRecording(true);
                F_StartDispRecTime( true);
                Log.d(TAG,"Start Local Record");
            }
        }else{
            if ( device.isLocalRecording() )
            {
                device.setLocalRecording( false);
                F_StartDispRecTime( false);
                Log.d(TAG,"Stop Local Record");
            }
        }
    }

    /**
     * Starting removes RecRunnable before posting it, so only one copy loops. Stopping removes it
     * and restores the idle video icon.
     */
    public void F_StartDispRecTime(boolean bStart)
    {
        if(bStart)
        {
            RecTimeView.setText("00:00");
            RecTimeView.setVisibility(View.VISIBLE);
            RecHandler.removeCallbacks(RecRunnable);
            RecHandler.post(RecRunnable);
        }
        else
        {
            RecHandler.removeCallbacks(RecRunnable);
            RecTimeView.setVisibility(View.INVISIBLE);
            but_Video.setBackgroundResource(R.drawable.luxiang_select);
        }
    }

    /**
     * Runs both RecRunnable and SDRecRunnable on the main looper. Each is removed on its own, so
     * stopping one leaves the other running.
     */
    private Handler RecHandler = new Handler();
    String strRecTime;
    /**
     * Reschedules itself every 250 ms until removed, even while not recording. While recording it
     * shows the elapsed time. Example: 125400 / 1000 = 125 s, 125 / 60 = 2 and 125 % 60 = 5, which
     * displays "02:05".
     */
    Runnable RecRunnable = new Runnable() {
        boolean bhalf = true;
        int nStep = 0;
        @Override
        public void run() {
            int  nTime;
            if(device.isLocalRecording())
            {
                nTime = wifination.naGetRecordTime()/1000;
                int  nMin, nSec;
                nMin = nTime/60;
                nSec = nTime % 60;
                strRecTime = String.format("%02d:%02d",nMin,nSec);
                RecTimeView.setText(strRecTime);
                // The icon changes only on even steps, so it swaps every 500 ms and completes an
                // on/off cycle each second.
                if( (nStep & 1) == 0)
                {
                    if(bhalf)
                    {
                        but_Video.setBackgroundResource(R.drawable.luxiang_on);
                    } else
                    {
                        but_Video.setBackgroundResource(R.drawable.luxiang_select);
                    }
                    bhalf = !bhalf;
                }
                nStep++;
            }
            RecHandler.postDelayed(this, 250);

        }
    };

    /**
     * When disconnected, all SD buttons are greyed out and made unclickable. When connected and
     * bound, it asks for FUNCTION_ALL and applies each result as it arrives.
     */
    private void displayRightIcon() {
        if(!device.isConnected()){
            but_Photo_SD.setBackgroundResource(R.drawable.camera_off);
            but_Video_SD.setBackgroundResource(R.drawable.luxiang_off);
            but_Brow_SD.setBackgroundResource(R.drawable.file_off);
            but_Photo_SD.setClickable(false);
            but_Video_SD.setClickable(false);
            but_Brow_SD.setClickable(false);
        }else{
            if(mDeviceCommunicateBinder!=null){
                mDeviceCommunicateBinder.queryState(DeviceCommandDef.FUNCTION_ALL, new IResponseListener() {
                    @Override
                    public void onResult(final int eventType, int result) {
                        updateDeviceState(eventType, result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (eventType) {
                                    case DeviceCommandDef.FUNCTION_SD:
                                        updateSDPhotoState();
                                        break;
                                    case DeviceCommandDef.FUNCTION_POWER:
                                        updatePowerState();
                                        break;
                                    case DeviceCommandDef.FUNCTION_RECORD:
                                        // Here only a recording state of 1 starts the blink. A 0
                                        // leaves the current display alone, unlike the push
                                        // listener in onCreate.
                                        if(device.recordState == 1){
                                            device.setSDRecording(true);
                                            F_StartDispSDRecTime(true);
                                        }
                                        break;
                                }
                            }
                        });

                    }
                });
            }

        }
    }

    /**
     * Stores the value in the DeviceState field that matches the event type. Unknown types are
     * ignored.
     */
    private void updateDeviceState(int type, int value) {
        if (type == DeviceCommandDef.FUNCTION_PIR) {
            device.pirMode = value;
        } else if (type == DeviceCommandDef.FUNCTION_POWER) {
            device.powerState = value;
        } else if (type == DeviceCommandDef.FUNCTION_ROTATE) {
            device.rotateState = value;
        } else if (type == DeviceCommandDef.FUNCTION_MOTION_DETECT) {
            device.motionDectecState = value;
        } else if (type == DeviceCommandDef.FUNCTION_CIRCULAR_DELETE) {
            device.circularDeleteState = value;
        } else if (type == DeviceCommandDef.FUNCTION_OSD) {
            device.osdState = value;
        } else if (type == DeviceCommandDef.FUNCTION_IR) {
            device.irState = value;
        } else if (type == DeviceCommandDef.FUNCTION_SD_CAPACITY) {
            device.sdCapacity = value;
        } else if (type == DeviceCommandDef.FUNCTION_SD) {
            device.sdCardState = value;
        } else if (type == DeviceCommandDef.FUNCTION_PICTURE) {
            device.takePictureState = value;
        } else if (type == DeviceCommandDef.FUNCTION_RECORD) {
            device.recordState = value;
        }
    }

    /**
     * Model 2 reads gp4225_Device directly, and the poll calls this every 250 ms. Model 1 uses the
     * sdCardState and pirMode values stored by updateDeviceState.
     */
    private void updateSDPhotoState() {
        if(MyApp.nModel == 2)
        {
            // A present card sets the connected state, but a missing card does not clear it.
            if(wifination.gp4225_Device.bSD)   device.setConnectedState( true);

            device.setSDRecording(wifination.gp4225_Device.bSDRecording);

            if(wifination.gp4225_Device.bSD)
            {
                but_Photo_SD.setBackgroundResource(R.drawable.camera_select);
                but_Video_SD.setBackgroundResource(R.drawable.luxiang_select);
                but_Brow_SD.setBackgroundResource(R.drawable.file);
                but_Photo_SD.setVisibility(View.VISIBLE);
                but_Video_SD.setVisibility(View.VISIBLE);
                but_Photo_SD.setClickable(true);
                but_Video_SD.setClickable(true);
                but_Brow_SD.setClickable(true);
            }
            else
            {
                but_Photo_SD.setBackgroundResource(R.drawable.camera_off);
                but_Video_SD.setBackgroundResource(R.drawable.luxiang_off);
                but_Brow_SD.setBackgroundResource(R.drawable.file_off);
                but_Photo_SD.setVisibility(View.VISIBLE);
                but_Video_SD.setVisibility(View.VISIBLE);
                but_Photo_SD.setClickable(false);
                but_Video_SD.setClickable(false);
                but_Brow_SD.setClickable(false);
            }
        }
        else
        {
            // Browsing needs a card state other than -1 or 0.
            if(device.sdCardState==-1||device.sdCardState==0){
                but_Brow_SD.setBackgroundResource(R.drawable.file_off);
                but_Brow_SD.setClickable(false);
            }else{
                but_Brow_SD.setBackgroundResource(R.drawable.file);
                but_Brow_SD.setClickable(true);
            }

            // When pirMode is 1, the SD photo and video buttons are hidden whatever the card
            // state. Otherwise only a card state of 0 greys them out.
            if(device.pirMode==1){
                but_Photo_SD.setVisibility(View.INVISIBLE);
                but_Video_SD.setVisibility(View.INVISIBLE);
            }else {
                if(device.sdCardState==0){
                    but_Photo_SD.setBackgroundResource(R.drawable.camera_off);
                    but_Video_SD.setBackgroundResource(R.drawable.luxiang_off);
                    but_Photo_SD.setVisibility(View.VISIBLE);
                    but_Video_SD.setVisibility(View.VISIBLE);
                    but_Photo_SD.setClickable(false);
                    but_Video_SD.setClickable(false);
                }else{
                    but_Photo_SD.setBackgroundResource(R.drawable.camera_select);
                    but_Video_SD.setBackgroundResource(R.drawable.luxiang_select);
                    but_Photo_SD.setVisibility(View.VISIBLE);
                    but_Video_SD.setVisibility(View.VISIBLE);
                    but_Photo_SD.setClickable(true);
                    but_Video_SD.setClickable(true);
                }
            }
        }

    }

    /**
     * -1 hides the indicator. 0x11 shows the image at index 5. Any other value is used directly as
     * the index into powerResArray.
     */
    private void updatePowerState() {
        if(device.powerState==-1){
            powerIndicator.setVisibility(View.INVISIBLE);
        }else {
            if(device.powerState==0x11){
                powerIndicator.setVisibility(View.VISIBLE);
                powerIndicator.setImageResource(powerResArray[5]);
            }else{
                powerIndicator.setVisibility(View.VISIBLE);
                powerIndicator.setImageResource(powerResArray[(int)device.powerState]);
            }
        }
    }


    /**
     * Model 1 sends a picture command through the service and only logs the reply. Model 2 calls
     * naSnapPhoto with an empty name and 1. With model 1 and no binder yet, nothing is sent.
     */
    private void takePhotoToSD() {
        Log.d(TAG, "takePhotoToSD: ");
        if(MyApp.nModel == 1) {
            if (mDeviceCommunicateBinder != null) {
                mDeviceCommunicateBinder.sdCameraControl(DeviceCommandDef.FUNCTION_PICTURE, (byte) 0x01, new IResponseListener() {
                    @Override
                    public void onResult(int type, int result) {
                        Log.d("Protocol", "picture onResult: " + result);
                    }
                });
            }
        }
        if(MyApp.nModel == 2)     wifination.naSnapPhoto("",1);
    }

    /**
     * For model 1 the recording flag changes only when the reply arrives, and a reply of 1 starts
     * the SD blink.
     */
    private void startRecordVideoToSD() {

        if(MyApp.nModel == 1) {
            if (mDeviceCommunicateBinder != null) {
                mDeviceCommunicateBinder.sdCameraControl(DeviceCommandDef.FUNCTION_RECORD, (byte) 0x01, new IResponseListener() {
                    @Override
                    public void onResult(int type, int result) {
                        Log.d(TAG, "start record onResult: " + type + "  " + result);
                        if (type == DeviceCommandDef.FUNCTION_RECORD) {
                            device.setSDRecording(result == 1 ? true : false);
                            if(result == 1){
                                F_StartDispSDRecTime(true);
                            }
                        }
                    }
                });
            }
        }
        if(MyApp.nModel == 2)     wifination.naStartRecord("",1);
    }

    /**
     * The flag again follows the reply: 1 keeps recording, and 0 clears it and stops the blink.
     */
    private void stopRecordVideoToSD() {

        if(MyApp.nModel == 1) {
            if (mDeviceCommunicateBinder != null) {
                mDeviceCommunicateBinder.sdCameraControl(DeviceCommandDef.FUNCTION_RECORD, (byte) 0x00, new IResponseListener() {
                    @Override
                    public void onResult(int type, int result) {
                        Log.d(TAG, "stop record onResult:  " + type + "  " + result);
                        if (type == DeviceCommandDef.FUNCTION_RECORD) {
                            device.setSDRecording(result == 1 ? true : false);
                            if(result == 0){
                                F_StartDispSDRecTime(false);
                            }
                        }
                    }
                });
            }
        }
        if(MyApp.nModel == 2)     wifination.naStopRecord(1);
    }

    /**
     * Does nothing for model 2, whose SD icon is blinked by Runnable_Read4225.
     */
    public void F_StartDispSDRecTime(boolean bStart)
    {
        if(MyApp.nModel == 2)   return;
        if(bStart)
        {
            RecHandler.removeCallbacks(SDRecRunnable);
            RecHandler.post(SDRecRunnable);
        }
        else
        {
            RecHandler.removeCallbacks(SDRecRunnable);
            but_Video_SD.setBackgroundResource(R.drawable.luxiang_select);
        }
    }


    /**
     * Same 250 ms loop and every-other-tick toggle as RecRunnable, but for the SD video icon. It
     * has no time readout.
     */
    Runnable SDRecRunnable = new Runnable() {
        boolean bhalf = true;
        int nStep = 0;
        @Override
        public void run() {
            if(device.isSDRecording())
            {
                if( (nStep & 1) == 0)
                {
                    if(bhalf)
                    {
                        but_Video_SD.setBackgroundResource(R.drawable.luxiang_on);
                    } else
                    {
                        but_Video_SD.setBackgroundResource(R.drawable.luxiang_select);
                    }
                    bhalf = !bhalf;
                }
                nStep++;
            }
            RecHandler.postDelayed(this, 250);
        }
    };

    /**
     * Together these two flags halve the poll rate for the blink. bHalf flips on every 250 ms tick
     * and bHalfA on every second tick, so the SD icon changes every 500 ms.
     */
    boolean bHalf = false;
    boolean bHalfA = false;
    Handler Handler_Read4225 = new Handler();
    /**
     * Model 2 poll loop started in onCreate. Each tick re-reads the status, refreshes the SD
     * buttons and reschedules itself. It stops only when onDestroy removes it.
     */
    Runnable Runnable_Read4225 = new Runnable() {
        @Override
        public void run() {
            wifination.na4225_ReadStatus();
            updateSDPhotoState();
            if(device.isSDRecording())
            {
                bHalf = !bHalf;
                if(bHalf)
                {
                    bHalfA = !bHalfA;
                    if(bHalfA)
                    {
                        but_Video_SD.setBackgroundResource(R.drawable.luxiang_on);
                    }
                    else
                    {
                        but_Video_SD.setBackgroundResource(R.drawable.luxiang_select);
                    }
                }

            }
            else
            {
                but_Video.setBackgroundResource(R.drawable.luxiang_select);
            }

            Handler_Read4225.postDelayed(this, 250);
        }
    };

}
