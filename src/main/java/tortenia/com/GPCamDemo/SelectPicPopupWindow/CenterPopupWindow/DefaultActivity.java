/*
 * Shows a yes/no prompt for restoring default settings. On confirmation it sends one set-parameter
 * command to the camera through CamWrapper. onCreate sends mode 3 to the camera, parses Menu.xml
 * from the menu directory into the category list and only then wires the buttons in init. onClick
 * depends on that list being loaded, because it reads the parameter ID from the fifth setting of
 * the third parsed category. Tapping no, or any touch that no child view consumes, only closes the
 * screen.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

/**
 * 恢复缺省设置
 */
public class DefaultActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView set_no;
    private ImageView set_ok;
    private TextView set_title;

    /**
     * Static, so every instance of this class shares it, and each onCreate replaces it with a
     * freshly parsed list.
     */
    static private ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;

    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syschroniztion_time);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        m_GPXMLParse = new GPXMLParse();
        String path = MyApp.getMenuDir();
        String pathTmp = String.format( path + "/Menu.xml");
        // onClick indexes into this result directly, so a Menu.xml with fewer than three
        // categories, or fewer than five settings in the third one, makes the get calls there
        // throw IndexOutOfBoundsException.
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(pathTmp);

        init();
    }

    public void init() {
        set_ok = findViewById(R.id.set_ok);
        set_ok.setOnClickListener(this);
        set_no = findViewById(R.id.set_no);
        set_no.setOnClickListener(this);
        set_title = findViewById(R.id.set_title);
        set_title.setText("是否恢复默认设置");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.set_no:
                finish();
                break;
            case R.id.set_ok:
                // Drops the first two characters of the ID string and parses the rest as base 16,
                // so an ID written "0x0A01" would give 2561. A non-hex remainder throws
                // NumberFormatException.
                int iSettingIDInt = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings.get(4).strXMLSettingID.substring(2).toString(), 16);
                byte[] bSettingValue = new byte[1];
                bSettingValue[0] = 0;
                CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iSettingIDInt, 0, bSettingValue);
                // The toast and finish follow the send unconditionally, because no result from
                // GPCamSendSetParameter is read here.
                Toast.makeText(this, "设置成功！", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
