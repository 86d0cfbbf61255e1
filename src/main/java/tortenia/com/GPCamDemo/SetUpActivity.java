/*
 * Shows a camera's settings menu, built from a downloaded Menu.xml, and sends each change the user
 * makes back to the camera through CamWrapper. onCreate works out where the menu file lives and
 * draws the rows from the parsed categories. It then starts a background thread that asks the
 * camera for every setting's current value. Replies come back through m_FromWrapperHandler into
 * ParseGPCamStatus, which rewrites the cached default values before the view is redrawn. Row taps
 * and switch flips arrive as EventBus events carrying a packed category and setting index. Changes
 * that alter the menu itself clear the static cache, fetch a fresh Menu.xml and restart this
 * activity.
 */
package tortenia.com.GPCamDemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.wifination;

import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.VersionActivity;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamDemo.View.Line_ridio;
import tortenia.com.GPCamDemo.View.Line_type_Switch;
import tortenia.com.GPCamDemo.View.Line_type_text;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SetUpActivity extends AppCompatActivity {

    private ProgressDialog m_Dialog;
    private Handler m_handler;

    private boolean m_bGoFWUpgrade = false;

    GPXMLParse m_GPXMLParse;
    /**
     * Parsed menu, static so it outlives a single activity instance. Every UI row, event index and
     * camera reply is resolved against it by category index and setting index. It is reset to null
     * when a change needs the menu reloaded, so the next instance parses the file again.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
    LinearLayout Main_Layout;
    LinearLayout Main_Layout1;
    LinearLayout m_Category_list1;
    private String strSaveDirectory,strXMLFilePath;
    List<LinearLayout> m_Category_list;
    private boolean backClik = false;
    private View views;
    private TextView TV1;
    private TextView dialogTitle,tv_setting;

    /**
     * Height in dp of each choice row in the selection dialogs, passed through Storage.dip2px.
     */
    private int params_height =50;
    private ImageView back;
    private TextView banben;
    /**
     * Row icons, indexed by the nID_Array value that UpdateSetUpView picks from the setting ID.
     * For example, setting 0x0300 selects index 14 and setting 0xFF selects index 17, the last
     * entry.
     */
    private int[] mapID = {R.drawable.seting_resolution,R.drawable.seting_loop,R.drawable.seting_record,R.drawable.seting_date,
            R.drawable.seting_resolution,R.drawable.seting_date,R.drawable.seting_resolution,R.drawable.seting_date,R.drawable.seting_auto,
            R.drawable.seting_date,R.drawable.seting_format,R.drawable.seting_setting,R.drawable.seting_version,R.drawable.seting_action,
            R.drawable.seting_wifiname,R.drawable.seting_wifipsd,R.drawable.seting_version1,R.drawable.seting_languge};
    /**
     * Set on every path that hands over to another screen after already clearing the cache and
     * unregistering. onDestroy reads it to avoid doing that teardown a second time.
     */
    private boolean staterFWU=false;
    byte[] setting_data;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting_data = new byte[100];
        setContentView(R.layout.activity_setup);
        MyApp.checkDeviceHasNavigationBar(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        strXMLFilePath = "";
        m_GPXMLParse = new GPXMLParse();
        m_handler = new Handler();
        banben=findViewById(R.id.banben);
        strSaveDirectory = Environment.getExternalStorageDirectory().getPath() + "/GoPlusCam";
        tv_setting=findViewById(R.id.tv_setting);

        // From Android Q on, the menu file lives under the app-specific external directory. Older
        // versions use the shared storage root. The camera saves Menu.xml into strSaveDirectory,
        // the folder it is read from.
        if (MyApp.isAndroidQ()) {
            File dir = getApplication().getExternalFilesDir("Menu_A");
            String sPath = dir.getAbsolutePath();

            String sPath1 = sPath + "/GoPlusCam";
            File dir2 = new File(sPath1);
            if (!dir2.exists())
                dir2.mkdirs();
            strSaveDirectory = sPath1;
            strXMLFilePath = sPath + "/GoPlusCam/Menu.xml";
        } else {
            String sPath = Environment.getExternalStorageDirectory().getPath() + "/GoPlusCam";
            File dir = new File(sPath);
            if (!dir.exists())
                dir.mkdirs();
            strXMLFilePath = Environment.getExternalStorageDirectory().getPath() + "/GoPlusCam/Menu.xml";

        }


        // Draws the menu at once from the cached or freshly parsed categories, so rows appear
        // while the camera is still answering the parameter requests started below.
        UpdateSetUpView();
        // The thread reference is static, so a second instance created while a parse is still
        // running starts no second request round.
        if (ParseXMLThread == null) {
            if (m_Dialog == null) {
                m_Dialog = new ProgressDialog(this);
                String strProgressdialog = getString(R.string.Loading);

                m_Dialog.setMessage(strProgressdialog);
                m_Dialog.setCanceledOnTouchOutside(false);
            }
            m_Dialog.show();
            // Runs off the UI thread because the runnable sleeps while camera replies arrive.
            ParseXMLThread = new Thread(new ParseXMLRunnable(strXMLFilePath));
            ParseXMLThread.start();
        }


        /**拦截所有操作**/
        views=findViewById(R.id.views);
        // Full-screen overlay with an empty click handler that swallows every touch until the
        // delayed runnable below hides it.
        views.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        /**返回键**/
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the camera in mode 0, stops playback and disconnects before returning to
                // MainActivity. The sleeps run on the UI thread and space the three commands 150,
                // 100 and 150 ms apart.
                CamWrapper.getComWrapperInstance().GPCamSendSetMode(0);
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CamWrapper.getComWrapperInstance().GPCamDisconnect();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SetUpActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Needed for the SwitchChanged and Clicked subscribers. Each path that leaves the screen
        // unregisters, either in onDestroy or in the hand-over handlers when staterFWU is set.
        EventBus.getDefault().register(this);
        Handler handler1 = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                views.setVisibility(View.GONE);
                backClik=true;
            }
        };
        // After 4.5 s the touch-blocking overlay goes away, and the back key starts disconnecting
        // and returning to MainActivity.
        handler1.postDelayed(r,4500);


    }

    @Override
    public void onBackPressed() {
        // Before the 4.5 s delay has passed, only the default back behaviour runs. Afterwards the
        // camera is disconnected and MainActivity started first. super.onBackPressed runs in both
        // cases.
        if (backClik){
            CamWrapper.getComWrapperInstance().GPCamDisconnect();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Deletes a file, or a directory together with everything under it, depth first. It returns
     * false as soon as any child fails to delete, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();

            // Each child is deleted before its parent, because File.delete only removes a
            // directory once it is empty.
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));

                if (!success) {

                    return false;

                }

            }

        }

        // The directory is now empty or this is a file so delete it

        return dir.delete();

    }

    /**
     * Empties a view tree from the top down. The first child is emptied recursively when it is a
     * ViewGroup and then removed, until the parent has no children left.
     */
    public void F_RemoveAllSubView(ViewGroup viewGroup) {
        int nCount = viewGroup.getChildCount();
        // The child count is read again after every removal, so the loop always takes index 0 and
        // ends when the parent is empty.
        while (nCount > 0) {
            View v = viewGroup.getChildAt(0);
            if (v instanceof ViewGroup) {
                F_RemoveAllSubView((ViewGroup) v);
            }
            viewGroup.removeView(v);
            nCount = viewGroup.getChildCount();
        }
    }

    /**
     * Reads a menu value written as hex with a "0x" prefix, ignoring case. For example, "0x0A"
     * gives 10 and "0X1f" gives 31. A null value or one without the prefix gives -1, which callers
     * treat as "not an index". Non-hex text after the prefix makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int F_GetIntFromStaring(String sData) {
        if (sData == null) return -1;
        sData = sData.toLowerCase();
        if (sData.startsWith("0x")) {
            sData = sData.substring(2);
            // The base-16 parse is done on the text after the two-character prefix.
            return Integer.parseInt(sData, 16);
        }
        return -1;
    }

    /**
     * Adds one category block to Main_Layout: a header, a thin divider and a 15 dp grey gap below.
     * The block is appended to m_Category_list in call order, so the i-th call's block is the one
     * the row builders find at index i.
     */
    private void F_Add_Category(String sCategory) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Storage.dip2px(this, 50));
        LinearLayout MainLayout = new LinearLayout(this);
        MainLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.setMargins(100, 0, 0, 0);
        TextView tv = new TextView(this);
        tv.setText(sCategory);
        tv.setTextSize(Storage.dip2px(this,6));
        // 0xFF0000 has a zero alpha byte, so the header background is fully transparent. The text
        // colour 0xFF959595 is opaque grey.
        tv.setBackgroundColor(0xFF0000);
        tv.setTextColor(0xFF959595);
        MainLayout.addView(tv, layoutParams);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        // 添加线条，下面分割线
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Storage.dip2px(this, 1.2));
        lineParams.setMargins(100, 0, 100, 0);
        View view_line = new View(this);
        view_line.setBackgroundColor(0xFFD2D2D2);
        MainLayout.addView(view_line, lineParams);
        MainLayout.setBackgroundColor(0xFFFFFFFF);

        // Later rows are added into this block, not into Main_Layout, so they stack under their
        // own header and above the gap added next.
        m_Category_list.add(MainLayout);
        Main_Layout.addView(MainLayout);


        /**下面的间隔线*/
        LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Storage.dip2px(this, 15));
        View view_line1 = new View(this);
        view_line1.setBackgroundColor(0xFFD2D2D2);
        Main_Layout.addView(view_line1, lineParams2);
    }

    private void F_Add_Data_Type_Switch(int nMainId, int nSettingInx, String title, int isSelect, int nIcon_image_id, int Height, String nSubId, boolean bSave) {
        // A category index without a block is ignored, so the row is never drawn.
        if (nMainId >= m_Category_list.size()) return;
        LinearLayout MainLayout = m_Category_list.get(nMainId);
        // The row keeps its category index, its setting index and the setting's hex ID string. The
        // event it posts on a flip can then be traced back to an entry in m_xmlGategory.
        Line_type_Switch side_switch = new Line_type_Switch(this, title, isSelect, nIcon_image_id, bSave);
        side_switch.nMainId = nMainId;
        side_switch.nSubId = nSubId;
        side_switch.nSettingInx = nSettingInx;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Storage.dip2px(this, Height));
        MainLayout.addView(side_switch, lineParams);
    }

    private void F_Add_Data_Type_Text(int nMainId, int nSettingInx, String title, String nText, int nIcon_image_id, int nIcon_image_data, boolean bSave, int Height, String nSubId, boolean bSave1) {
        // Same guard as the switch rows: an unknown category index adds nothing.
        if (nMainId >= m_Category_list.size()) return;
        LinearLayout MainLayout = m_Category_list.get(nMainId);
        // nIcon_image_id is the arrow drawable, or 0 for no arrow. nIcon_image_data is the row's
        // icon from mapID. The bSave parameter is not passed on; only bSave1 is.
        Line_type_text tv_fw = new Line_type_text(this, title, nText, nIcon_image_id, nIcon_image_data, bSave1);
        tv_fw.setBackgroundResource(R.drawable.set_rl_select);
        tv_fw.nMainId = nMainId;
        tv_fw.nSubId = nSubId;
        tv_fw.nSettingInx = nSettingInx;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Storage.dip2px(this, Height));
        MainLayout.addView(tv_fw, lineParams);
    }

    /**
     * Non-null only while a parse-and-query round is running. onCreate uses it to avoid starting a
     * second round.
     */
    private static Thread ParseXMLThread = null;

    /**
     * One full refresh round: parse the menu file if needed, ask the camera for every setting,
     * wait for the replies, then redraw on the main thread.
     */
    class ParseXMLRunnable implements Runnable {
        private String m_strXMLFilePath;

        ParseXMLRunnable(String strFilePath) {
            m_strXMLFilePath = strFilePath;
        }

        @Override
        public void run() {


            // A non-empty cache is reused, so a recreated activity goes straight to querying the
            // camera and does not read the file again.
            if (m_xmlGategory == null || m_xmlGategory.size() == 0)
                m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(m_strXMLFilePath);


            for (int i = 0; i < m_xmlGategory.size(); i++) {
                for (int j = 0; j < m_xmlGategory.get(i).aryListGPXMLSettings.size(); j++) {
                    // Setting IDs are stored as "0x…" text. The prefix is dropped and the rest
                    // parsed as hex, so "0x0300" becomes 768. Parsing through long and casting
                    // keeps IDs with the top bit set from throwing.
                    String strID = m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.substring(2);
                    int nID = (int) Long.parseLong(strID, 16);
                    CamWrapper.getComWrapperInstance().GPCamSendGetParameter(nID);

                }
            }


            // Fixed 3.5 s window for the camera's replies. During it, ParseGPCamStatus writes the
            // returned values into the shared m_xmlGategory on the main thread.
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
            }

            m_Dialog.dismiss();


            // The redraw is posted to m_handler, created in onCreate on the main thread, because
            // view changes must happen there. The extra second gives late replies time to land
            // before the rows are rebuilt.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    F_FullScrenn();
                    clearApplicationData();
                    if (m_xmlGategory != null && m_xmlGategory.size() > 0)
                        UpdateSetUpView();
                }
            }, 1000);
            // Cleared last, so a later onCreate may start a new round.
            ParseXMLThread = null;
        }
    }

    public void UpdateSetUpView() 
    {

        // Assigns Main_Layout and clears it in one step. Every call rebuilds the whole menu from
        // m_xmlGategory, so any value change shows up only through a new call.
        F_RemoveAllSubView(Main_Layout = (LinearLayout) findViewById(R.id.Main_Layout));

        int nID_Array = 0;
        // The first call from onCreate parses the file here. An already non-null cache, even an
        // empty one, is used as it stands.
        if (m_xmlGategory == null)
            m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(strXMLFilePath);

        Main_Layout1 = (LinearLayout) findViewById(R.id.Main_Layout1);

        m_Category_list = new ArrayList<>();
        m_Category_list1=new LinearLayout(this);
        for (int i = 0; i < m_xmlGategory.size(); i++) {
            String strCategoryName = m_xmlGategory.get(i).strXMLCategoryName;
            F_Add_Category(strCategoryName);
            ArrayList<GPXMLParse.GPXMLSetting> aryListSettings = m_xmlGategory.get(i).aryListGPXMLSettings;
            for (int j = 0; j < aryListSettings.size(); j++) {
                GPXMLParse.GPXMLSetting item = aryListSettings.get(j);
                // A hex default is an index into the setting's value list. For example, "0x02"
                // picks the third value name. An index past the end shows an empty label.
                int isSel = F_GetIntFromStaring(item.strXMLSettingDefaultValue);
                int nIDSize = item.aryListGPXMLValues.size();
                String strName = "";
                if (isSel != -1) {
                    String state = "";
                    if (isSel >= nIDSize) {
                        state = "";
                    } else {
                        state = item.aryListGPXMLValues.get(isSel).strXMLValueName.toString();
                    }
                    strName = state;
                } else {
                    // Defaults without the "0x" prefix are shown as raw text. These include Wi-Fi
                    // names and passwords that ParseGPCamStatus stores as plain strings.
                    strName = item.strXMLSettingDefaultValue;
                }

                // The numeric ID picks the icon below and decides between a switch row and a text
                // row.
                int nID = F_GetIntFromStaring(item.strXMLSettingID);
                // For setting 0xFF, the page title and the row label follow the setting's name.
                // The Chinese name gives the Chinese title and label; any other name gives the
                // English pair. The stored value is not used for this row.
                if (nID == 0xFF) {
                    if  (item.strXMLSettingName.equals("语言")) {
                        tv_setting.setText("设置");
                        strName = "简体中文";
                    } else {
                        tv_setting.setText("SETTING");
                        strName = "English";

                    }
                }
                // icon index into mapID; unknown IDs keep the previous one
                switch (nID) {
                    case 0x0000:
                        nID_Array = 0;
                        break;
                    case 0x0003:
                        nID_Array = 1;
                        break;
                    case 0x0005:
                        nID_Array = 2;
                        break;
                    case 0x0006:
                        nID_Array = 3;
                        break;
                    case 0x0100:
                        nID_Array = 4;
                        break;
                    case 0x0107:
                        nID_Array = 5;
                        break;
                    case 0x0202:
                        nID_Array = 8;
                        break;
                    case 0x0205:
                        nID_Array = 9;
                        break;
                    case 0x0207:
                        nID_Array = 10;
                        break;
                    case 0x0208:
                        nID_Array = 11;
                        break;
                    case 0x0209:
                        nID_Array = 12;
                        break;
                    case 0x020B:
                        nID_Array = 16;
                        break;
                    case 0x0300:
                        nID_Array = 14;
                        break;
                    case 0x0301:
                        nID_Array = 15;
                        break;
                    case 0xFF:// 语言
                        nID_Array = 17;
                        break;
                }
                // Only settings 0x0005 and 0x0006 become on/off switches. Every other ID becomes a
                // text row that opens a dialog when tapped.
                if (nID == 0x0005 || nID == 0x0006) {
                    // 添加开关选项
                    int idex=(isSel!= 0?R.drawable.slect_on:R.drawable.slect_off);

                    // isSel is -1 for a missing or unprefixed value, and that also counts as "on".
                    // The last row of a category passes false as the final flag; every other row
                    // passes true.
                    if (j == aryListSettings.size() - 1)
                        F_Add_Data_Type_Switch(i, j, item.strXMLSettingName.toString(), idex, mapID[nID_Array], 46, item.strXMLSettingID.toString(), false);
                    else
                        F_Add_Data_Type_Switch(i, j, item.strXMLSettingName.toString(), idex, mapID[nID_Array], 46, item.strXMLSettingID.toString(), true);
                } else {
                    // Add Text selection, without arrow for 0x209 and 0x20B
                    int nArrow = (nID == 0x0209 || nID == 0x020B) ? 0 : R.drawable.seting_jiantou;
                    // Text rows follow the same rule: false as the final flag for the last row in
                    // the category, true otherwise.
                    if (j == aryListSettings.size() - 1)
                        F_Add_Data_Type_Text(i, j, item.strXMLSettingName.toString(), strName, nArrow, mapID[nID_Array], false, 46, item.strXMLSettingID.toString(), false);
                    else
                        F_Add_Data_Type_Text(i, j, item.strXMLSettingName.toString(), strName, nArrow, mapID[nID_Array], false, 46, item.strXMLSettingID.toString(), true);
                }
            }
        }
    }

    /**
     * Receives the packed position posted when a switch row is flipped. It toggles the cached
     * value, sends the new byte to the camera and redraws.
     */
    @Subscriber(tag = "SwitchChanged")
    private void SwitchChanged(Integer o) {
        int nPosition = o;
        // The high 16 bits carry the category index and the low 16 bits the setting index. For
        // example, 0x00020003 means category 2, setting 3.
        int nMainId = nPosition >> 16;
        int ninx = nPosition & 0xFFFF;
        if (nMainId != -1 && ninx != -1) {
            // 处理点击时间
            ArrayList<GPXMLParse.GPXMLSetting> aryListSettings = m_xmlGategory.get(nMainId).aryListGPXMLSettings;
            int nData = 1;
            // Any value that does not parse as 0, including -1 for an unprefixed string, counts as
            // on. "0x01" therefore turns into "0x00" and sends 0, while "0x00" turns into "0x01"
            // and sends 1.
            if (F_GetIntFromStaring(aryListSettings.get(ninx).strXMLSettingDefaultValue) != 0) {
                nData = 0;
                aryListSettings.get(ninx).strXMLSettingDefaultValue = "0x00";

            } else {
                nData = 1;
                aryListSettings.get(ninx).strXMLSettingDefaultValue = "0x01";
            }
            int ID = F_GetIntFromStaring(aryListSettings.get(ninx).strXMLSettingID);
            int nCount = 1;
            byte[] pData = new byte[nCount];
            pData[0] = (byte) nData;
            // One-byte payload. The cache is updated before the send, so the redraw shows the new
            // state without waiting for the camera to confirm it.
            CamWrapper.getComWrapperInstance().GPCamSendSetParameter(ID, nCount, pData);
            UpdateSetUpView();

        }
    }

    /**
     * Receives the packed position posted when a text row is tapped. It builds a dialog that
     * depends on the setting ID: Wi-Fi name or password entry, confirm prompts, a jump to the
     * version screen, or a one-of-N choice list.
     */
    @Subscriber(tag = "Clicked")
    private void _Clicked(Integer o) {
        final int nPosition = o;
        // Same packing as SwitchChanged: category index in the high 16 bits, setting index in the
        // low 16 bits.
        final int i32CategoryIndex = nPosition >> 16;
        final int i32SettingIndex = nPosition & 0xFFFF;

        if (i32CategoryIndex != -1 && i32SettingIndex != -1) {
            // 处理点击时间
            ArrayList<GPXMLParse.GPXMLSetting> aryListSettings = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings;
            GPXMLParse.GPXMLSetting item = aryListSettings.get(i32SettingIndex);

            String strID = aryListSettings.get(i32SettingIndex).strXMLSettingID;
            int nID = F_GetIntFromStaring(strID);
            // One dialog per tap. Each case below fills the transparent Main_Layout1 container of
            // dialog_ridio with its own content before showing it.
            final AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogss).create();
            View mView = LayoutInflater.from(this).inflate(R.layout.dialog_ridio, null);
            mView.setBackgroundColor(Color.TRANSPARENT);
            dialogTitle = mView.findViewById(R.id.dialogTitle);
            LinearLayout dialogLayout = mView.findViewById(R.id.Main_Layout1);
            dialogLayout.setBackgroundColor(Color.TRANSPARENT);

            // The cases are chosen by the setting's numeric ID, parsed from its "0x" string.
            switch (nID) {
                case 0x300:
                    String stW = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings.get(i32SettingIndex).strXMLSettingDefaultValue;

                    // 创建弹出View来编辑Wifi名称
                    final View viewWifiName = View.inflate(this, R.layout.activity_wifi_name, null);
                    TextView TV1 = (TextView) viewWifiName.findViewById(R.id.set_title);

                    TV1.setText("请输入WIFI名称");

                    final EditText wifiNet = viewWifiName.findViewById(R.id.set_et);

                    // Input is capped at 8 characters, so the length check further on passes only
                    // when exactly 8 are entered.
                    wifiNet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                    wifiNet.setText(stW);

                    viewWifiName.findViewById(R.id.set_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理输入的wifi名
                            final ArrayList<GPXMLParse.GPXMLSetting> item1 = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings;
                            // Parses the setting ID again inside the listener, from the cache as
                            // it is at click time, using the same strip-prefix-and-parse-hex rule
                            // as elsewhere.
                            int StingID1 = Integer.valueOf(item1.get(i32SettingIndex).strXMLSettingID.substring(2).toString(), 16);
                            int nLen = 32;
                            // Payload length is the text length, limited to 8. For example, "abc"
                            // gives 3 bytes.
                            if (wifiNet.getText().length() < 8)
                                nLen = wifiNet.getText().length();
                            else
                                nLen = 8;

                            byte[] pData = new byte[nLen];
                            String strTest = "" + wifiNet.getText();
                            // This String.getBytes form copies the low 8 bits of each char into
                            // pData, one byte per character.
                            strTest.getBytes(0, nLen, pData, 0);

                            // A change goes through only when the text is 8 characters long and
                            // holds only letters, digits, underscore or hyphen. Otherwise a toast
                            // appears and the dialog stays open.
                            if (wifiNet.getText().length() < 8) {
                                MainActivity.showToast(SetUpActivity.this, "修改失败!wifi名长度需8位!");
                            } else if (!Pattern.compile("[0-9a-zA-Z_-]*").matcher(wifiNet.getText()).matches()) {
                                MainActivity.showToast(SetUpActivity.this, "wifi名需6位的数字或者字母组成!");
                            } else {

                                // Sends the raw name bytes as the parameter's payload.
                                CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, pData.length, pData);
                                Toast.makeText(SetUpActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();

                                UpdateSetUpView();
                                mAlertDialog.dismiss();
                                staterFWU = true;
                                // Drops the cached menu so the restarted activity rebuilds it from
                                // the Menu.xml requested next. staterFWU stops onDestroy from
                                // clearing and unregistering a second time.
                                m_xmlGategory.clear();
                                m_xmlGategory = null;
                                clearApplicationData();
                                EventBus.getDefault().unregister(SetUpActivity.this);
                                // After 1 s, points the camera library at strSaveDirectory,
                                // queries status and asks for Menu.xml again. It then restarts
                                // this activity with no animation so the new file is parsed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
                                        CamWrapper.getComWrapperInstance().GPCamGetStatus();
                                        CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(SetUpActivity.this, SetUpActivity.class);
                                        Bundle bundle = new Bundle();
                                        String url = "http://192.168.25.1:8080/?action=stream";
                                        bundle.putString("url", url);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        SetUpActivity.this.overridePendingTransition(0, 0);
                                        SetUpActivity.this.finish();
                                        m_Dialog.dismiss();
                                    }
                                }, 1000);

                            }
                        }
                    });
                    viewWifiName.findViewById(R.id.set_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();

                        }
                    });

                    // Redraws the rows before the dialog is shown.
                    UpdateSetUpView();


                    LinearLayout.LayoutParams layoutParamsWifiName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    layoutParamsWifiName.height = Storage.dip2px(getApplicationContext(), 150);
                    layoutParamsWifiName.weight = Storage.dip2px(getApplicationContext(), 100);

                    dialogLayout.addView(viewWifiName, layoutParamsWifiName);
                    mAlertDialog.setView(mView, 0, 0, 0, 0);
                    mAlertDialog.show();


                    break;

                case 0x301:
                    String sts = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings.get(i32SettingIndex).strXMLSettingDefaultValue;
                    // The length of the current password decides the rule applied on OK: 5 digits
                    // when it is 5 characters long, 8 digits otherwise.
                    int xmltextLen = sts.length();
                    // 创建弹出View来编辑Wifi密码
                    final View viewWifiPassword = View.inflate(this, R.layout.activity_wifi_name, null);
                    TextView TV11 = (TextView) viewWifiPassword.findViewById(R.id.set_title);

                    TV11.setText("请输入WIFI密码");

                    final EditText wifiNets = viewWifiPassword.findViewById(R.id.set_et);

                    // The 8-character cap applies while typing. The filters set inside the OK
                    // handler only affect text typed after that tap.
                    wifiNets.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                    wifiNets.setText(sts);

                    viewWifiPassword.findViewById(R.id.set_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理输入的wifi密码
                            final ArrayList<GPXMLParse.GPXMLSetting> item1 = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings;
                            int StingID1 = Integer.valueOf(item1.get(i32SettingIndex).strXMLSettingID.substring(2).toString(), 16);
                            int nLen = 32;
                            if (wifiNets.getText().length() < 8)
                                nLen = wifiNets.getText().length();
                            else
                                nLen = 8;

                            byte[] pData = new byte[nLen];
                            String strTest = "" + wifiNets.getText();
                            strTest.getBytes(0, nLen, pData, 0);

                            // For example, a stored "12345" means the new value must be exactly
                            // five digits. The payload above then holds 5 bytes, since the text is
                            // shorter than 8.
                            if (xmltextLen == 5) {
                                wifiNets.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

                                if (wifiNets.getText().length() == 5) {
                                    if (!Pattern.compile("[0-9]*").matcher(wifiNets.getText()).matches()) {//数字验证
                                        MainActivity.showToast(SetUpActivity.this, "密码需5位的数字组成!");

                                    } else {

                                        // Same send-and-reload sequence as for the Wi-Fi name:
                                        // send, clear the cache, unregister, request a fresh
                                        // Menu.xml and restart.
                                        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, pData.length, pData);
                                        MainActivity.showToast(SetUpActivity.this, "修改成功!");

                                        UpdateSetUpView();
                                        mAlertDialog.dismiss();
                                        staterFWU = true;
                                        m_xmlGategory.clear();
                                        m_xmlGategory = null;
                                        clearApplicationData();
                                        EventBus.getDefault().unregister(SetUpActivity.this);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
                                                CamWrapper.getComWrapperInstance().GPCamGetStatus();
                                                CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent intent = new Intent(SetUpActivity.this, SetUpActivity.class);
                                                Bundle bundle = new Bundle();
                                                String url = "http://192.168.25.1:8080/?action=stream";
                                                bundle.putString("url", url);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                SetUpActivity.this.overridePendingTransition(0, 0);
                                                SetUpActivity.this.finish();
                                                m_Dialog.dismiss();
                                            }
                                        }, 1000);
                                    }

                                } else {
                                    MainActivity.showToast(SetUpActivity.this, "修改失败!wifi密码长度需5位!");
                                }
                            } else {
                                wifiNets.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                                // With the 8-character cap, this branch accepts exactly eight
                                // digits and rejects anything else with a toast.
                                if (wifiNets.getText().length() == 8) {
                                    if (!Pattern.compile("[0-9]*").matcher(wifiNets.getText()).matches()) {//数字验证
                                        MainActivity.showToast(SetUpActivity.this, "密码需8位的数字组成!");

                                    } else {

                                        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, pData.length, pData);
                                        MainActivity.showToast(SetUpActivity.this, "修改成功!");

                                        UpdateSetUpView();
                                        mAlertDialog.dismiss();
                                        staterFWU = true;
                                        m_xmlGategory.clear();
                                        m_xmlGategory = null;
                                        clearApplicationData();
                                        EventBus.getDefault().unregister(SetUpActivity.this);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
                                                CamWrapper.getComWrapperInstance().GPCamGetStatus();
                                                CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent intent = new Intent(SetUpActivity.this, SetUpActivity.class);
                                                Bundle bundle = new Bundle();
                                                String url = "http://192.168.25.1:8080/?action=stream";
                                                bundle.putString("url", url);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                SetUpActivity.this.overridePendingTransition(0, 0);
                                                SetUpActivity.this.finish();
                                                m_Dialog.dismiss();
                                            }
                                        }, 1000);
                                    }

                                } else {
                                    MainActivity.showToast(SetUpActivity.this, "修改失败!wifi密码长度需8位!");
                                }
                            }
                        }
                    });
                    viewWifiPassword.findViewById(R.id.set_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();

                        }
                    });

                    UpdateSetUpView();


                    LinearLayout.LayoutParams layoutParamsPassword = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    layoutParamsPassword.height = Storage.dip2px(getApplicationContext(), 150);
                    layoutParamsPassword.weight = Storage.dip2px(getApplicationContext(), 80);

                    dialogLayout.addView(viewWifiPassword, layoutParamsPassword);
                    mAlertDialog.setView(mView, 0, 0, 0, 0);
                    mAlertDialog.show();


                    break;


                // Confirm prompt for setting 0x207. OK sends the parameter with a count of 0.
                case 0x207:
                    final View viewSdFormat = View.inflate(this, R.layout.activity_syschroniztion_time, null);
                    TextView sdFormatTitle = (TextView) viewSdFormat.findViewById(R.id.set_title);
                    sdFormatTitle.setText("是否格式化TF卡");
                    viewSdFormat.findViewById(R.id.set_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 处理点击时间
                            final ArrayList<GPXMLParse.GPXMLSetting> item1 = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings;
                            int StingID1 = Integer.valueOf(item1.get(i32SettingIndex).strXMLSettingID.substring(2).toString(), 16);
                            byte[] pData = new byte[1];
                            pData[0] = 0;
                            // The count is 0, so the one-byte buffer goes along without any bytes
                            // declared.
                            CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, 0, pData);
                            MainActivity.showToast(SetUpActivity.this, "TF卡格式化成功!");
                            UpdateSetUpView();
                            mAlertDialog.dismiss();
                        }
                    });
                    viewSdFormat.findViewById(R.id.set_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAlertDialog.dismiss();
                        }
                    });
                    UpdateSetUpView();


                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    layoutParams1.height = Storage.dip2px(getApplicationContext(), 150);


                    dialogLayout.addView(viewSdFormat, layoutParams1);
                    mAlertDialog.setView(mView, 0, 0, 0, 0);
                    mAlertDialog.show();


                    break;

                // Confirm prompt for setting 0x208, sent in the same way as 0x207: count 0 with a
                // one-byte buffer.
                case 0x208:
                    // 创建弹出View来编辑
                    final View viewSspDefault = View.inflate(this, R.layout.activity_syschroniztion_time, null);
                    TextView reductionTitle = (TextView) viewSspDefault.findViewById(R.id.set_title);
                    reductionTitle.setText("是否恢复默认设置");
                    viewSspDefault.findViewById(R.id.set_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理点击时间
                            final ArrayList<GPXMLParse.GPXMLSetting> item1 = m_xmlGategory.get(i32CategoryIndex).aryListGPXMLSettings;
                            int StingID1 = Integer.valueOf(item1.get(i32SettingIndex).strXMLSettingID.substring(2).toString(), 16);
                            byte[] pData = new byte[1];
                            pData[0] = 0;

                            CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, 0, pData);
                            MainActivity.showToast(SetUpActivity.this, "设置成功!");

                            UpdateSetUpView();
                            mAlertDialog.dismiss();


                        }
                    });
                    viewSspDefault.findViewById(R.id.set_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();

                        }
                    });

                    UpdateSetUpView();
                    LinearLayout.LayoutParams layoutParamsSspDefault = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    layoutParamsSspDefault.height = Storage.dip2px(getApplicationContext(), 150);
                    layoutParamsSspDefault.weight = Storage.dip2px(getApplicationContext(), 100);
                    viewSspDefault.setBackgroundColor(Color.TRANSPARENT);

                    dialogLayout.addView(viewSspDefault, layoutParamsSspDefault);
                    mAlertDialog.setView(mView, 0, 0, 0, 0);
                    mAlertDialog.show();

                    break;

                // 0x209 redraws and then runs the 0x20B case as well. Both open VersionActivity
                // and close this screen without clearing the cached menu.
                case 0x209:
                    UpdateSetUpView();
                    // fall through to the firmware upgrade page
                case 0x20B:
                    // With staterFWU set, onDestroy leaves m_xmlGategory in place. The EventBus
                    // registration ends here, as on the other hand-overs.
                    staterFWU = true;
                    EventBus.getDefault().unregister(this);
                    startActivity(new Intent(this, VersionActivity.class));
                    finish();
                    UpdateSetUpView();
                    break;

                default:
                    // Any other setting becomes a titled list with one row per value, where
                    // tapping a row selects that value.
                    dialogTitle = mView.findViewById(R.id.dialogTitle);
                    dialogTitle.setVisibility(View.VISIBLE);
                    dialogTitle.setText(item.strXMLSettingName.toString());

                    // Value names in list order. A row's position in the list is what gets sent to
                    // the camera.
                    int nSize1 = item.aryListGPXMLValues.size();
                    String[] selectStrings1 = new String[nSize1];
                    // 选择其中一个模式
                    for (int k = 0; k < item.aryListGPXMLValues.size(); k++) {
                        selectStrings1[k] = item.aryListGPXMLValues.get(k).strXMLValueName.toString();
                    }
                    // 创建一个集合AryListItemBean11来储存处理后的UI数据
                    List<Line_ridio> AryListItemBean11 = new ArrayList<Line_ridio>();

                    // For setting 0xFF, all rows are built in the j == 0 pass, so later passes add
                    // nothing. For other settings, each pass adds the row for value j.
                    for (int j = 0; j < nSize1; j++) {
                        Line_ridio line_ridio;
                        if (nID == 0xFF) {//语言
                            // 添加语言功能
                            if (j == 0) {
                                // Row 0 shows the first value and every later row shows the
                                // second. Which one is marked depends only on whether the setting
                                // name is the Chinese one.
                                for (int k = 0; k < nSize1; k++) {
                                    if (k == 0) {
                                        if (item.strXMLSettingName.equals("语言")) {
                                            line_ridio = new Line_ridio(this, selectStrings1[0].toString(), R.drawable.xiao_off);
                                        } else {
                                            line_ridio = new Line_ridio(this, selectStrings1[0].toString(), R.drawable.xiao_on);
                                        }
                                    } else {
                                        if (item.strXMLSettingName.equals("语言")) {
                                            line_ridio = new Line_ridio(this, selectStrings1[1].toString(), R.drawable.xiao_on);
                                        } else {
                                            line_ridio = new Line_ridio(this, selectStrings1[1].toString(), R.drawable.xiao_off);
                                        }
                                    }
                                    AryListItemBean11.add(line_ridio);
                                    // nMainId holds the row position. The click handler reads it
                                    // as the chosen language index.
                                    line_ridio.nMainId = k;
                                    line_ridio.i32CategoryIndex = i32CategoryIndex;
                                    line_ridio.i32SettingIndex = i32SettingIndex;

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                                    layoutParams.height = Storage.dip2px(getApplicationContext(), params_height);

                                    dialogLayout.addView(line_ridio, layoutParams);

                                    // 给选项的单选按钮添加点击监听事件
                                    line_ridio.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 关闭菜单框
                                            mAlertDialog.dismiss();

                                            // Keeps the loading dialog up until the delayed reload
                                            // below dismisses it.
                                            m_Dialog.show();


                                            staterFWU = true;

                                            Line_ridio v1 = (Line_ridio) v;

                                            m_xmlGategory.clear();
                                            m_xmlGategory = null;
                                            clearApplicationData();
                                            EventBus.getDefault().unregister(SetUpActivity.this);

                                            // The row position becomes the app language, capped at
                                            // 1. attachBaseContext maps 1 to "zh" and anything
                                            // else to "en" when the restarted activity is created.
                                            MyApp.nLanguage = v1.nMainId;	//切换语言
                                            if(MyApp.nLanguage >1){
                                                MyApp.nLanguage =1;

                                            }
                                            // The choice is saved under "nLanguage" and the
                                            // menu-file language is set in the native library. The
                                            // fresh Menu.xml requested next then comes in the
                                            // chosen language.
                                            SharedPreferencesUtils.put(SetUpActivity.this, "nLanguage", MyApp.nLanguage); // 保存数据
                                            wifination.naSetMenuFilelanguage(MyApp.nLanguage); // 切换语言
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same reload sequence as the Wi-Fi cases, with a
                                                    // 500 ms pause before the restart.
                                                    CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
                                                    CamWrapper.getComWrapperInstance().GPCamGetStatus();
                                                    CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
                                                    try {
                                                        Thread.sleep(500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    SetUpActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            m_Dialog.dismiss();

                                                        }
                                                    });

                                                    // Restarting this activity runs attachBaseContext
                                                    // again, which applies the new locale, and parses
                                                    // the freshly downloaded menu.
                                                    Intent intent = new Intent(SetUpActivity.this, SetUpActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    String way = "http://192.168.25.1:8080/?action=stream";
                                                    bundle.putString("url", way);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    SetUpActivity.this.overridePendingTransition(0, 0);
                                                    SetUpActivity.this.finish();
                                                }
                                            }, 1000);

                                        }
                                    });

                                }
                            }
                            UpdateSetUpView();
                            mAlertDialog.setView(mView, 0, 0, 0, 0);
                            mAlertDialog.show();

                        } else {
                            // Marks the row whose position equals the parsed hex default. For
                            // example, "0x01" marks the second row. An unprefixed default gives -1
                            // and marks none.
                            if (F_GetIntFromStaring(item.strXMLSettingDefaultValue) == j) {
                                line_ridio = new Line_ridio(this, selectStrings1[j].toString(), R.drawable.xiao_on);
                            } else {
                                line_ridio = new Line_ridio(this, selectStrings1[j].toString(), R.drawable.xiao_off);
                            }
                            AryListItemBean11.add(line_ridio);
                            // The row position is stored on the view, and the click handler uses
                            // it as the value to send.
                            line_ridio.nMainId = j;
                            line_ridio.i32CategoryIndex = i32CategoryIndex;
                            line_ridio.i32SettingIndex = i32SettingIndex;

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                            layoutParams.height = Storage.dip2px(getApplicationContext(), params_height);

                            dialogLayout.addView(line_ridio, layoutParams);


                            // 给选项的单选按钮添加点击监听事件
                            line_ridio.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Line_ridio v1 = (Line_ridio) v;
                                    // 单选按钮被点击时候，往相机发送数据
                                    String strXMLValueID = m_xmlGategory.get(v1.i32CategoryIndex).aryListGPXMLSettings.get(v1.i32SettingIndex).aryListGPXMLValues.get(v1.nMainId).strXMLValueID;
                                    String strXMLSettingID = m_xmlGategory.get(v1.i32CategoryIndex).aryListGPXMLSettings.get(v1.i32SettingIndex).strXMLSettingID;

                                    // The setting ID is parsed from the cache at click time. The
                                    // value sent is the row position, not the value's own ID
                                    // string.
                                    int StingID1 = F_GetIntFromStaring(strXMLSettingID);
                                    int nDd = v1.nMainId;
                                    int nCount1 = 1;
                                    byte[] pData1 = new byte[nCount1];
                                    // The position is sent as a single byte, so only the low 8
                                    // bits reach the camera.
                                    pData1[0] = (byte) nDd;


                                    CamWrapper.getComWrapperInstance().GPCamSendSetParameter(StingID1, nCount1, pData1);
                                    // Stores the choice back in the cache in "0x%02X" form, for
                                    // example 3 becomes "0x03". The redraw and later
                                    // UpdateSetUpView calls then read it as an index.
                                    String str = String.format("0x%02X", nDd);

                                    m_xmlGategory.get(v1.i32CategoryIndex).aryListGPXMLSettings.get(v1.i32SettingIndex).strXMLSettingDefaultValue = str;
                                    UpdateSetUpView();
                                    mAlertDialog.dismiss();
                                }

                            });

                        }

                    }
                    // Reached after every switch case except the version jump. It redraws the rows
                    // behind the dialog.
                    UpdateSetUpView();
                    mAlertDialog.setView(mView, 0, 0, 0, 0); // 通过View对话框和弹出的对话框绑定

                    mAlertDialog.show();
                    break;


            }
        }

    }

    /**
     * Second subscriber on the same tag. It receives the same flip events as SwitchChanged and
     * only logs them.
     */
    @Subscriber(tag = "SwitchChanged")
    private void _SwitchChanged(Integer o) {
        int nPosition = o;
        // Division by 65536 gives the same category index as a 16-bit right shift for non-negative
        // values. The remainder is then logged split into its high byte and low byte.
        int nMainId = nPosition / 65536;
        int nRest = nPosition - 65536 * nMainId;
        Log.v("data:", "nMainId= " + nMainId + "  nSubId=  " + nRest / 256 + "  Switch = " + (nRest & 0xff));
    }


    /**
     * Receives camera replies from CamWrapper once onResume has registered it. A message with what
     * == 0 carries a Bundle that ParseGPCamStatus decodes; other codes are ignored.
     */
    private Handler m_FromWrapperHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle VBundle = msg.getData();
                SetUpActivity.this.ParseGPCamStatus(VBundle);
            }

        }
    };

    /**
     * Decodes one camera reply Bundle by its command type. Only menu-mode "get" replies change any
     * state: they write a setting's current value into m_xmlGategory. Error replies are logged by
     * code.
     */
    private void ParseGPCamStatus(Bundle VBundle) {
        int _CmdIndex = 0;
        int _CmdType = 0;
        int _CmdMode = 0;
        int _CmdID = 0;
        int _DataSize = 0;
        byte[] pCmdData = null;
        _CmdIndex = VBundle.getInt("CmdIndex");
        _CmdType = VBundle.getInt("CmdType");
        _CmdMode = VBundle.getInt("CmdMode");
        _CmdID = VBundle.getInt("CmdID");
        _DataSize = VBundle.getInt("DataSize");
        pCmdData = VBundle.getByteArray("Data");

        // Type 2 is a reply to a get request and type 3 an error report, as the case labels mark.
        // Other types are ignored.
        switch (_CmdType) {
            case 2://Response_Get
            {
                switch (_CmdMode) {
                    case 1://GPSOCK_MODE_Record:

                        Log.e("TAG", "GPSOCK_MODE_Record ... ");
                        break;
                    case 2://GPSOCK_MODE_CapturePicture:

                        Log.e("TAG", "GPSOCK_MODE_CapturePicture ... ");

                        break;
                    case 3://GPSOCK_MODE_Playback:
                        Log.e("TAG", "GPSOCK_MODE_Playback ... ");
                        break;

                    case 4://GPSOCK_MODE_Menu:
                        Log.e("TAG", "GPSOCK_MODE_Menu ... ");
                        // Needs command ID 0 and at least four data bytes, because the setting ID
                        // occupies the first four bytes.
                        if (_CmdID == 0 && pCmdData != null && pCmdData.length >= 4) {
                            // The four bytes form a little-endian 32-bit ID. For example, bytes 00
                            // 03 00 00 give 0x0300.
                            int nID = (pCmdData[0] & 0xFF) + ((pCmdData[1] & 0xFF) << 8) + ((pCmdData[2] & 0xFF) << 16) + ((pCmdData[3] & 0xFF) << 24);
                            for (int i = 0; i < m_xmlGategory.size(); i++) {
                                for (int j = 0; j < m_xmlGategory.get(i).aryListGPXMLSettings.size(); j++) {
                                    String strID = m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.substring(2);
                                    int nID32 = (int) Long.parseLong(strID, 16);
                                    // Matches the reply against each cached setting, using the
                                    // same hex-ID parse as the request loop.
                                    if (nID32 == nID) {
                                        // A data size of 5 means four ID bytes plus one value
                                        // byte. For example, a value byte of 2 is stored as
                                        // "0x02", which UpdateSetUpView reads as a list index.
                                        if (_DataSize == 5) {
                                            if (pCmdData.length > 4)
                                                m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingDefaultValue = String.format("0x%02X", pCmdData[4] & 0xFF);
                                        } else {
                                            // Any other size is treated as text, and its length is
                                            // the data size minus the number of decimal digits in
                                            // the ID, minus 1. For ID 0x0300 (768, three digits)
                                            // and DataSize 12, that gives 12 - 3 - 1 = 8
                                            // characters.
                                            int chDataSize = (_DataSize - (int) (Math.log10(nID) + 1) - 1);
                                            if (chDataSize < 0)
                                                chDataSize = 0;
                                            // The length is held between 0 and the bytes present
                                            // after the 4-byte ID, so the copy loop never reads
                                            // past pCmdData.
                                            if (chDataSize > pCmdData.length - 4)
                                                chDataSize = pCmdData.length - 4;
                                            char[] pchData = new char[chDataSize];
                                            for (int m = 0; m < (chDataSize); m++) {
                                                pchData[m] = (char) (pCmdData[m + 4] & 0xFF);
                                            }
                                            m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingDefaultValue = String.valueOf(pchData);
                                        }
                                        // Leaves only the inner loop. Later categories are still
                                        // scanned, so a setting ID that appears twice gets updated
                                        // in each place.
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 255://GPSOCK_MODE_Vendor:
                        Log.e("TAG", "GPSOCK_MODE_Vendor ... ");
                        break;
                }
            }
            break;
            case 3://Response_Error
            {
                int wError = 0;
                // The error code is the first two bytes, little-endian. With fewer than two bytes
                // it stays 0, which matches no case.
                if (pCmdData != null && pCmdData.length >= 2)
                    wError = (pCmdData[0] & 0xFF) + ((pCmdData[1] & 0xFF) << 8);
                // 0xFFFF downwards are the labelled error codes, and each one is only logged.
                // 0xFFC1 and 0xFFC0 also call FinishToMainController.
                switch (wError) {
                    case 0xFFFF:// Error_ServerIsBusy
                    {
                        Log.e("TAG", "Error_ServerIsBusy ... ");
                    }
                    break;
                    case 0xFFFE:// Error_InvalidCommand
                    {
                        Log.e("TAG", "Error_InvalidCommand ... ");
                    }
                    break;
                    case 0xFFFD:// Error_RequestTimeOut
                    {
                        Log.e("TAG", "Error_RequestTimeOut ... ");
                    }
                    break;
                    case 0xFFFC:// Error_ModeError
                    {
                        Log.e("TAG", "Error_ModeError ... ");
                    }
                    break;
                    case 0xFFFB:// Error_NoStorage
                    {
                        Log.e("TAG", "Error_NoStorage ... ");
                    }
                    break;
                    case 0xFFFA:// Error_WriteFail
                    {
                        Log.e("TAG", "Error_WriteFail ... ");
                    }
                    break;
                    case 0xFFF9:// Error_GetFileListFail
                    {
                        Log.e("TAG", "Error_GetFileListFail ... ");
                    }
                    break;
                    case 0xFFF8:// Error_GetThumbnailFail
                    {
                        Log.e("TAG", "Error_GetThumbnailFail ... ");
                    }
                    break;
                    case 0xFFF7: // Error_FullStorage,
                        Log.e("TAG", "Error_FullStorage ... ");
                        break;
                    case 0xFFC1: {
                        Log.e("TAG", "Error_SocketClosed ... ");
                        FinishToMainController();
                    }
                    break;
                    case 0xFFC0: {
                        Log.e("TAG", "Error_LostConnection4 ...");
                        FinishToMainController();
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
        }

    }

    /**
     * Called when the socket closes or the connection is lost. It writes a log line and does
     * nothing else.
     */
    private void FinishToMainController() {
        Log.e("TAG", "Finish ...");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.checkDeviceHasNavigationBar(this);
        // Registers m_FromWrapperHandler with CamWrapper each time the screen comes to the front,
        // so camera replies are routed to ParseGPCamStatus.
        CamWrapper.getComWrapperInstance().SetViewHandler(m_FromWrapperHandler, 1);
        m_bGoFWUpgrade = false;
    }


    private void F_FullScrenn() {
        MyApp.checkDeviceHasNavigationBar(this);
    }

    @Override
    protected void onDestroy() {
        // When no hand-over has run, this drops the static menu cache and ends the EventBus
        // registration. The next SetUpActivity then parses the file again.
        if (!staterFWU) {
            m_xmlGategory.clear();
            m_xmlGategory = null;
            clearApplicationData();
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context;
        // Picks the locale from MyApp.nLanguage before any resources load: 1 gives Chinese and any
        // other value gives English. The language list handler writes this value just before
        // restarting the activity.
        if (MyApp.nLanguage == 1)
            context = MyContextWrapper.wrap(newBase, "zh");
        else
            context = MyContextWrapper.wrap(newBase, "en");
        super.attachBaseContext(context);
    }

    public void clearApplicationData() {


    }


}
