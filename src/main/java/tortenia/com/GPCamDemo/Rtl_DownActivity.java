/*
 * Downloads the file of the node in MyApp.rtl_node into MyApp.sSDPath, showing a looping animation
 * and a percentage, then leaves the screen when the transfer ends. With nModel 2 the library
 * writes the file itself and reports progress through "DownloadFile" events. Other models receive
 * raw chunks through "onReadRtlData", which are written to a ".tmp" file and renamed to the final
 * name once the byte count reaches the node's size. On completion MyApp.bNeedDispSelected takes
 * the result of the node's adjust call; onDestroy then closes the stream, disconnects, cancels the
 * transfer and unregisters from EventBus.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.jh_dowload_callback;
import com.joyhonest.wifination.wifination;

import java.io.File;
import java.io.FileOutputStream;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Rtl_DownActivity extends AppCompatActivity{
    private ImageView imageView;
    private TextView View_Percent,TitleView;
    AnimationDrawable animaition;
    /**
     * nSize is the expected byte count taken from the node; nDownloaded counts the bytes received
     * on the chunk path.
     */
    private long nSize,nDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // Cleared first, so it becomes true only if a download completes and the node's adjust
        // call returns true.
        MyApp.bNeedDispSelected = false;
        setContentView(R.layout.activity_rtl__down);
        wifination.naCancelRTL();
        imageView = (ImageView)findViewById(R.id.imageView);
        View_Percent = (TextView)findViewById(R.id.View_Percent);
        TitleView = (TextView)findViewById(R.id.TitleView);
        View_Percent.setText("0.00%");
        sFilename = null;
        sDownloadFile = null;
        // With no selected node, sFilename and sDownloadFile stay null and outputStream is not
        // opened.
        if(MyApp.rtl_node != null) {
            sFilename = MyApp.rtl_node.sFileName;
            TitleView.setText(sFilename);
            sDownloadFile = MyApp.sSDPath + "/" + sFilename;
            // Both paths are registered for deletion when the VM exits; the final file is created
            // empty and chunks go to the ".tmp" file, and if opening it fails, outputStream is
            // null.
            File tmpFile = new File(sDownloadFile + ".tmp");
            tmpFile.deleteOnExit();
            File file = new File(sDownloadFile);
            file.deleteOnExit();
            try {
                file.createNewFile();
                outputStream = new FileOutputStream(sDownloadFile + ".tmp");
            } catch (Exception e) {
                outputStream = null;
            }
        }
        findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageView.setBackgroundResource(R.drawable.downloading);
        animaition = (AnimationDrawable) imageView.getBackground();
        animaition.setOneShot(false);
        animaition.start();
        // Registers before starting the transfer so that its events reach the subscribers below.
        EventBus.getDefault().register(this);
        StartDownLoad();
        MyApp.checkDeviceHasNavigationBar(Rtl_DownActivity.this);
    }



    private void StartDownLoad()
    {
        // For nModel 2 the library is given the destination path and the size, cast to int, and
        // reports progress through DownloadFile.
        if(MyApp.nModel == 2)
        {
            nSize = MyApp.rtl_node.nSize;
            wifination.na4225StartDonwLoad("", MyApp.rtl_node.sFileName,(int)nSize, sDownloadFile);
            return;
        }
        // The chunk transfer starts only for a non-null path longer than three characters,
        // cancelling any earlier transfer first.
        if(sDownloadFile !=null && sDownloadFile.length() > 3) {
            nSize = MyApp.rtl_node.nSize;
            nDownloaded = 0;
            wifination.naCancelRTL();
            wifination.naDownLoadRtlFile(sFilename);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        animaition.stop();
        // Close errors are ignored so that the disconnect, cancel and EventBus unregistration
        // still run.
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception e) {
        }
        wifination.naDisConnectedTCP();
        wifination.naCancelRTL();
        MyApp.Sleep(50);
        MyApp.F_DeleteTmpFile();
        EventBus.getDefault().unregister(this);
    }



    @Subscriber(tag="onReadRtlData")
    private void onReadRtlData(byte[] bData)
    {
        // Bytes are counted even when outputStream is null, so progress and completion still
        // advance.
        nDownloaded += bData.length;
        if(outputStream !=null)
        {
            try {
                outputStream.write(bData);
            }
            catch (Exception e)
            {

            }
        }
        // Completion is decided by count alone: once nDownloaded reaches nSize, the stream is
        // flushed and closed, the ".tmp" file is renamed to the final name, the node is adjusted
        // and the screen closes.
        if(nDownloaded >= nSize)
        {
            View_Percent.setText("100.00%");
            try {
                outputStream.flush();
                outputStream.close();
                File file = new File(sDownloadFile);
                file.deleteOnExit();
                File tmpFile = new File(sDownloadFile + ".tmp");
                tmpFile.renameTo(new File(sDownloadFile));
                MyApp.bNeedDispSelected = MyApp.rtl_node.F_AdjNode();
                onBackPressed();
            }
            catch (Exception e)
            {

            }
            // Runs even if a finishing step above threw.
            wifination.naCancelRTL();
        }
        else {
            // Float division gives the percentage; for example 250000 of 1000000 bytes gives 25.0,
            // shown as "25.00%".
            float f = (float) nDownloaded / nSize * 100.0f;
            View_Percent.setText(String.format("%.02f%%",f));
        }
    }

    /**
     * Null when no node was selected or the temp file could not be opened.
     */
    FileOutputStream outputStream;
    String sDownloadFile;
    private String sFilename;


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.checkDeviceHasNavigationBar(Rtl_DownActivity.this);
    }

    @Subscriber(tag="DownloadFile")
    private void  DownloadFile(jh_dowload_callback dowload_file)
    {
        String sFileName = "";
        int    nPercent = -1;
        if(dowload_file.nError != 0)
        {
            sFileName = dowload_file.sFileName;
        }
        else {
            sFileName = dowload_file.sFileName;
            nPercent = dowload_file.nPercentage;
        }
        // nPercentage is in tenths of a percent
        String X = "" + (dowload_file.nPercentage / 10) + "." + (dowload_file.nPercentage %10) + "%";
        View_Percent.setText(X);

        // 1000 means 100.0%: after a 20 ms pause the node is adjusted with F_AdjNode_4225 and the
        // screen closes.
        if(dowload_file.nPercentage >= 1000)
        {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            MyApp.bNeedDispSelected = MyApp.rtl_node.F_AdjNode_4225();
            onBackPressed();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Language value 1 selects a Chinese locale; every other value selects English.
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
