/*
 * Shows the splash screen while a worker thread unpacks bundled files on a first start and loads
 * four LocalActInfo entries, then asks the server for version and sync data before opening
 * MainMenuAct. slashHandler coordinates the steps. The worker posts MSG_FILE_FINISH, which redraws
 * the logo and starts the version check. Each server or dialog outcome that lets the app go on
 * posts MSG_NET_FINISH. MSG_CHECK_FINISH polls once a second until both flags are set, then holds
 * the jump until five seconds have passed since onCreate.
 */
package com.alvefen.app.view.slash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alvefen.R;
import com.alvefen.app.view.main.MainMenuAct;
import com.alvefen.app.widget.LoadingProgressDialog;
import com.alvefen.app.widget.UpdateDialog;
import com.alvefen.common.ApplicationData;
import com.alvefen.model.ConfigInfo;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.SlashInfo;
import com.alvefen.net.biz.BizCheckVersion;
import com.alvefen.net.model.CheckVersionModel;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.FileSynchronizer;
import com.alvefen.utils.xml.ConfigXmlHandler;
import com.alvefen.utils.xml.SlashXmlHandler;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.ConnectionError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import utils.FileUtil;

@SuppressLint("HandlerLeak")
public class SlashAct extends Activity implements BizResultReceiver,
		UpdateDialog.UpdateDialogCancleCallback {
	/**
	 * FILE and NET report the worker thread and the server check, CHECK is the one-second poll,
	 * and PROGRESS lets the worker show a dialog on the UI thread.
	 */
	private static final int MSG_FILE_FINISH = 0;
	private static final int MSG_NET_FINISH = 1;
	private static final int MSG_CHECK_FINISH = 2;
	private static final int MSG_JUMP_TO_MAIN = 3;

	private static final int MSG_SLASH_PROGRESS = 4;
	private static final long SLASH_LIMIT_TIME = 5 * 1000;//写个5秒钟的限制时间，以便可以展示logo图片

	/**
	 * Both flags are written and read only inside handleMessage, so they stay on the handler's
	 * thread.
	 */
	private boolean isFinishInit = false;
	private boolean isFinishNetWork = false;

	private long startTime;
	private long endTime;

	private ImageView imgLogo;
	private View bg;

	/**
	 * The worker thread fills these in initData, and the handler passes them to MainMenuAct as
	 * extras; any that failed to load stay null.
	 */
	private LocalActInfo class1;
	private LocalActInfo class2;
	private LocalActInfo class3;
	private LocalActInfo class4;

	private LoadingProgressDialog progressDialog;

	/**
	 * The handler is built while the activity is constructed, so it runs on that thread's looper
	 * and receives messages posted from the worker thread.
	 */
	private Handler slashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the splash is closed it neither polls nor opens the main menu.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_FILE_FINISH://初始化工作
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				isFinishInit = true;
				// A first start has only now unpacked the splash colour and logo.
				showLogo();
				netWork();
				break;
			case MSG_NET_FINISH:
				isFinishNetWork = true;
				break;
			case MSG_CHECK_FINISH:
				// Example: if the poll finds both flags set 3200 ms after start, the jump waits
				// another 1800 ms; at 6100 ms it is sent at once.
				if (isFinishInit && isFinishNetWork) {
					endTime = System.currentTimeMillis();
					if ((endTime - startTime) < SLASH_LIMIT_TIME) {
						slashHandler
								.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN,
										(SLASH_LIMIT_TIME - (endTime - startTime)));
					} else {
						slashHandler.sendEmptyMessage(MSG_JUMP_TO_MAIN);
					}

				} else {
					// Polling goes on each second until both flags are set or the activity is
					// finishing.
					checkInitWorkFinish();
				}
				break;
			case MSG_JUMP_TO_MAIN:
				Intent intent = new Intent(SlashAct.this, MainMenuAct.class);
				intent.putExtra("class1", class1);
				intent.putExtra("class2", class2);
				intent.putExtra("class3", class3);
				intent.putExtra("class4", class4);
				SlashAct.this.startActivity(intent);
				// Finishing removes the splash from the back stack, and any later poll message
				// returns early through the isFinishing check.
				SlashAct.this.finish();
				break;
			case MSG_SLASH_PROGRESS:
				// The dialog is created here because the worker thread cannot touch the UI. The
				// same worker posts MSG_FILE_FINISH afterwards, which cancels it.
				progressDialog = new LoadingProgressDialog(SlashAct.this, false);
				progressDialog.setContent("正在初始化...");
				progressDialog.show();
				break;
			default:
				break;
			}
		}

	};

	private void initView() {
		imgLogo = (ImageView) this.findViewById(R.id.slash_act_logo);
		bg = this.findViewById(R.id.slash_act_bg);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Applies unpacked splash data: a background colour from the slash XML and a logo bitmap, each
	 * only when its file exists. A parse error or unreadable colour string is logged, and the
	 * layout's own background is kept.
	 */
	private void showLogo() {
		if (FileUtil.isFileExist(FileUtil.SLASH_XML_PATH)) {
			SlashInfo slashInfo = new SlashInfo();
			SlashXmlHandler handler = new SlashXmlHandler(slashInfo);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new FileInputStream(
						FileUtil.SLASH_XML_PATH)));
				bg.setBackgroundColor(Color.parseColor(slashInfo.getBkcolor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (FileUtil.isFileExist(FileUtil.SLASH_LOGO_PATH)) {
			Bitmap bm = BitmapFactory
					.decodeFile(FileUtil.SLASH_LOGO_PATH);
			imgLogo.setImageBitmap(bm);
		}

	}

	private void initData() {

		// Unpacking runs when the logo is missing or the zip is still on disk. Each step has its
		// own catch, so a failed asset copy still lets the unzip run, and the zip is deleted
		// whatever the unzip result.
		if (!FileUtil.isFileExist(FileUtil.SLASH_LOGO_PATH) ||FileUtil.isFileExist(FileUtil.ZIP_FILE_PAHT) ) {// 如果logo图不在，说明第一次安装，需要解压zip包
				
			slashHandler.sendEmptyMessage(MSG_SLASH_PROGRESS);
			// 解压时提示用户需要等待
			try {
				FileUtil.copyAssets(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				FileUtil.upZipFile(new File(FileUtil.ZIP_FILE_PAHT),
						FileUtil.FILE_ROOT_PATH + "/");
			} catch (Exception e) {
				e.printStackTrace();
			}
			FileUtil.deleteFile(new File(FileUtil.ZIP_FILE_PAHT));
		}
		try {
			
			// If one lookup throws, the later fields are not loaded, stay null, and still reach
			// prepareLocal below.
			class1 = AppUtil.getLocalInfo("class1");
			class2 = AppUtil.getLocalInfo("class2");
			class3 = AppUtil.getLocalInfo("class3");
			class4 = AppUtil.getLocalInfo("class4");
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileUtil.noDirDoMake(FileUtil.BDD_MP3_PATH);

		AppUtil.prepareLocal(class1);
		AppUtil.prepareLocal(class2);
		AppUtil.prepareLocal(class3);
		AppUtil.prepareLocal(class4);

		// This is posted last, so the handler sees the unpacked files and loaded entries when it
		// redraws the logo and starts the version check.
		slashHandler.sendEmptyMessage(MSG_FILE_FINISH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.slash_act);

		startTime = System.currentTimeMillis();
		initView();
		FileUtil.deleteFile(FileUtil.FILES_TMP_PATH + "/");
		// Draws whatever splash data an earlier start left behind; after a first-time unpack
		// MSG_FILE_FINISH draws it again.
		showLogo();
		new Thread() {
			public void run() {
				super.run();
				initData();
			}
		}.start();
		// The poll starts at once and keeps rescheduling until both the worker and the server
		// check report done.
		checkInitWorkFinish();
	}

	private void netWork() {
		// The value stays "0" when no config XML exists; if parsing fails, the value comes from
		// the partly filled ConfigInfo.
		String syncver = "0";
		if (FileUtil.isFileExist(FileUtil.CONFIG_XML_PATH)) {
			ConfigInfo configInfo = new ConfigInfo();
			ConfigXmlHandler handler = new ConfigXmlHandler(configInfo);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new FileInputStream(
						FileUtil.CONFIG_XML_PATH)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			syncver = configInfo.getSyncver();
		}

		// 获取已经匹配的蓝牙信息-拼串
		Set<BluetoothDevice> devices = AppUtil.getBluetoothSet();
		// Joins paired device names into a bracketed list; two devices named A and B give "[A,B]"
		// once the trailing comma is cut.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		Iterator<BluetoothDevice> iter = devices.iterator();
		String btName;
		while (iter.hasNext()) {
			btName = iter.next().getName();
			sb.append(btName).append(",");
		}
		sb.setLength(sb.length() - 1);
		sb.append("]");
		String uname = AppUtil.getDeviceId(this);
		String platf = "android_" + Build.VERSION.RELEASE + "_"
				+ AppUtil.getScreenPixels(this);

		String softver = getString(R.string.softver);
		// The reply comes back through this activity's BizResultReceiver callbacks with bizID 0.
		new BizCheckVersion(this, 0).checkVersion(uname,platf, softver, syncver);
	}

	private void checkInitWorkFinish() {
		slashHandler.sendEmptyMessageDelayed(MSG_CHECK_FINISH, 1000);
	}

	@Override
	public void bizStarted(int bizID) {
		System.out.println("bizStart");
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		System.out.println("bizSuccess");
		CheckVersionModel data = (CheckVersionModel) model;
		//更新userId
		ApplicationData.shareData().setUserId(data.getUserid());
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) data.getVal();
		
		// 更新应用程序
		if (map.containsKey("updatetype") && map.containsKey("updateaddress")) {
			int updateType = Integer.parseInt(String.valueOf(map
					.get("updatetype")));
			String updateAdd = String.valueOf(map.get("updateaddress"));
			if (updateType == 1) {
				new UpdateDialog(this, "更新提示", "请更新您的应用程序", updateAdd, false,this)
						.show();
			} else if(updateType == 0) {
				new UpdateDialog(this, "更新提示", "请更新您的应用程序", updateAdd, true,this)
						.show();
			} else {
				//未获取到更新类型，直接进入应用
				slashHandler.sendEmptyMessage(MSG_NET_FINISH);
			}
		}else {
			//没有包含,直接进入应用
			slashHandler.sendEmptyMessage(MSG_NET_FINISH);
		}

		// 更新插件
		if (map.containsKey("sync") && map.containsKey("syncver")) {
			String sync = String.valueOf(map.get("sync"));
			String syncver = String.valueOf(map.get("syncver"));
			// Sync starts whether or not an update dialog is showing.
			FileSynchronizer synchronizer = new FileSynchronizer(sync, syncver);
			synchronizer.start();
		}

	}

	/**
	 * A failed request still counts as finished, so the splash goes on to the main menu without
	 * server data.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		slashHandler.sendEmptyMessage(MSG_NET_FINISH);
		System.out.println("bizFailed");
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		slashHandler.sendEmptyMessage(MSG_NET_FINISH);
		System.out.println("connectError");
	}

	@Override
	public void onUpdateDialogCancle(boolean forceUpdate) {
		if(forceUpdate){
			finish();
		}else {
			slashHandler.sendEmptyMessage(MSG_NET_FINISH);
		}
			
	}
}
