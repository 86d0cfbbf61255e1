/*
 * Shows a device settings screen. It binds to DeviceStateService, asks the device which options it
 * supports, and shows a row for each option that answers with a usable value. Query results and
 * pushes from the service's update listener become Messages (what 1 or 3). One Handler passes them
 * to dealMessage, which routes by function id to per-setting update methods that set row
 * visibility, switch selection or text. Clicking a row sends a setting through the binder. Once
 * the device acknowledges with 1, the switch flips or the value is queried again.
 */
package tortenia.com.GPCamDemo;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.joyhonest.wifination.wifination;

import tortenia.com.GPCamDemo.listener.IResponseListener;
import tortenia.com.GPCamDemo.service.DeviceStateService;
import tortenia.com.protocol.DeviceCommandDef;

/**
 * The setting rows are hidden inside mainLayout until the device reports a supported option, and
 * the spinner is shown meanwhile.
 */
public class SetUp2Activity extends FragmentActivity {
    private RelativeLayout sdState, rotateState, motionDetectState, circularDeleteState, osdState, irState;
    private TextView sdCapacity, rotate;
    private ImageView motionDetectSwitch, circularDeleteSwitch, osdSwitch, irSwitch;
    private ImageView back;
    private ProgressBar progressBar;
    private ScrollView mainLayout;

    /**
     * Setup order matters here. Views are looked up before listeners are attached, and the native
     * link is started before the service is bound. The layout is hidden behind the spinner until
     * onServiceConnected gets its first supported option.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup2);
        MyApp.checkDeviceHasNavigationBar(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initListener();
        // These native-library calls are undone by naStop and naStopReadUdp in onDestroy.
        wifination.naInit("");
        wifination.naStartReadUdp(20001);
        bindService(new Intent(this, DeviceStateService.class), serviceConnect, Service.BIND_AUTO_CREATE);
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initView() {
        sdState = (RelativeLayout) findViewById(R.id.ll_sd);
        rotateState = (RelativeLayout) findViewById(R.id.ll_rotate);
        motionDetectState = (RelativeLayout) findViewById(R.id.ll_motion_detection);
        circularDeleteState = (RelativeLayout) findViewById(R.id.ll_circular_delete);
        osdState = (RelativeLayout) findViewById(R.id.ll_osd);
        irState = (RelativeLayout) findViewById(R.id.ll_ir);

        sdCapacity = (TextView) findViewById(R.id.tv_sd);
        rotate = (TextView) findViewById(R.id.tv_rotate);

        motionDetectSwitch = (ImageView) findViewById(R.id.iv_md);
        circularDeleteSwitch = (ImageView) findViewById(R.id.iv_dc);
        osdSwitch = (ImageView) findViewById(R.id.iv_osd);
        irSwitch = (ImageView) findViewById(R.id.iv_ir);

        back = (ImageView) findViewById(R.id.back);

        progressBar = (ProgressBar) findViewById(R.id.load_state_progress);
        progressBar.setIndeterminate(true);
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
    }

    /**
     * Every row handler except back uses mDeviceCommunicateBinder, which is set only in
     * onServiceConnected. The rows become reachable only after mainLayout is shown, and that
     * happens from a result of that binder.
     */
    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sdState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the SD state as a what-1 message. For any value other than -1, it then
                // asks for the capacity.
                mDeviceCommunicateBinder.queryState(DeviceCommandDef.FUNCTION_SD,new IResponseListener() {
                    @Override
                    //更新记忆卡状态
                    public void onResult(int id, final int value) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = id;
                        msg.arg2 = value;
                        handler.sendMessage(msg);
                        // A -1 result means no usable answer, so the capacity query is skipped.
                        // The state message above has already been sent.
                        if(value==-1){
                            return;
                        }
                        //查询记忆卡容量
                        mDeviceCommunicateBinder.queryState(DeviceCommandDef.FUNCTION_SD_CAPACITY,new IResponseListener() {
                            @Override
                            public void onResult(int id, final int value) {
                                if (id == DeviceCommandDef.FUNCTION_SD_CAPACITY) {
                                    if(value==-1){
                                        return;
                                    }
                                    sdCardCapacity=value;
                                }
                            }
                        });
                    }
                });

            }
        });
        rotateState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list items come from the same array that updateRotateState uses for its
                // text, so a list index and a rotate value share one numbering (0 to 3).
                final String[] items = getResources().getStringArray(R.array.rotate_type);
                AlertDialog.Builder builder = new AlertDialog.Builder(SetUp2Activity.this);
                builder.setTitle(R.string.rotate_state);
                //    指定下拉列表的显示数据
                //    设置一个下拉的列表选择项
                builder.setSingleChoiceItems(items, current_rotate_state, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is sent as the new rotate value. A reply with id
                        // FUNCTION_ROTATE and state 1 counts as acceptance. The value is then read
                        // back from the device, and the label is updated through the handler
                        // instead of being set from the choice directly.
                        mDeviceCommunicateBinder.settingState(DeviceCommandDef.FUNCTION_ROTATE, (byte) which, new IResponseListener() {
                            @Override
                            public void onResult(int id, int state) {
                                if (id == DeviceCommandDef.FUNCTION_ROTATE && state == 1) {
                                    mDeviceCommunicateBinder.queryState(DeviceCommandDef.FUNCTION_ROTATE, new IResponseListener() {
                                        @Override
                                        public void onResult(int id, int value) {
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            msg.arg1 = id;
                                            msg.arg2 = value;
                                            handler.sendMessage(msg);

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                builder.create().show();
            }
        });
        motionDetectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of what the switch shows. For example, a selected switch
                // sends 0, and after an ack of 1 the switch is deselected.
                int b = motionDetectSwitch.isSelected() ? 0 : 1;
                mDeviceCommunicateBinder.settingState(DeviceCommandDef.FUNCTION_MOTION_DETECT, (byte) b, new IResponseListener() {
                    @Override
                    public void onResult(int id, int b) {
                        // The switch changes only on an ack for this function. Any other reply
                        // leaves the view showing the old state.
                        if (id == DeviceCommandDef.FUNCTION_MOTION_DETECT && b == 1) {
                            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                        }
                    }
                });
            }
        });
        circularDeleteState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as motion detection, written with the test inverted: an
                // unselected switch sends 1, and a selected one sends 0.
                int b = !circularDeleteSwitch.isSelected() ? 1 : 0;
                mDeviceCommunicateBinder.settingState(DeviceCommandDef.FUNCTION_CIRCULAR_DELETE, (byte) b, new IResponseListener() {
                    @Override
                    public void onResult(int id, int state) {
                        if (id == DeviceCommandDef.FUNCTION_CIRCULAR_DELETE && state == 1) {
                            circularDeleteSwitch.setSelected(!circularDeleteSwitch.isSelected());
                        }
                    }
                });
            }
        });
        osdState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselected sends 1 and selected sends 0. The switch flips only when the ack for
                // FUNCTION_OSD is 1.
                int b = !osdSwitch.isSelected() ? 1 : 0;
                mDeviceCommunicateBinder.settingState(DeviceCommandDef.FUNCTION_OSD, (byte) b, new IResponseListener() {
                    @Override
                    public void onResult(int id, int state) {
                        if (id == DeviceCommandDef.FUNCTION_OSD && state == 1) {
                            osdSwitch.setSelected(!osdSwitch.isSelected());
                        }
                    }
                });
            }
        });
        irState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselected sends 1 and selected sends 0. The switch flips only when the ack for
                // FUNCTION_IR is 1.
                int b = !irSwitch.isSelected() ? 1 : 0;
                mDeviceCommunicateBinder.settingState(DeviceCommandDef.FUNCTION_IR, (byte) b, new IResponseListener() {
                    @Override
                    public void onResult(int id, int state) {
                        if (id == DeviceCommandDef.FUNCTION_IR && state == 1) {
                            irSwitch.setSelected(!irSwitch.isSelected());
                        }
                    }
                });
            }
        });
    }



    /**
     * Null until the service connects. Set only in onServiceConnected.
     */
    private DeviceStateService.DeviceCommunicateBinder mDeviceCommunicateBinder;
    private ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDeviceCommunicateBinder = (DeviceStateService.DeviceCommunicateBinder) service;
            // If no FUNCTION_PIR result cancels this within two seconds, runnable_init_state hides
            // the spinner and shows a failure toast.
            handler.postDelayed(runnable_init_state, 2000);
            //查询相关属性能否配置
            mDeviceCommunicateBinder.queryState(DeviceCommandDef.FUNCTION_ALL, new IResponseListener() {
                @Override
                public void onResult(int id, int value) {
                    // hasOpt is local to each result. The main layout is revealed by the first
                    // result that names a known option with a usable value, and later results do
                    // not reveal it again.
                    boolean hasOpt = false;
                    // Only a PIR result cancels the timeout, whatever its value.
                    if (id == DeviceCommandDef.FUNCTION_PIR) {
                        handler.removeCallbacks(runnable_init_state);
                    }
                    // A -1 value leaves the row's visibility alone. The result is still posted
                    // below, and dealMessage narrows it to byte -1, which matches none of the
                    // update cases.
                    if(value==-1){
                    }else {
                        if (id == DeviceCommandDef.FUNCTION_MOTION_DETECT) {
                            hasOpt = true;
                            motionDetectState.setVisibility(View.VISIBLE);
                        } else if (id == DeviceCommandDef.FUNCTION_CIRCULAR_DELETE) {
                            hasOpt = true;
                            circularDeleteState.setVisibility(View.VISIBLE);
                        } else if (id == DeviceCommandDef.FUNCTION_IR) {
                            hasOpt = true;
                            irState.setVisibility(View.VISIBLE);
                        } else if (id == DeviceCommandDef.FUNCTION_SD) {
                            hasOpt = true;
                            sdState.setVisibility(View.VISIBLE);
                        } else if (id == DeviceCommandDef.FUNCTION_OSD) {
                            hasOpt = true;
                            osdState.setVisibility(View.VISIBLE);
                        } else if (id == DeviceCommandDef.FUNCTION_ROTATE) {
                            hasOpt = true;
                            rotateState.setVisibility(View.VISIBLE);
                        }
                        // Checking for GONE keeps the swap to the first supported option. Later
                        // results find the layout already visible.
                        if (hasOpt && mainLayout.getVisibility() == View.GONE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    mainLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    // Every result is posted, including PIR and -1, so dealMessage can set the
                    // switch or text state and store the SD capacity.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = id;
                    msg.arg2 = value;
                    handler.sendMessage(msg);

                }
            });
            // Pushes from the service are tagged what 3, but dealMessage treats them the same as
            // query results (what 1).
            mDeviceCommunicateBinder.setUpdateListener(new IResponseListener() {
                @Override
                public void onResult(int id, int value) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = id;
                    msg.arg2 = value;
                    handler.sendMessage(msg);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Runs only if the two-second timer is not cancelled by a PIR result or by onDestroy. It hides
     * the spinner without showing the layout, and the toast reports that the configurable items
     * could not be fetched.
     */
    private Runnable runnable_init_state = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(SetUp2Activity.this, "获取可配置项失败", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Created during activity construction, so messages are handled on the thread that built the
     * activity. The binder callbacks post here instead of updating most views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            dealMessage(msg);
        }
    };

    /**
     * A capacity result only updates the stored number. Every other id is narrowed to bytes and
     * routed by updateState. For example, id FUNCTION_OSD with value 1 becomes updateOSDState(1)
     * and selects the OSD switch.
     */
    private void dealMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 3:
                int id = msg.arg1;
                int value = msg.arg2;
                if(id == DeviceCommandDef.FUNCTION_SD_CAPACITY){
                    sdCardCapacity=value;
                }else {
                    updateState((byte) id, (byte) value);
                }
                break;
        }
    }
    /**
     * The timer is removed so the toast cannot fire after the activity is gone. The service is
     * unbound and the native calls started in onCreate are stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable_init_state);
        unbindService(serviceConnect);
        wifination.naStop();
        wifination.naStopReadUdp();
    }
    /**
     * Routes by function id. An id with no case, such as FUNCTION_PIR, is only logged.
     */
    private void updateState(byte id, byte state) {
        Log.d("Protocol", "updateState: "+id+"   "+state);
        switch (id) {
            case DeviceCommandDef.FUNCTION_SD:
                updateSDCardState(state);
                break;
            case DeviceCommandDef.FUNCTION_MOTION_DETECT:
                updateMotionDetector(state);
                break;
            case DeviceCommandDef.FUNCTION_CIRCULAR_DELETE:
                updateCircularDelete(state);
                break;
            case DeviceCommandDef.FUNCTION_OSD:
                updateOSDState(state);
                break;
            case DeviceCommandDef.FUNCTION_IR:
                updateIRState(state);
                break;
            case DeviceCommandDef.FUNCTION_ROTATE:
                updateRotateState(state);
                break;
        }
    }
    /**
     * Each state starts at 255, the value whose case hides the matching row in its update method.
     */
    private int current_sdcardState = 255;
    private long sdCardCapacity;
    private int ir_state_current = 255;
    private int osd_state_current = 255;
    private int current_circular_delete_state = 255;
    private int current_motion_detector_state = 255;
    private int current_rotate_state = 255;
    /**
     * 0 shows the row with the no-card text, 1 shows the stored capacity with an "M" suffix, and
     * 255 hides the row. Any other value only updates the stored state.
     */
    private void updateSDCardState(int value) {
        current_sdcardState = value;
        switch (current_sdcardState) {
            case 0:
                sdState.setVisibility(View.VISIBLE);
                sdCapacity.setText(R.string.no_sd);
                break;
            case 1:
                sdState.setVisibility(View.VISIBLE);
                // sdCardCapacity is 0 until a capacity result arrives, so this can read "0M"
                // before that.
                sdCapacity.setText((sdCardCapacity)+"M");
                break;
            case 255:
                sdState.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 0 and 1 show the row and set the switch off or on, and 255 hides it. Other values are stored
     * with no view change.
     */
    private void updateIRState(int value) {
        ir_state_current = value;
        switch (ir_state_current) {
            case 0:
                irState.setVisibility(View.VISIBLE);
                irSwitch.setSelected(false);
                break;
            case 1:
                irState.setVisibility(View.VISIBLE);
                irSwitch.setSelected(true);
                break;
            case 255:
                irState.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same mapping as IR: 0 sets the switch off, 1 sets it on, and 255 hides the row.
     */
    private void updateOSDState(int value) {
        osd_state_current = value;
        switch (osd_state_current) {
            case 0:
                osdState.setVisibility(View.VISIBLE);
                osdSwitch.setSelected(false);
                break;
            case 1:
                osdState.setVisibility(View.VISIBLE);
                osdSwitch.setSelected(true);
                break;
            case 255:
                osdState.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same mapping as IR: 0 sets the switch off, 1 sets it on, and 255 hides the row. The stored
     * value is not read back anywhere else in this class.
     */
    private void updateCircularDelete(int value) {
        current_circular_delete_state = value;
        switch (current_circular_delete_state) {
            case 0:
                circularDeleteState.setVisibility(View.VISIBLE);
                circularDeleteSwitch.setSelected(false);
                break;
            case 1:
                circularDeleteState.setVisibility(View.VISIBLE);
                circularDeleteSwitch.setSelected(true);
                break;
            case 255:
                circularDeleteState.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same mapping as IR: 0 sets the switch off, 1 sets it on, and 255 hides the row. The click
     * handler decides what to send from the switch's selected state, not from this field.
     */
    private void updateMotionDetector(int value) {
        current_motion_detector_state = value;
        switch (current_motion_detector_state) {
            case 0:
                motionDetectState.setVisibility(View.VISIBLE);
                motionDetectSwitch.setSelected(false);
                break;
            case 1:
                motionDetectState.setVisibility(View.VISIBLE);
                motionDetectSwitch.setSelected(true);
                break;
            case 255:
                motionDetectState.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Values 0 to 3 index rotate_type directly, so that array needs at least four entries.
     * current_rotate_state also sets the checked item the next time the rotate dialog opens.
     */
    private void updateRotateState(int value) {
        CharSequence[] items = getResources().getTextArray(R.array.rotate_type);
        current_rotate_state = value;
        switch (current_rotate_state) {
            case 0:
                rotateState.setVisibility(View.VISIBLE);
                rotate.setText(items[0]);
                break;
            case 1:
                rotateState.setVisibility(View.VISIBLE);
                rotate.setText(items[1]);
                break;
            case 2:
                rotateState.setVisibility(View.VISIBLE);
                rotate.setText(items[2]);
                break;
            case 3:
                rotateState.setVisibility(View.VISIBLE);
                rotate.setText(items[3]);
                break;
            // 255 hides the row. Any value outside 0 to 3 and 255 leaves the label and visibility
            // unchanged but is still stored.
            case 255:
                rotateState.setVisibility(View.GONE);
                break;
        }
    }
}
