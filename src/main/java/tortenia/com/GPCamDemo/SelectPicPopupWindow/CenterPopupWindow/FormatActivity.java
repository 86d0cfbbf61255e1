/*
 * Shows a yes/no prompt for formatting the TF card. On confirmation it sends one set-parameter
 * command to the camera through CamWrapper. onCreate sends mode 3, parses Menu.xml into the static
 * category list and then binds the buttons. The parameter ID comes from the third setting of the
 * third category of that list. Confirming shows a toast and closes the screen 200 ms later, while
 * declining or an unconsumed touch closes it at once.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow;

import android.os.Bundle;
import android.os.Handler;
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
 * 格式化
 */
public class FormatActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView set_no;
    private ImageView set_ok;
    private TextView set_title;

    /**
     * Static, so all instances share the list, and whichever onCreate ran last determines what
     * onClick reads.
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
        // A menu with fewer than three categories, or fewer than three settings in the third,
        // makes the lookup in onClick throw IndexOutOfBoundsException.
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(pathTmp);

        init();
    }

    public void init() {
        set_ok = findViewById(R.id.set_ok);
        set_ok.setOnClickListener(this);
        set_no = findViewById(R.id.set_no);
        set_no.setOnClickListener(this);
        set_title = findViewById(R.id.set_title);
        set_title.setText("是否格式化TF卡");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.set_no:
                finish();
                break;
            case R.id.set_ok:
                // Strips the two-character prefix and parses the remainder as hex, so "0x0A01"
                // would give 2561. Non-hex text throws NumberFormatException.
                int iSettingIDInt = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings.get(2).strXMLSettingID.substring(2).toString(), 16);
                byte[] bSettingValue = new byte[1];
                bSettingValue[0] = 0;
                CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iSettingIDInt, 0, bSettingValue);
                Toast.makeText(this, "TF卡格式化成功！", Toast.LENGTH_LONG).show();
                // The no-argument Handler posts to the current thread's looper, here the main
                // thread. finish therefore runs about 200 ms after the toast is queued, not
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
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
