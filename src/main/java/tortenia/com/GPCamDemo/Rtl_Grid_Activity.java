/*
 * Lists a connected camera's photos or videos and shows the chosen one. The list comes from paged
 * RTL replies (nModel 1, onReadRtlData) or from GP4225 file entries requested in batches of 50
 * (nModel 2, GP4225_RevFile). Both subscribers get events only between onResume and onPause, and
 * each entry becomes an Rtl_node that checks for a local copy. A tap plays the entry online, shows
 * the local copy, or passes the node through MyApp.rtl_node to Rtl_DownActivity; onResume shows it
 * on return when MyApp.bNeedDispSelected is set. The F_Disp methods switch the visible views, and
 * back from a viewer returns to the list.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.GP4225_Device;
import com.joyhonest.wifination.JH_GLSurfaceView;
import com.joyhonest.wifination.wifination;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Rtl_Grid_Activity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "Rtl_Grid_Activity";
    private ListView listView;
    private List<Rtl_node> list;
    private Rtl_Adapter Rtl_Adapter;
    private Button but_back;
    private TextView TitleView;
    /**
     * Browse kind sent with each RTL list request: 0 for photos, 1 for videos, 2 for PIR videos,
     * set from MyApp.nBrowType in onCreate.
     */
    private int nGetImage;
    JH_GLSurfaceView surfaceView_gl;
    RelativeLayout TopView;
    RelativeLayout ViedoLayout;
    private ImageView photo_imageView;
    private VideoView Brow_videoView;
    /**
     * Zero-based page index for naGetRtl_List; F_StartGetList resets it and each full page of 32
     * counted entries advances it.
     */
    private int nPage;
    /**
     * Makes onResume load the list only the first time, so coming back from Rtl_DownActivity keeps
     * the list already built.
     */
    private boolean bFirst;

    MediaController mc;

    private static int TYPE_INVALID = -1;
    private static int TYPE_GetList = 0;
    private static int TYPE_GetData = 1;
    /**
     * onReadRtlData parses replies only while this is TYPE_GetList; a tap sets it to TYPE_INVALID
     * so that later RTL data is ignored.
     */
    private int nGetDataType;
    /**
     * Set when back leaves the activity from the list view, so that GP4225 entries still arriving
     * afterwards are dropped.
     */
    private boolean bExit = false;
    int nReadStart = 1;

    /**
     * Total files the device reports for the current type; batch requests stop once nReadFiles
     * reaches it.
     */
    int nCountFile = 0;
    int nReadFiles = 0;
    int nReadFiles_A = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtl__grid_);

        // Clears the handoff to Rtl_DownActivity so that onResume does not show a selection left
        // over from an earlier visit.
        MyApp.bNeedDispSelected = false;
        MyApp.rtl_node = null;


        bExit = false;


        surfaceView_gl = (JH_GLSurfaceView)findViewById(R.id.surfaceView_gl);

        ViedoLayout = (RelativeLayout) findViewById(R.id.ViedoLayout);
        ViedoLayout.setVisibility(View.INVISIBLE);
        Brow_videoView = (VideoView) findViewById(R.id.Brow_videoView2);
        Brow_videoView.setVisibility(View.VISIBLE);
        mc = new MediaController(this);
        Brow_videoView.setMediaController(mc);
        TopView = (RelativeLayout)findViewById(R.id.TopView);
        TopView.setVisibility(View.VISIBLE);
        photo_imageView = (ImageView)findViewById(R.id.photo_imageView);
        photo_imageView.setVisibility(View.INVISIBLE);

        nGetDataType = TYPE_INVALID;



        bFirst = true;
        list = new ArrayList<>();
        nPage = 0;
        Rtl_Adapter = new Rtl_Adapter(getApplicationContext(),R.layout.rtl_item,list);
        MyApp.checkDeviceHasNavigationBar(this);
        but_back = (Button)findViewById(R.id.but_back);
        TitleView = (TextView) findViewById(R.id.TitleView);
        // Any other browse type leaves nGetImage at 0 and keeps the title from the layout.
        if(MyApp.nBrowType == MyApp.Brow_Photo) {
            nGetImage = 0;
            TitleView.setText(R.string.Photo_List);
        }
        else if(MyApp.nBrowType == MyApp.Brow_Video) {
            nGetImage = 1;
            TitleView.setText(R.string.Video_List);
        }
        else if (MyApp.nBrowType == MyApp.Brow_Video_PIR)
        {
            nGetImage = 2;
            TitleView.setText(R.string.Video_List);
        }
        but_back.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(Rtl_Adapter);
        Rtl_Adapter.notifyDataSetChanged();
        // Returning false leaves long presses unconsumed, so they do nothing further here.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
                return false;
            }
        });

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                Rtl_node node = list.get(pos);
                // In model 2 a video is streamed from the device to the GL surface instead of
                // being checked locally, and the size is cast to int for the native call.
                if((MyApp.nModel == 2)&&(MyApp.nBrowType == MyApp.Brow_Video))
                {
                    wifination.F_AdjBackGround(Rtl_Grid_Activity.this,R.drawable.black_ground);
                    F_DispOnLinePlay();
                    wifination.na4225StartPlay("", node.sFileName, (int)node.nSize);
                    return;
                }


                // The Rtl_node constructor set bExist only when a file with the same name and the
                // exact size exists under MyApp.sSDPath.
                if (node.bExist)
                {
                    nGetDataType = TYPE_INVALID;
                    if(MyApp.nBrowType == MyApp.Brow_Photo)
                    {
                        F_DispImage();
                        Bitmap bitmap = LoadBitmap(MyApp.sSDPath +"/"+node.sFileName);
                        photo_imageView.setImageBitmap(bitmap);
                    }
                    if((MyApp.nBrowType == MyApp.Brow_Video)||(MyApp.nBrowType == MyApp.Brow_Video_PIR))
                    {
                        F_DispVideo();
                        Brow_videoView.setVideoPath( MyApp.sSDPath +"/"+node.sFileName);
                        Brow_videoView.start();

                        Brow_videoView.requestFocus();
                    }
                }
                else
                {
                    nGetDataType = TYPE_INVALID;
                    // The node travels through a static field; onResume shows it when
                    // MyApp.bNeedDispSelected is set on return.
                    MyApp.rtl_node = node;
                    Intent intent = new Intent(Rtl_Grid_Activity.this,Rtl_DownActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Starts in list mode; the list itself is requested on the first onResume.
        F_DispList();

    }

    /**
     * Online-play mode: only the GL surface stays visible, local playback stops and the controller
     * polling loop ends.
     */
    private void F_DispOnLinePlay()
    {
        TopView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        Brow_videoView.stopPlayback();
        ViedoLayout.setVisibility(View.INVISIBLE);
        photo_imageView.setVisibility(View.INVISIBLE);
        surfaceView_gl.setVisibility(View.VISIBLE);
        F_SetartCheckMc(false);
        MyApp.checkDeviceHasNavigationBar(this);
    }

    private void F_DispImage()
    {
        TopView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        Brow_videoView.stopPlayback();
        ViedoLayout.setVisibility(View.INVISIBLE);
        photo_imageView.setVisibility(View.VISIBLE);
        surfaceView_gl.setVisibility(View.INVISIBLE);
        F_SetartCheckMc(false);
        MyApp.checkDeviceHasNavigationBar(this);
    }

    /**
     * Unlike the other modes, it leaves the GL surface and the current playback alone. It hides
     * the media controller and starts the polling loop that re-hides the navigation bar when the
     * controller closes.
     */
    private void F_DispVideo()
    {
        TopView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        photo_imageView.setVisibility(View.VISIBLE);
        ViedoLayout.setVisibility(View.VISIBLE);
        mc.hide();
        F_SetartCheckMc(true);

    }

    /**
     * List mode, whose visible list view onBackPressed uses to decide whether back leaves the
     * activity; it also stops video and ends polling.
     */
    private void F_DispList()
    {
        TopView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        photo_imageView.setVisibility(View.INVISIBLE);
        ViedoLayout.setVisibility(View.INVISIBLE);
        surfaceView_gl.setVisibility(View.INVISIBLE);
        Brow_videoView.stopPlayback();
        F_SetartCheckMc(false);
        MyApp.checkDeviceHasNavigationBar(this);
    }

    @Override
    public void onBackPressed()
    {
        // With a viewer showing, back only returns to the list; in model 2 it also drops the TCP
        // link used for online play.
        if(listView.getVisibility() != View.VISIBLE)
        {
            if(MyApp.nModel == 2)
            {
                wifination.naDisConnectedTCP();
            }
            F_DispList();
            return;
        }
        // Marks exit so that GP4225_RevFile ignores entries still arriving.
        bExit = true;
        super.onBackPressed();

    }


    /**
     * Decodes a picture for full-screen display, reading only its bounds first to choose a sample
     * size.
     */
    private Bitmap LoadBitmap(String sPath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(sPath, options);

        options.inJustDecodeBounds = false; // 解碼位圖

        float t = 0;

        // The sample factor is the height divided by 1280, truncated and at least 1: a height of
        // 3000 pixels gives 2.34, so 2, and any height under 2560 gives 1.
        t = (options.outHeight) / 1280.0f;
        int be = (int) t;
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be; // 例如原始資料為1280*720若inSampleSize為2,則解碼出來資料為640*360.

        Bitmap  bitmap =  BitmapFactory.decodeFile(sPath, options);
        return    bitmap;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_back) {
            onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so list events are not delivered while another
        // activity, such as Rtl_DownActivity, is in front.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.checkDeviceHasNavigationBar(this);

        EventBus.getDefault().register(this);

        Rtl_Adapter.notifyDataSetChanged();

        // Handoff from the download screen: the node is taken and both shared fields are cleared,
        // so it is shown only once.
        if(true == MyApp.bNeedDispSelected)
        {
            Rtl_node node = MyApp.rtl_node;
            MyApp.rtl_node = null;
            MyApp.bNeedDispSelected = false;
            if(MyApp.nBrowType == MyApp.Brow_Photo)
            {
                F_DispImage();
                Bitmap bitmap = LoadBitmap(MyApp.sSDPath +"/"+node.sFileName);
                photo_imageView.setImageBitmap(bitmap);
            }
            if((MyApp.nBrowType == MyApp.Brow_Video)||(MyApp.nBrowType == MyApp.Brow_Video_PIR))
            {
                F_DispVideo();
                Brow_videoView.setVideoPath( MyApp.sSDPath +"/"+node.sFileName);
                Brow_videoView.start();
                Brow_videoView.requestFocus();
            }

            return;
        }
        if(bFirst)
        {
            bFirst = false;
            F_StartGetList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 10 ms polling loop, which would otherwise keep reposting itself on
        // checkHander.
        F_SetartCheckMc(false);
    }

    /**
     * Starts a fresh list: model 1 cancels any RTL transfer, waits 50 ms and requests page 0,
     * while model 2 uses the GP4225 batch listing. Other nModel values request nothing.
     */
    private void F_StartGetList() {
        nPage = 0;
        list.clear();
        if(MyApp.nModel == 1)
        {
            nGetDataType = TYPE_GetList;
            wifination.naCancelRTL();
            MyApp.Sleep(50);
            wifination.naGetRtl_List( nGetImage,nPage);
        }
        if(MyApp.nModel == 2)
        {
            F_GetSDFlies();
        }
    }

    private void F_GetSDFlies()
    {
        // Only Brow_Video uses file type 1; photos and PIR videos both take the else branch and
        // request type 3, and both branches start with entries 1 to 50.
        if(MyApp.nBrowType == MyApp.Brow_Video)
        {
            nCountFile = wifination.gp4225_Device.VideosCount;
            nReadStart = 1;
            nReadFiles = 0;
            nReadFiles_A = 0;
            wifination.na4225_GetFileList( 1,1,50);
        }
        else
        {
            nCountFile = wifination.gp4225_Device.PhotoCount;
            nReadStart = 1;
            nReadFiles = 0;
            nReadFiles_A = 0;
            wifination.na4225_GetFileList( 3,1,50);
        }
    }

    /**
     * Called once per file entry. nReadFiles counts all entries and nReadFiles_A counts the
     * current batch. After 50 entries it asks for 51 to 100, of the same type as the first batch.
     * A batch shorter than 50, or reaching nCountFile, ends the requests.
     */
    @Subscriber(tag = "GP4225_RevFile")
    private void GP4225_RevFile(GP4225_Device.MyFile  file)
    {
        if(bExit) return;
        nReadFiles++;
        nReadFiles_A++;
        // request the next batch of 50 entries once the current one is complete
        if(nReadFiles_A >= 50)
        {
            nReadFiles_A = 0;
            // Example with nCountFile 120: entries 51 to 100 and then 101 to 150 are requested,
            // and the 20 remaining entries never fill a batch. With 100, no request follows the
            // second batch.
            if(nReadFiles < nCountFile)
            {
                if(MyApp.nBrowType == MyApp.Brow_Video)
                    wifination.na4225_GetFileList( 1, nReadFiles+1, nReadFiles+50);
                else
                    wifination.na4225_GetFileList( 3, nReadFiles+1, nReadFiles+50);

            }
        }
        Log.e("TAG", "get file = " + file.sFileName+"   len = "+file.nLength );
        // The constructor checks for a local copy of the file.
        Rtl_node node =   new Rtl_node(file.sFileName,file.nLength);
        list.add(node);
        Rtl_Adapter.notifyDataSetChanged();
    }


    /**
     * An RTL reply is text of ';'-separated entries, each "name:size". It is parsed only while
     * nGetDataType is TYPE_GetList, and entries of 8 characters or fewer are skipped.
     */
    @Subscriber(tag = "onReadRtlData")
    private void onReadRtlData(final byte[] data)
    {
        if (nGetDataType == TYPE_GetList )
        {
            try
            {
                String SS = new String(data);
                String[] ss = SS.split(";");
                boolean bgetadd;
                int nCount = 0;
                for (String s : ss)
                {

                    // nCount also includes size-0 entries, which count toward paging but are not
                    // listed: "IMG1.JPG:0" has 10 characters, so it is counted, but nn1 is 0 and
                    // no node is added.
                    if (s.length() > 8)
                    {
                        nCount++;
                        int nn1 = 0;
                        bgetadd = true;
                        String[] dd = s.split(":");
                        if(dd != null)
                        {
                            if(dd.length == 2)
                            {
                                // A size that is not a number throws here, and the empty catch
                                // below drops the rest of this reply, including any next-page
                                // request.
                                nn1 = Integer.parseInt(dd[1]) ;
                                if(nn1 == 0) bgetadd = false;
                            }

                        }
                        if(bgetadd)
                        {
                            // The Rtl_node string constructor splits the same "name:size" text
                            // again and checks for a local copy.
                            Rtl_node node = new Rtl_node(s);
                            list.add(node);
                        }
                    }
                }


                // When the first field is "ack", in any case, nothing further happens: there is no
                // redraw and no next page.
                if (ss.length >= 2) {
                    SS = ss[0];
                    if (!SS.equalsIgnoreCase("ack"))
                    {
                        // a full page of 32 entries means more may follow
                        if (nCount >= 32)
                        {
                            nPage++;
                            wifination.naGetRtl_List( nGetImage,nPage);
                            Rtl_Adapter.notifyDataSetChanged();
                        }


                        else
                        {
                            Rtl_Adapter.notifyDataSetChanged();
                            Log.e(TAG, "Get List count = " + list.size());
                        }
                    }
                }
                else
                {
                    // With fewer than two fields at most one entry is counted, so this path logs
                    // the count and does not redraw the list.
                    if(nCount >= 32)
                    {
                        nPage++;
                        wifination.naGetRtl_List( nGetImage,nPage);
                    }
                    else {
                        Log.e(TAG, "Get List count = " + list.size());
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * Returns the text after the last '/', with the extension kept, and only when the path has
     * both a '/' and a '.': "/sd/V001.AVI" gives "V001.AVI", "/sd/V001" gives null.
     */
    private String getFileName(String pathandname){

        int start=pathandname.lastIndexOf("/");
        int end=pathandname.lastIndexOf(".");
        if(start!=-1 && end!=-1){
            return pathandname.substring(start+1);
        }else{
            return null;
        }

    }


    /**
     * Marks the file and its cached thumbnail, named as in Rtl_node's thumbnail cache, for
     * deletion when the VM exits, and always returns true.
     */
    private boolean F_DeleteFile(String sPath,long nSize)
    {
        String  name = getFileName(sPath);
        String path = MyApp.getInstance().getCacheDir() + "/" + name + "_" + nSize + ".v_thb.png";
        File file = new File(sPath);
        File fthb = new File(path);
        file.deleteOnExit();
        fthb.deleteOnExit();
        return true;
    }

    private void F_hideBar()
    {
        MyApp.checkDeviceHasNavigationBar(this);
    }

    /**
     * One handler drives the polling loop; F_SetartCheckMc clears all its callbacks first, so
     * repeated starts never run two loops.
     */
    private Handler checkHander = new Handler();

    private void F_SetartCheckMc(boolean bStart) {
        checkHander.removeCallbacksAndMessages(null);
        if (bStart) {
            checkHander.post(checkRunnable);
        }
    }

    /**
     * Remembers that the controller was showing, so the navigation bar is re-hidden once, on the
     * tick when the controller disappears.
     */
    private   boolean  bMcShow = false;

    private int nnn = 0;


    Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mc) {
                if (!mc.isShowing()) {
                    if (bMcShow == true) {
                        bMcShow = false;
                        F_hideBar();
                    }
                } else {
                    bMcShow = true;
                }
            }
            // Reposts itself every 10 ms until F_SetartCheckMc(false) clears the handler.
            checkHander.postDelayed(this, 10);
        }
    };

    /**
     * Wraps the base context with Chinese when MyApp.nLanguage is 1 and with English otherwise,
     * before onCreate loads any resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String s = "en";
        if(MyApp.nLanguage == 1) s = "zh";
        super.attachBaseContext(MyContextWrapper.wrap(newBase, s));
    }


}
