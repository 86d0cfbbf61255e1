/*
 * Offers photo and video buttons that open Rtl_Grid_Activity, first setting the global
 * MyApp.nBrowType to choose what the grid lists. The choice depends on MyApp.nModel, on nMode,
 * which the device reports through the EventBus tag "onGetRtlMode" after onCreate asks for it when
 * nModel is 1, and on a two-level state nStep. In mode 1 the first video press only moves to the
 * second level, where the photo button opens the plain video list and the video button opens the
 * PIR video list. Back returns from the second level to the first, and only at the first level
 * leaves the screen.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.wifination;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Rtl_Brow_Activity extends AppCompatActivity {
    private final String TAG = "Rtl_Brow_Activity";
    private Button  but_photo,but_video;
    private TextView Title_1,Title_2;
    /**
     * Mode reported by the device; stays 0 until onGetRtlMode delivers a value, and only the value
     * 1 enables the second level.
     */
    private int nMode = 0;
    /**
     * 0 is the first level; any other value is the second level, entered by the video button in
     * mode 1 and left through onBackPressed.
     */
    private int nStep = 0;
    /**
     * Redraws button backgrounds and title visibility from nStep; it must be called after every
     * change of nStep or nMode to keep the screen in step with them.
     */
    private void F_dispIcon(){
        if(nStep == 0) {
            but_photo.setBackgroundResource(R.drawable.tf_photo);
            but_video.setBackgroundResource(R.drawable.tf_video);
            Title_1.setVisibility(View.INVISIBLE);
            Title_2.setVisibility(View.INVISIBLE);
        }
        else
        {
            but_photo.setBackgroundResource(R.drawable.tf_video);
            but_video.setBackgroundResource(R.drawable.tf_video);
            Title_1.setVisibility(View.VISIBLE);
            Title_2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtl__brow_);
        findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        but_photo = (Button)findViewById(R.id.but_photo);
        but_video = (Button)findViewById(R.id.but_video);
        Title_1 = (TextView)findViewById(R.id.Title_1);
        Title_2 = (TextView)findViewById(R.id.Title_2);

        but_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nModel 2, each button maps straight to one list type and nStep is ignored.
                if(MyApp.nModel == 2)
                {
                    MyApp.nBrowType = MyApp.Brow_Photo;
                    Intent intent4 = new Intent(Rtl_Brow_Activity.this,Rtl_Grid_Activity.class);
                    startActivity(intent4);
                    overridePendingTransition(0, 0);
                    return;
                }
                // At the second level of mode 1 the photo button opens the plain video list; for
                // example nMode 1 with nStep 1 gives Brow_Video.
                if ( nMode == 1) {
                    if( nStep != 0) {
                        MyApp.nBrowType = MyApp.Brow_Video;
                        Intent intent4 = new Intent(Rtl_Brow_Activity.this, Rtl_Grid_Activity.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        return;
                    }
                }
                // Every other case opens the photo list.
                MyApp.nBrowType = MyApp.Brow_Photo;
                Intent intent2 = new Intent(Rtl_Brow_Activity.this,Rtl_Grid_Activity.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
            }
        });

        but_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApp.nModel == 2)
                {
                    MyApp.nBrowType = MyApp.Brow_Video;
                    Intent intent4 = new Intent(Rtl_Brow_Activity.this,Rtl_Grid_Activity.class);
                    startActivity(intent4);
                    overridePendingTransition(0, 0);
                    return;
                }

                // In mode 1 the first press only sets nStep to 1 and shows the titles; a second
                // press opens the Brow_Video_PIR list.
                if ( nMode == 1) {
                    if( nStep != 0) {
                        MyApp.nBrowType = MyApp.Brow_Video_PIR;
                        Intent intent4 = new Intent(Rtl_Brow_Activity.this,Rtl_Grid_Activity.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                    }
                    else
                    {
                        nStep = 1;
                        F_dispIcon();

                    }
                }
                else
                {
                            // Modes other than 1 open the video list on the first press.
                            MyApp.nBrowType = MyApp.Brow_Video;
                            Intent intent2 = new Intent(Rtl_Brow_Activity.this,Rtl_Grid_Activity.class);
                            startActivity(intent2);
                            overridePendingTransition(0, 0);
                }

            }
        });
        MyApp.F_DeleteTmpFile();
        // Starts at the first level and registers with EventBus before the mode query, so a reply
        // posted afterwards can reach onGetRtlMode.
        nStep = 0;
        F_dispIcon();
        EventBus.getDefault().register(this);

        // Only nModel 1 asks the device for its mode; other models keep nMode at 0.
        if(MyApp.nModel == 1)
        {
            wifination.naGetRtl_Mode();
        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApp.checkDeviceHasNavigationBar(Rtl_Brow_Activity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // At the second level, back only returns to the first level; at the first level nModel 2
        // resets the device mode to 0 and calls naInit before the activity closes.
        if( nStep !=0  ){
            nStep = 0;
            F_dispIcon();
        }
        else
        {
            if(MyApp.nModel == 2)
            {
                wifination.na4225_SetMode((byte)0);
                wifination.naInit("");
            }
            super.onBackPressed();
        }
    }

    /**
     * Receives the mode reported by the device, stores it and redraws the icons; nStep is left
     * unchanged.
     */
    @Subscriber(tag = "onGetRtlMode")
    private void onGetRtlMode( Integer Mode)
    {
        nMode = Mode;
        F_dispIcon();
        Log.e(TAG,"Mode = " + nMode);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Language value 1 selects a Chinese locale for this activity's resources; every other
        // value selects English.
        if(MyApp.nLanguage ==1)
        {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, "zh"));
        }
        else
        {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, "en"));
        }
    }


}
