/*
 * Handles a link whose URI host carries &-separated key=value pairs naming a class, an item and a
 * song id. When both AppUtil.isBDDBonded and isAllowedResource return false, it shows an order
 * prompt. Otherwise it requests the song details, and on success an Mp3Downloader fetches into a
 * temporary folder and saves into the target folder while reporting to the progress bar. Cancel
 * and back both go through close, which stops any running downloader before finishing.
 */
package com.alvefen.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alvefen.R;
import com.alvefen.net.biz.BizGetSong;
import com.alvefen.net.model.GetSongModel;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.Mp3Downloader;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.ConnectionError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import utils.FileUtil;

public class PacaDownAct extends Activity implements BizResultReceiver, Mp3Downloader.DownloadProgressListener, View.OnClickListener{
	private ProgressBar progressBar;//下载进度条
	
	private String strClassName;
	private String strItemName;
	private String savePath;
	private String tmpPath;
	private String songID;
	
	private Mp3Downloader downloader;
	
	private void initDownloadView(){
		this.progressBar = (ProgressBar) this.findViewById(R.id.paca_download_act_progress);
		this.findViewById(R.id.paca_download_act_btn_cancel).setOnClickListener(this);
	}
	
	private void onCreateDownloadView(Bundle savedInstanceState){
		this.setContentView(R.layout.paca_download_act);
		this.initDownloadView();
		
		if(null == strClassName || null == strItemName){//扫码加入，直接保存至BDD_MP3_PATH
			savePath = FileUtil.BDD_MP3_PATH + "/";
			tmpPath = FileUtil.FILES_TMP_PATH + "/";
		} else {//教材通过二维码传送包名和音频，保存至class/item目录
			savePath = FileUtil.MP3_PATH + "/" + strClassName + "/" +strItemName +  "/";
			tmpPath = FileUtil.FILES_TMP_PATH + "/" + strClassName + "/" +strItemName +  "/";
			// Class and item come from the link, so a value such as ".." could leave the base
			// folder. With class ".." and item "x", the save path resolves beside MP3_PATH, the
			// check fails and the screen closes before any request.
			if (!isInsideDir(FileUtil.MP3_PATH, savePath)
					|| !isInsideDir(FileUtil.FILES_TMP_PATH, tmpPath)) {
				finish();
				return;
			}
		}
		System.out.println(savePath);
		System.out.println(tmpPath);
		// The download itself starts only from bizSuccess, using the two paths chosen above.
		new BizGetSong(this,0).getSong(songID, "0");
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the compare. The separator on the
	 * prefix stops a sibling such as "/a/mp3x" from matching base "/a/mp3". An IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void onCreatePromptOrderView(Bundle savedInstanceState){
		this.setContentView(R.layout.prompt_order_act);
		//淘宝购买按钮
		Button btn = (Button) this.findViewById(R.id.paca_order_act_btn_ok);
		btn.setOnClickListener(this);
		//取消
		btn = (Button)this.findViewById(R.id.paca_order_act_btn_cancel);
		btn.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();

		//获取uri中的host解析所需要的信息
		String values = uri.getHost();
		
		HashMap<String, String> urlMap = new HashMap<String, String>();
		
		// Example: host "class=c&item=i&id=7" gives {class=c, item=i, id=7}; a bare key like
		// "flag" maps to null, and "k=v=w" keeps only v.
		String[] strArr = values.split("&");
		for (String s : strArr) {
			String[] kv = s.split("=");
			if(kv.length == 1){
				urlMap.put(kv[0], null);
			} else {
				urlMap.put(kv[0], kv[1]);
			}
		}

		if(urlMap.containsKey("class")){
			strClassName = urlMap.get("class");
		} else {
			strClassName = null;
		}
		
		if(urlMap.containsKey("item")){
			strItemName = urlMap.get("item");
		} else {
			strItemName = null;
		}
		
		// songID is null when the link has no id key, and it goes to getSong as it is.
		songID = urlMap.get("id");
		
		// The prompt appears only when both checks fail; either one alone allows the download.
		if(!AppUtil.isBDDBonded() && !AppUtil.isAllowedResource(strClassName, strItemName)){//蓝牙并没有绑定，并且资源也没有被允许
			//提示下载或购买
			this.onCreatePromptOrderView(savedInstanceState);
		} else {
			//下载
			this.onCreateDownloadView(savedInstanceState);
		}

	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		GetSongModel song = (GetSongModel) model;
		
		System.out.println("mp3 path => " + song.getSongpath());
		System.out.println("icon path => " + song.getIconpath());
		System.out.println("xml => " + song.getXml());
		
		// Download starts only after the song details arrive, and not once the screen is closed.
		if (isFinishing()) {
			return;
		}
		downloader = new Mp3Downloader(song, tmpPath, savePath, this);
		downloader.start();
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {

	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {

	}

	@Override
	public void onDownloadPrepare() {
		System.out.println("onDownloadPrepare");
	}

	@Override
	public void onDownloadProgress(int progress) {
		progressBar.setProgress(progress);
	
	}

	@Override
	public void onDownloadCopy() {
		System.out.println("onDownloadCopy");
	}

	@Override
	public void onDownloadError() {
		System.out.println("onDownloadError");
	}

	@Override
	public void onDownloadSuccess() {
		System.out.println("onDownloadSuccess");
		// Fills the bar and closes the screen once the downloader reports the file saved.
		progressBar.setProgress(100);
		finish();
	}

	@Override
	public void onDownloadCancel() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paca_download_act_btn_cancel:
			this.close();
			break;
		case R.id.paca_order_act_btn_cancel:
			this.finish();
			break;
		case R.id.paca_order_act_btn_ok:
			// Closes the prompt and opens the order page in whatever app handles ACTION_VIEW for
			// that link.
			this.finish();
			String url = "http://shop.example/item.htm?show_id=1&pds=fromtop%23h%23shop";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			this.startActivity(i);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through close so a running download is stopped; returning true keeps the
		// default handling from finishing the activity a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void close(){
		// downloader is still null until bizSuccess runs, which then starts nothing.
		if(downloader != null){
			downloader.stopDowload();
		}
		finish();
	}

}
