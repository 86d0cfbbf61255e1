/*
 * Launch screen that finds the camera from the phone's Wi‑Fi address, connects to it through the
 * shared CamWrapper and then opens the live view or the settings screen. The connect and menu
 * buttons read the IP prefix to set MyApp.nModel. Depending on the model, they either open the
 * next activity directly or start ConnectGPWifiDeviceRunnable, which polls the wrapper's status
 * and hands the result to goPlay on the UI thread. ParseXMLRunnable requests every setting listed
 * in Menu.xml. The replies reach m_FromWrapperHandler, and ParseGPCamStatus writes them into the
 * shared static m_xmlGategory list. The setUPclik gate and StaterActivity are state shared between
 * the click handlers, onResume and goPlay.
 */
package tortenia.com.GPCamDemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joyhonest.wifination.wifination;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPINIReader;
import tortenia.com.GPCamLib.GPXMLParse;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

public class MainActivity extends AppCompatActivity
{
	/**
	 * False until a delayed runnable sets it, 2000 ms after onCreate and 500 ms after each
	 * onResume; connect and menu clicks before then only show a "One moment please..." toast.
	 */
	private boolean setUPclik = false;
	/**
	 * Holds "JH_Activity" or "SetUpActivity", set by the button that started the connection;
	 * goPlay reads it to pick the next screen, and onResume resets it to empty.
	 */
	private String StaterActivity="";
	/**
	 * Time of the last Back press, kept by onKeyUp for the double-press exit.
	 */
	private long firstTime = 0;
	/**
	 * Static and non-null while a connection thread runs; the click handlers start a thread only
	 * when it is null, and the runnable clears it when it ends.
	 */
	private static Thread m_connectGPWifiDeviceThread;
	private static Thread ParseXMLThread;
	private static String TAG = "MainActivity";
	private CamWrapper m_CamWrapper;
	private GPINIReader m_GPINIReader;

	private Handler m_handler;
	/**
	 * Static category list from Menu.xml, filled in onCreate, refilled by ParseXMLRunnable if
	 * empty, and updated in place by ParseGPCamStatus when menu replies arrive.
	 */
	private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
	private static int _CurrentMode;
	private Context mContext;

	/**
	 * Download folder, handed to the camera library once the connection reaches status 2.
	 */
	private String strSaveDirectory;

	GPXMLParse m_GPXMLParse;

	private Button imgbtn_pri;
	private Button imgbtn_connect,imgbtn_menu,imgbtn_help;
	private ProgressDialog m_Dialog,m_Dialog1;
	private TextView tv_version;
	/**
	 * Sets up the window, storage paths and button listeners, opens the click gate after 2 s,
	 * starts the settings request thread, and registers m_FromWrapperHandler with the wrapper
	 * under view id 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();  //获取已有的intent对象
		boolean exit1 = intent.getBooleanExtra("EXIT",false);
		// finish() only schedules the close, so the setup below still runs during this call.
		if (exit1)
			finish();
		setContentView(R.layout.activity_main);
		MyApp.TitleView = getString(R.string.Please_Wait);
		CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
		MyApp.checkDeviceHasNavigationBar(this);
		imgbtn_pri = (Button)findViewById(R.id.imgbtn_pri);
		wifination.naSetMenuFilelanguage(MyApp.nLanguage);//设置多语言
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);

		mContext = this;
		m_GPXMLParse = new GPXMLParse();


		// When MyApp.isAndroidQ() holds, files go under GoPlusCam in the app's own external files
		// directory, created with its parents if missing; otherwise under GoPlusCam at the root of
		// shared external storage.
		if(MyApp.isAndroidQ())
		{
			File destDir = new File(getApplication().getExternalFilesDir("Menu_A").getAbsolutePath()+"/GoPlusCam");
			if (!destDir.exists())
				destDir.mkdirs();
			strSaveDirectory = destDir.getAbsolutePath();
		}
		else
		{
			strSaveDirectory = Environment.getExternalStorageDirectory().getPath() + "/GoPlusCam";
		}

		// Parsed here on the UI thread; ParseXMLRunnable parses again only when this result is
		// null or empty.
		m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(MyApp.getMenuDir() + "/Menu.xml");
		File file = new File(strSaveDirectory);

		// mkdir creates only the last folder; on the Q branch it already exists through mkdirs.
		file.mkdir();
		//以下只是动画
		waitView=(WaitView)findViewById(R.id.WaitView);
		waitView.setVisibility(View.INVISIBLE);

		if(m_CamWrapper == null)
		{
			m_CamWrapper = new CamWrapper();
		}
		if(m_GPINIReader == null)
		{
			m_GPINIReader = new GPINIReader();
		}
		imgbtn_pri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,PrivacyPolicyActivity.class));

			}
		});
		Button btn_ok = (Button)findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = MainActivity.this.findViewById(R.id.AlertView);
				view.setVisibility(View.GONE);
				startActivity(new Intent(MainActivity.this,PrivacyPolicyActivity.class));
			}
		});



		// 连接wifi摄像机
		final String stra =  getString(R.string.Please_concet_the_WIFI);

		imgbtn_connect = (Button)findViewById(R.id.imgbtn_connect);
		imgbtn_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SharedPreferences	sharedPreferences = mContext.getApplicationContext().getSharedPreferences("Setttabc",	Context.MODE_PRIVATE);
				boolean	bFirstRun = sharedPreferences.getBoolean("bFirsetRun",	true);
				SharedPreferences.Editor	editor = sharedPreferences.edit();
				editor.putBoolean("bFirsetRun", false);
				editor.apply();
				MyApp.forceSendRequestByWifiData(true);
				try {
					Thread.sleep(250);
				}catch(Exception e){
					e.printStackTrace();
				}
				String ip= NetWorkUtils.getLocalIpAddress(getApplication());
				MyApp.nModel = 0;
				if (ip.startsWith("192.168.32.")) {
					MyApp.nModel = 1;
				}
				if (ip.startsWith("192.168.33.")) {
					MyApp.nModel = 2;
				}
				if (ip.startsWith("192.168.25.")|| ip.startsWith("192.168.32.") || ip.startsWith("192.168.33.")){
					if (ip.startsWith("192.168.32.")) {
						MyApp.nModel = 1;
					}
					if (ip.startsWith("192.168.33.")) {
						MyApp.nModel = 2;
					}
					waitView.setVisibility(View.VISIBLE);
					StaterActivity = "JH_Activity";
					if(setUPclik){

						// Models 1 and 2 skip the connection thread; goPlay(true) then opens
						// Rtl_Activity because StaterActivity is "JH_Activity".
						if(MyApp.nModel==2||MyApp.nModel==1){

							goPlay(true);
						}else{


							// For model 0 a thread starts only if none is running, so repeated
							// taps while it connects are ignored; m_Dialog is built once and then
							// reused.
							if(m_connectGPWifiDeviceThread == null)
							{
								if(m_Dialog == null)
								{
									m_Dialog = new ProgressDialog(mContext, R.style.AlertDialogsss);
									CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
									m_Dialog.setCanceledOnTouchOutside(false);
									String str= "Start...";
									m_Dialog.setMessage(str);
								}

								m_connectGPWifiDeviceThread = new Thread( new ConnectGPWifiDeviceRunnable());
								m_connectGPWifiDeviceThread.start();
							}
						}

					}
					else {

						waitView.setVisibility(View.INVISIBLE);
						Toast.makeText(MainActivity.this,"One moment please...",Toast.LENGTH_SHORT).show();
					}
				}else{

					Toast toast = Toast.makeText(MainActivity.this,stra,Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setUPclik =true;
			}
		}, 2000);

		imgbtn_menu = (Button)findViewById(R.id.imgbtn_menu);
		imgbtn_menu.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				SharedPreferences	sharedPreferences = mContext.getApplicationContext().getSharedPreferences("Setttabc",	Context.MODE_PRIVATE);
				boolean	bFirstRun = sharedPreferences.getBoolean("bFirsetRun",	true);
				SharedPreferences.Editor	editor = sharedPreferences.edit();
				editor.putBoolean("bFirsetRun", false);
				editor.apply();
				String ip= NetWorkUtils.getLocalIpAddress(getApplication());
				MyApp.nModel = 0;
				if (ip.startsWith("192.168.32.")) {
					MyApp.nModel = 1;
				}
				if (ip.startsWith("192.168.33.")) {
					MyApp.nModel = 2;
				}

				// 192.168.32.x opens SetUp2Activity directly. 192.168.25.x runs the connection
				// thread, after which goPlay opens SetUpActivity. Any other prefix, including
				// 192.168.33.x, only shows the connect-WiFi toast.
				if (ip.startsWith("192.168.32.")){
					Intent intent1 = new Intent(MainActivity.this, SetUp2Activity.class);
					startActivity(intent1);
				} else if (ip.startsWith("192.168.25.")|| ip.startsWith("192.168.32.") ) {
					waitView.setVisibility(View.VISIBLE);
					StaterActivity = "SetUpActivity";
					if(setUPclik){
						if(m_connectGPWifiDeviceThread == null) {
							if (m_Dialog1 == null) {
								m_Dialog1 = new ProgressDialog(mContext, R.style.AlertDialogsss);
								CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
								m_Dialog1.setCanceledOnTouchOutside(false);
								String str= getString(R.string.Loading);

								m_Dialog1.setMessage(str);

							}
							wifination.naSetMenuFilelanguage(MyApp.nLanguage);//设置多语言
							m_connectGPWifiDeviceThread = new Thread(new ConnectGPWifiDeviceRunnable());
							m_connectGPWifiDeviceThread.start();
						}
					}
					else {
						Toast.makeText(MainActivity.this,"One moment please...",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MainActivity.this,stra,Toast.LENGTH_SHORT).show();
				}
			}
		});

		imgbtn_help = (Button)findViewById(R.id.imgbtn_help);
		imgbtn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		m_handler = new Handler();
		String strXMLFilePath = MyApp.getMenuDir() + "/Menu.xml";
		// The static is set back to null right after start, so each onCreate starts a new request
		// thread.
		if(ParseXMLThread == null)
		{
			ParseXMLThread = new Thread( new ParseXMLRunnable(strXMLFilePath));
			ParseXMLThread.start();
			ParseXMLThread = null;
		}
		//设置接收回调
		CamWrapper.getComWrapperInstance().SetViewHandler(m_FromWrapperHandler, 0);
	}

	/**
	 * Deletes depth-first, children before the directory itself, and returns false at the first
	 * child that cannot be removed, leaving the rest in place; a plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public void clearApplicationData() {
	}

	/**
	 * Runs off the UI thread. It derives the camera address from the phone's IPv4 address,
	 * connects on port 8081 and polls the status every 500 ms until it connects or its retries run
	 * out, then reports the result to goPlay.
	 */
	class ConnectGPWifiDeviceRunnable implements Runnable
	{
		private boolean bCheckWifiStatus = false;
		private int i32Status;
		private int i32RetryCheckWifiStatusCount = 100;
		private int i32CheckWifiStatusDelayTime = 200;
		private boolean bCheckConnectStatus = false;
		/**
		 * Retry budget shared by statuses 3 and 10, decremented before the test, so the tenth such
		 * status, about 5 s of polling, disconnects; statuses 0 and 1 do not use it.
		 */
		private int i32RetryCount = 10;

		@Override
		public void run()
		{
			if( true == bCheckConnectStatus )
			{
				try
				{
					Thread.sleep( 1000 );
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(null != wifiMgr.getConnectionInfo() )
			{
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

				int ip_address = wifiInfo.getIpAddress();
				// An address of 0 means no IPv4 address, so polling is skipped and goPlay receives
				// false.
				if( ip_address == 0 )
				{
					bCheckWifiStatus = false;
				}
				else
				{
					byte[] ip_byte = null;
					if( ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) )
					{
						ip_byte = BigInteger.valueOf( Integer.reverseBytes(ip_address) ).toByteArray();
					}
					else
					{
						ip_byte = BigInteger.valueOf( ip_address ).toByteArray();
					}
					int first_byte = ip_byte[0] & 0xFF;
					int second_byte = ip_byte[1] & 0xFF;
					int third_byte = ip_byte[2] & 0xFF;
					// the device is the .1 host of the current subnet
					CamWrapper.COMMAND_URL=String.valueOf(first_byte)+"."+String.valueOf(second_byte)+"."+String.valueOf(third_byte)+"."+"1";

					bCheckWifiStatus = true;
				}
			}

			if(bCheckWifiStatus == true )
			{
				// Only statuses 0 and 3 trigger a new connect; any other status goes straight to
				// polling.
				if( ( (i32Status= CamWrapper.getComWrapperInstance().GPCamGetStatus()) == 0 )
						|| ( i32Status == 3 ) )
				{
					CamWrapper.getComWrapperInstance().GPCamConnectToDevice(CamWrapper.COMMAND_URL, 8081);
				}
				while(bCheckWifiStatus )
				{
					try
					{
						Thread.sleep( 500 );
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					i32Status = CamWrapper.getComWrapperInstance().GPCamGetStatus();

					// Statuses 0 and 1 keep polling with no limit. Status 2 ends the loop as
					// connected, sets the download path and requests Menu.xml. Statuses 3 and 10
					// use up i32RetryCount and disconnect when it reaches zero. Any other value
					// simply loops again.
					switch(i32Status)
					{
						case 0:
						{
							bCheckConnectStatus = false;
							bCheckWifiStatus = true;
							break;
						}
						case 1:
						{
							bCheckConnectStatus = false;
							bCheckWifiStatus = true;
							break;
						}
						case 2:
						{
							bCheckConnectStatus = true;
							MyApp.bStart = true;
							bCheckWifiStatus = false;
							CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
							CamWrapper.getComWrapperInstance().GPCamGetStatus();
							CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
							break;
						}
						case 3:
						{
							if( --i32RetryCount == 0 )
							{
								bCheckConnectStatus = false;
								bCheckWifiStatus = false;
								CamWrapper.getComWrapperInstance().GPCamDisconnect();
							}
							break;
						}
						case 10:
						{
							if( --i32RetryCount == 0 )
							{
								bCheckConnectStatus = false;
								bCheckWifiStatus = false;
								CamWrapper.getComWrapperInstance().GPCamDisconnect();
							}
							break;
						}
					}
				}
			}

			// True only if status 2 was seen; a missing address or exhausted retries give false.
			goPlay( bCheckConnectStatus );

			// Clearing the static lets the next click start a new connection thread.
			m_connectGPWifiDeviceThread = null;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Recomputes the model from the IP each time the screen returns and hides help and menu for
	 * models 1 and 2. It also clears StaterActivity and closes the click gate, reopening it 500 ms
	 * later.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("Setttabc", Context.MODE_PRIVATE);
		boolean bFirstRun = sharedPreferences.getBoolean("bFirsetRun", true);
		String ip = NetWorkUtils.getLocalIpAddress(getApplication());
		MyApp.nModel = 0;
		if (ip.startsWith("192.168.32.")) {
			MyApp.nModel = 1;
		}
		if (ip.startsWith("192.168.33.")) {
			MyApp.nModel = 2;
		}

		if(MyApp.nModel==1||MyApp.nModel==2){
			imgbtn_help.setVisibility(View.INVISIBLE);
			imgbtn_menu.setVisibility(View.INVISIBLE);
		}else{
			imgbtn_help.setVisibility(View.VISIBLE);
			imgbtn_menu.setVisibility(View.VISIBLE);
		}
		StaterActivity = "";
		setUPclik =false;
		MyApp.checkDeviceHasNavigationBar(this);//检测是否有虚拟按键

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setUPclik =true;
			}
		},500);

	}
	/**
	 * Waits on a Worker thread for at most timeout ms, where 0 means join waits without limit. It
	 * returns the exit code or throws TimeoutException if the process has not finished. On
	 * interrupt it restores the flag and rethrows, and the finally block destroys the process in
	 * every case.
	 */
	public static int executeCommandLine(String command, long timeout) throws IOException, InterruptedException, TimeoutException {
		final Process process = Runtime.getRuntime().exec(command);
		final Worker worker = new Worker(process);
		worker.start();
		try {
			worker.join(timeout);
			if (worker.exit == null)
				throw new TimeoutException();
			return worker.exit;
		} catch(InterruptedException ex) {
			worker.interrupt();
			Thread.currentThread().interrupt();
			throw ex;
		} finally {
			process.destroy();
		}
	}

	/**
	 * exit stays null until waitFor returns, which is how the caller tells a finished process from
	 * a timeout; an interrupt leaves it null.
	 */
	private static class Worker extends Thread {
		private Integer exit;
		private final Process process;

		private Worker(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			try {
				exit = process.waitFor();
			} catch (InterruptedException ignore) {

			}
		}
	}


	private WaitView waitView;

	/**
	 * Posts to the UI thread, hides the wait view and picks the next screen from StaterActivity
	 * and the result. On success, JH_Activity mode opens Rtl_Activity for models 1 and 2, or sends
	 * mode 0 and opens JH_Activity with the stream URL for model 0; SetUpActivity mode sends mode
	 * 3, opens SetUpActivity with the URL and finishes. On failure, bStart is set to false, and
	 * then JH_Activity opens without a URL or SetUpActivity shows a toast. An empty StaterActivity
	 * opens nothing.
	 */
	private void goPlay(final boolean bCheckConnectStatus )
	{
		runOnUiThread( new Runnable(){
			@Override
			public void run() {
				waitView.setVisibility(View.INVISIBLE);
				if(bCheckConnectStatus == true )
				{
					if(StaterActivity.equals("JH_Activity")){
						if(MyApp.nModel==1||MyApp.nModel==2){
							Intent intent = new Intent(MainActivity.this, Rtl_Activity.class);
							startActivity(intent);
							MyApp.bStart = true;
						}else{
							CamWrapper.getComWrapperInstance().GPCamSendSetMode(0);
							Intent intent = new Intent(MainActivity.this, JH_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", "http://192.168.25.1:8080/?action=stream");
							intent.putExtras(bundle);
							startActivity(intent);
							MyApp.bStart = true;
						}

					}else if(StaterActivity.equals("SetUpActivity")){
						CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);

						Intent intent = new Intent(MainActivity.this, SetUpActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", "http://192.168.25.1:8080/?action=stream");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else {
					MyApp.bStart = false;
					String text =  mContext.getString(R.string.Please_concet_the_WIFI);
					if(StaterActivity.equals("JH_Activity")){
						startActivity(new Intent(MainActivity.this,JH_Activity.class ));
					}else if(StaterActivity.equals("SetUpActivity")){
						Toast.makeText(mContext,text,Toast.LENGTH_SHORT).show();
					}

				}
			}
		} );
		// Runs on the calling thread, not inside the posted runnable, so the time packet is sent
		// whatever the connection result.
		SyschroniztionTime();

	}

	/**
	 * Builds a 7-byte time packet and sends it as parameter 0x20A: a fixed day of week 6, the
	 * year minus 2000, the month 1-12 (Calendar.MONTH counts from 0), the day, the hour 0-23, the
	 * minute and the second.
	 */
	public void SyschroniztionTime() {
		byte[] data = new byte[7];
		Calendar cal = Calendar.getInstance();
		byte dayOfWeek = 6;
		data[0] = dayOfWeek;
		data[1] = (byte)(cal.get(Calendar.YEAR) - 2000);
		data[2] = (byte)(cal.get(Calendar.MONTH) + 1);
		data[3] = (byte)cal.get(Calendar.DAY_OF_MONTH);
		data[4] = (byte)cal.get(Calendar.HOUR_OF_DAY);
		data[5] = (byte)cal.get(Calendar.MINUTE);
		data[6] = (byte)cal.get(Calendar.SECOND);
		CamWrapper.getComWrapperInstance().GPCamSendSetParameter(0x20A, 7, data);
	}


	/**
	 * Sends a get-parameter request for every setting in the parsed XML and posts a UI-thread task
	 * after 2 s; the values come back through ParseGPCamStatus.
	 */
	class ParseXMLRunnable implements Runnable
	{
		private String m_strXMLFilePath;

		ParseXMLRunnable( String strXMLFilePath )
		{
			this.m_strXMLFilePath = strXMLFilePath;
		}

		@Override
		public void run()
		{
			if(m_xmlGategory == null || m_xmlGategory.size()==0 )
			{
				m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(m_strXMLFilePath);
			}

			for( int i=0 ; i<m_xmlGategory.size() ; i++ )
			{
				for( int j=0 ; j<m_xmlGategory.get(i).aryListGPXMLSettings.size() ; j++ )
				{
					// Skips the first two characters and parses the rest as hex, so an ID like
					// "0x0203" becomes 515; the long-to-int cast turns "0xFFFFFFFF" into -1.
					int i32SettingID = (int) Long.parseLong( m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.substring(2, m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.length()).toString(), 16 );

					CamWrapper.getComWrapperInstance().GPCamSendGetParameter(i32SettingID);

				}
			}
			try
			{
				Thread.sleep( 2000 );
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// m_handler was created on the main thread in onCreate, so this task runs there.
			m_handler.post(
					new Runnable()
					{
						@Override
						public void run() {
							clearApplicationData();

							if(m_xmlGategory != null && m_xmlGategory.size()>0 )
							{
								int CurrentSize = 0;

							}
						}
					}
			);
		}
	};


	/**
	 * These fields are static, so every caller of showToast shares one Toast and one last message.
	 */
	private static String oldMsg;
	private static Toast toast = null;
	private static long oneTime=0;
	private static long twoTime=0;

	/**
	 * The first call creates and shows the Toast. A new text replaces the message and shows it
	 * again, and the same text is reshown only when twoTime is after oneTime. Because oneTime ends
	 * equal to twoTime, the check compares this call with the previous one.
	 */
	public static void showToast(Context context,String s){
		if (toast == null) {
			toast = Toast.makeText(context,s, Toast.LENGTH_SHORT);
			toast.show();
			oneTime=System.currentTimeMillis();
		} else {
			twoTime=System.currentTimeMillis();
			if (s.equals(oldMsg)) {
				if (twoTime - oneTime > 0) {  //判断两次提示显示的时间间隔
					toast.show();
				}
			} else {
				oldMsg = s;
				toast.setText(s);
				toast.show();
			}
		}
		oneTime=twoTime;
	}

	private void Finish() {

	}

	/**
	 * Two Back releases within 900 ms end the process through System.exit(0). With presses at t
	 * and t+500 the app exits; with t and t+1200 the toast shows again and the timer restarts.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 900) {
				Toast.makeText(this, "Press the exit procedure again", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Decodes a wrapper status bundle: type 2 responses are handled by mode, type 3 by error code,
	 * and missing Data counts as empty so every length check fails.
	 */
	private void ParseGPCamStatus( Bundle bundle )
	{
		bundle.getInt("CmdIndex");
		int _Type = bundle.getInt("CmdType");
		int _Mode = bundle.getInt("CmdMode");
		int _CmdID = bundle.getInt("CmdID");
		int _DataSize = bundle.getInt("DataSize");
		byte[] _Data = bundle.getByteArray("Data");
		if(_Data == null)
		{
			_Data = new byte[0];
		}

		// response
		if(_Type == 2)
		{
			switch (_Mode)
			{
				case 0:
				{
					// A mode-0 reply to command 1 with first byte 0 records mode 0; if bit 0 of
					// the second byte is set, it switches to mode 0 and sends the record command.
					if(_CmdID == 1 && _Data.length >= 2 && (_Data[0] & 0xFF) == 0x00)
					{
						_CurrentMode = 0;
						if( (_Data[1]&0x01) != 0)
						{	
							CamWrapper.getComWrapperInstance().GPCamSendSetMode(0);
							CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
						}
					}

					break;
				}
				case 1:
				{
					Log.e( "TAG", "GPSOCK_MODE_Record ... " );

					break;
				}
				case 3:
				{
					Log.e( "TAG", "GPSOCK_MODE_Playback ... " );

					break;
				}
				case 2:
				{
					Log.e( "TAG", "GPSOCK_MODE_CapturePicture ... " );

					break;
				}
				case 0xFF:
				{
					Log.e( "TAG", "GPSOCK_MODE_Vendor ... " );

					break;
				}
				case 4:
				{
					Log.e( "TAG", "GPSOCK_MODE_Menu ... " );

					int i32SettingID = 0;

					if(_CmdID == 0 && _Data.length >= 4)
					{
						// The setting ID is read as little-endian: bytes 03 02 00 00 give 0x0203 =
						// 515, which is then compared with each parsed XML ID.
						i32SettingID = (_Data[0]&0xFF)+((_Data[1]&0xFF)<<8)+((_Data[2]&0xFF)<<16)+((_Data[3]&0xFF)<<24);

						for( int i=0 ; i<m_xmlGategory.size() ; i++ )
						{
							for( int j=0 ; j<m_xmlGategory.get(i).aryListGPXMLSettings.size() ; j++ )
							{
								if( (int) Long.parseLong( m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.substring(2, m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingID.length()).toString(), 16 ) == i32SettingID )
								{
									// Five bytes means four ID bytes plus one value byte, which is
									// stored as hex text; for example, value 7 becomes "0x07".
									if(_DataSize == 5 && _Data.length >= 5)
									{
										m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingDefaultValue = String.format("0x%02X", (_Data[4]&0xFF));
									}
									else
									{
										// Text length is DataSize minus the ID's decimal digit
										// count minus 1, clamped to the bytes after the ID. For
										// example, DataSize 12 and ID 515 (3 digits) give 8
										// characters when Data holds at least 12 bytes.
										int i32Size = _DataSize - (int)( Math.log10(i32SettingID) + 1 ) - 1;
										i32Size = Math.max(0, Math.min(i32Size, _Data.length - 4));
										char[] chars = new char[i32Size];
										for(int k = 0 ; k < i32Size ; k++)
										{
											chars[k] = (char)(_Data[(k+4)]&0xFF);
										}

										m_xmlGategory.get(i).aryListGPXMLSettings.get(j).strXMLSettingDefaultValue = String.valueOf(chars);
									}

									// This break leaves only the inner loop, so a matching ID in a
									// later category is also updated.
									break;
								}
							}
						}
					}

					break;
				}
			}
		}
		// error code
		else if(_Type == 3 && _Data.length >= 2)
		{
			// The error code is a little-endian 16-bit value: bytes FE FF give 0xFFFE.
			int error_code = (_Data[0]&0xFF) + ((_Data[1]&0xFF)<<8);
			switch (error_code)
			{
				case 0xFFFE:
				{
					Log.e("TAG", "Error_InvalidCommand ... ");
					break;
				}
				case 0xFFFC:
				{
					Log.e("TAG", "Error_ModeError ... ");
					break;
				}
				case 0xFFFB:
				{
					Log.e("TAG", "Error_NoStorage ... ");
					break;
				}
				case 0xFFFA:
				{
					Log.e("TAG", "Error_WriteFail ... ");
					break;
				}
				case 0xFFF9:
				{
					Log.e("TAG", "Error_GetFileListFail ... ");
					break;
				}
				case 0xFFF8:
				{
					Log.e("TAG", "Error_GetThumbnailFail ... ");
					break;
				}
				case 0xFFF7:
				{
					Log.e("TAG", "Error_FullStorage ... ");
					break;
				}
				case 0xFFFF:
				{
					Log.e("TAG", "Error_ServerIsBusy ... ");
					break;
				}
				case 0xFFFD:
				{
					Log.e("TAG", "Error_RequestTimeOut ... ");
					break;
				}
				case 0xFFC1:
				{
					Log.e("TAG", "Error_SocketClosed ... ");
					Finish();
					break;
				}
				case 0xFFC0:
				{
					Log.e("TAG", "Error_LostConnection7 ..."); 
					Finish();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}



	/**
	 * Created during field initialisation on the main thread, so messages run there; only what 0
	 * is handled, and returning false still lets the Handler's own handleMessage run.
	 */
	private Handler m_FromWrapperHandler =  new  Handler( new  Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch(msg.what)
			{
				case 0:
				{
					Bundle bundle = msg.getData();
					ParseGPCamStatus(bundle);
					break;
				}
			}

			return false;
		}

	});





	/**
	 * MyApp.nLanguage 1 wraps the base context with "zh" and any other value with "en"; this
	 * happens before onCreate reads any strings.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// 通过Wrapper设置Context的Configuration
		// 语言类型
		if(MyApp.nLanguage==1){
			super.attachBaseContext(MyContextWrapper.wrap(newBase, "zh"));
		}else{
			super.attachBaseContext(MyContextWrapper.wrap(newBase, "en"));
		}

	}
}
