/*
 * Streams songs from a server in a player screen that is opened by a link whose host carries
 * '&'-separated key=value pairs. onCreate parses the link, decides whether streaming is allowed,
 * builds the views and, when it is allowed, requests the song by id. bizSuccess turns the reply's
 * XML into an Mp3Info and hands it to play, which replaces any MediaPlayer, starts it, loads the
 * song's web page and starts a DelayThread. That thread posts a tick every 100 ms to the handler,
 * which moves the seek bar and syncs the play button with the player. Completion, previous and
 * next all request the song after currentMp3Id, so the cycle repeats; mp is read by both threads,
 * and null means no player.
 */
package com.alvefen.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.model.Mp3Info;
import com.alvefen.net.biz.BizGetNextSong;
import com.alvefen.net.biz.BizGetSong;
import com.alvefen.net.model.GetSongModel;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.xml.Mp3XmlHandler;
import com.alvefen.utils.xml.PlayerXmlHandler;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.ConnectionError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import utils.FileUtil;

public class PacaOnlineAct extends Activity implements SeekBar.OnSeekBarChangeListener,
		BizResultReceiver, View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Request codes passed to the biz calls and switched on in bizSuccess to tell a first song
	 * from a following one.
	 */
	private static final int BIZ_GET_SONG = 0;
	private static final int BIZ_NEXT_SONG = 1;

	private static final String PAUSE = "暂停";
	private static final String PLAY = "播放";

	private Button btnBack;
	private Button btnMute;
	private Button btnPre;
	private Button btnNext;
	private Button btnPlay;
	private Button btnDownload;

	private TextView tvTime;
	private TextView tvDuration;
	private TextView tvTitle;

	private SeekBar seekBar;

	private MediaPlayer mp = null;
	/**
	 * Whether mp is playing: each handler tick resets it from mp, and onClick reads it to choose
	 * between pause and start.
	 */
	private boolean isPlaying = true;
	private boolean isMute = false;
	/**
	 * Set once in onCreate; when false, no song is requested, and every button except back and
	 * mute opens the purchase dialog instead.
	 */
	private boolean isAllowedStreaming = false;

	private Notification notification;
	private NotificationManager notificationManager;

	private String strClassName;
	private String strItemName;

	/**
	 * The raw link host, kept so the download button can rebuild it with the current song's id.
	 */
	private String pacaOnlineHost;

	private ImageView imgLogo;

	/**
	 * Id of the loaded song; playNext asks for the song after it and the download link carries it.
	 * It is null until the first play.
	 */
	private String currentMp3Id;

	private WebView web;

	/**
	 * Volatile so an older polling thread sees that play has replaced it and leaves its loop.
	 */
	private volatile DelayThread delayThread;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mp != null) {

				seekBar.setProgress(mp.getCurrentPosition());

				if (mp.isPlaying()) {
					isPlaying = true;
					btnPlay.setBackgroundResource(R.drawable.selector_pause);
				} else {
					isPlaying = false;
					btnPlay.setBackgroundResource(R.drawable.selector_play);
				}

			}
		}
	};

	/**
	 * Both buttons dismiss the dialog and finish the Activity; confirm first opens the shop page
	 * through ACTION_VIEW.
	 */
	private void askToPlaceOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PacaOnlineAct.this);
		builder.setMessage("该功能需要蓝牙连接示例早教机，是否立即购买？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String url = "http://shop.example/item.htm";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

				PacaOnlineAct.this.finish();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				PacaOnlineAct.this.finish();
			}
		});

		builder.create().show();
	}

	/**
	 * Compares this class with the top Activity of the most recent running task.
	 */
	private boolean checkActForground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		return getClass().getName().equals(taskInfo.get(0).topActivity.getClassName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ol_player_act);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The now-playing notification opens this screen without a link: the player that is
		// already open is beneath it.
		if (uri == null) {
			finish();
			return;
		}
		String host = uri.getHost();
		pacaOnlineHost = host;
		// The host part carries key=value pairs separated by '&'
		HashMap<String, String> urlMap = new HashMap<String, String>();
		// Example: host "class=a&item=b&id=7" maps class to a, item to b and id to 7; a part
		// without '=', such as "x", maps x to null, and a part with two '=' keeps only the text
		// between them.
		String[] parts = host.split("&");
		for (String part : parts) {
			String[] pair = part.split("=");
			if (pair.length == 1) {
				urlMap.put(pair[0], null);
			} else {
				urlMap.put(pair[0], pair[1]);
			}
		}
		if (urlMap.containsKey("class")) {
			strClassName = urlMap.get("class");
		} else {
			strClassName = null;
		}
		if (urlMap.containsKey("item")) {
			strItemName = urlMap.get("item");
		} else {
			strItemName = null;
		}

		// Null when the link has no id key; it is passed on as is.
		String id = urlMap.get("id");
		isAllowedStreaming = AppUtil.isBDDBonded() || AppUtil.isAllowedResource(strClassName, strItemName);

		// Views must exist before the request, because its reply reaches play, which uses tvTitle,
		// web and seekBar.
		initView();

		if (isAllowedStreaming) {
			new BizGetSong(PacaOnlineAct.this, BIZ_GET_SONG).getSong(id, "1");
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		tvTime = (TextView) findViewById(R.id.ol_player_act_tv_time);
		tvDuration = (TextView) findViewById(R.id.ol_player_act_tv_duration);
		tvTitle = (TextView) findViewById(R.id.ol_player_act_tv_title);

		btnBack = (Button) findViewById(R.id.ol_player_act_btn_back);
		btnBack.setOnClickListener(this);

		btnMute = (Button) findViewById(R.id.ol_player_act_btn_mute);
		btnMute.setOnClickListener(this);

		btnDownload = (Button) findViewById(R.id.ol_player_act_btn_down);
		btnDownload.setOnClickListener(this);

		btnPre = (Button) findViewById(R.id.ol_player_act_btn_pre);
		btnPre.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.ol_player_act_btn_next);
		btnNext.setOnClickListener(this);

		btnPlay = (Button) findViewById(R.id.ol_player_act_btn_play_pause);
		btnPlay.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.ol_player_act_progress);
		seekBar.setOnSeekBarChangeListener(this);

		imgLogo = (ImageView) findViewById(R.id.ol_player_act_img_logo);
		// 加载栏目Logo
		try {
			// Any failure reading the colour XML or the logo file leaves imgLogo with its layout
			// defaults; it is shown either way.
			PlayerXmlHandler handler = new PlayerXmlHandler();
			AppUtil.readXml(handler, FileUtil.PLAYER_BG_XML);
			imgLogo.setBackgroundColor(Color.parseColor(handler.getColor()));
			Bitmap bm = BitmapFactory.decodeFile(FileUtil.PLAYER_LOGO);
			imgLogo.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imgLogo.setVisibility(View.VISIBLE);

		web = (WebView) findViewById(R.id.ol_player_act_web);

		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {

			// Never reset once an error clears it, so every page finished after a load error stays
			// hidden.
			private boolean success = true;

			@Override
			public void onPageFinished(WebView view, String url) {
				if (success) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				// Rewrite target="_blank" links so they are routed through shouldOverrideUrlLoading
				view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {"
						+ "var i;"
						+ "for (i=0; i<allLinks.length; i++) "
						+ "{var link = allLinks[i];"
						+ "var target = link.getAttribute('target'); if (target && target == '_blank') {"
						+ "link.setAttribute('target','_self');"
						+ "link.href = 'newtab:'+link.href;}}}");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				success = false;
				view.setVisibility(View.INVISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("newtab:")) {
					String add = url.substring("newtab:".length());
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(add));
					startActivity(intent);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		// Without streaming rights the button shows play and the purchase dialog opens as soon as
		// the views are built.
		if (!isAllowedStreaming) {
			isPlaying = false;
			btnPlay.setBackgroundResource(R.drawable.selector_play);
			askToPlaceOrder();
		}
	}

	/**
	 * Replaces the current player with one for mp3, and on success sets up the seek bar, time
	 * labels and a new polling thread. If the stream fails, it leaves mp null and the button
	 * showing play.
	 */
	private void play(Mp3Info mp3) {

		currentMp3Id = mp3.getId();
		tvTitle.setText(mp3.getName());

		String path = mp3.getPath();

		// Setting mp to null also ends the old DelayThread's loop; its now-playing notification is
		// removed.
		if (mp != null) {
			mp.pause();
			mp.stop();
			mp.release();
			mp = null;
			notificationManager.cancelAll();
		}

		mp = new MediaPlayer();

		try {
			mp.setDataSource(path);
			// prepare is synchronous, so the UI thread waits here until the stream is ready.
			mp.prepare();
			mp.start();

			mp.setOnCompletionListener(this);

			web.loadUrl(AppUtil.MP3_PLAYER_WEB_URL + mp3.getId());

			notification = new Notification(R.drawable.ic_launcher, "正在播放", System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
			// action.
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT;
			// A tap starts PacaOnlineAct without data, which onCreate finishes at once.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, PacaOnlineAct.class), 0);

			notification.setLatestEventInfo(this, "正在播放", mp3.getName(), contentIntent);

			// Posted here only while another Activity is on top; onPause posts it on leaving the
			// screen.
			if (!checkActForground()) {
				notificationManager.notify(R.string.app_name, notification);
			}

		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			// The stream did not start: no player is left to poll, and the button shows play.
			mp.release();
			mp = null;
			isPlaying = false;
			btnPlay.setBackgroundResource(R.drawable.selector_play);
			return;
		}

		// Duration in ms; for example, 185000 sets the max to 185000 and shows "03:05".
		int duration = mp.getDuration();
		seekBar.setMax(duration);
		tvDuration.setText(secondToTime(duration / 1000));
		tvTime.setText(secondToTime(0));

		// Storing the new thread first makes any older thread fail its delayThread == this check.
		delayThread = new DelayThread(100);
		delayThread.start();

	}

	private void muteOrNot(boolean mute) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);

		if (mute) {
			btnMute.setBackgroundResource(R.drawable.mute_pas);
		} else {
			btnMute.setBackgroundResource(R.drawable.mute_nor);
		}

		isMute = mute;
	}

	/**
	 * Ticks the handler at a fixed interval while the song it was started for is current.
	 */
	class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int i) {
			milliseconds = i;
		}

		@Override
		public void run() {

			// Only the thread of the current song polls.
			while (handler != null && mp != null && delayThread == this) {
				try {
					Thread.sleep(milliseconds);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			}

		}
	}

	/**
	 * Formats a number of seconds as mm:ss, or hh:mm:ss from one hour on.
	 * 
	 * @param second
	 * @return
	 */
	private String secondToTime(int second) {
		StringBuilder sb = new StringBuilder();

		int hour = 0;
		int minute = 0;
		// Trace 3725: minCount 62 is at least 60, so hour is 1, the remainder 125 gives minute 2
		// and second 5, and the result is "01:02:05"; 65 gives "01:05" and 5 gives "00:05".
		int minCount = second / 60;
		if (minCount < 60) {
			minute = minCount;
			second = second % 60;
		} else {
			hour = second / 3600;
			minCount = second % 3600;
			minute = minCount / 60;
			second = minCount % 60;
		}

		String strHour = String.valueOf(hour);
		if (strHour.length() == 1) {
			strHour = "0" + strHour;
		}
		String strMinute = String.valueOf(minute);
		if (strMinute.length() == 1) {
			strMinute = "0" + strMinute;
		}
		String strSecond = String.valueOf(second);
		if (strSecond.length() == 1) {
			strSecond = "0" + strSecond;
		}

		if (hour != 0) {
			sb.append(strHour).append(":").append(strMinute).append(":").append(strSecond);
		} else if (minute != 0) {
			sb.append(strMinute).append(":").append(strSecond);
		} else {
			sb.append("00:").append(strSecond);
		}

		return sb.toString();
	}

	/**
	 * Returns null when parsing fails; otherwise the server's song and icon paths are joined to
	 * the download base URL.
	 */
	private Mp3Info parsMp3Info(GetSongModel songModel) {
		Mp3Info mp3Info = null;

		try {
			// getBytes uses the platform default charset.
			InputStream xmlData = new ByteArrayInputStream(songModel.getXml().getBytes());

			mp3Info = new Mp3Info();
			Mp3XmlHandler mp3XmlHandler = new Mp3XmlHandler(mp3Info);
			AppUtil.readXml(mp3XmlHandler, xmlData);

			mp3Info.setPath(AppUtil.MP3_DOWNLOAD_BASIC_URL
					+ songModel.getSongpath());
			mp3Info.setLogo(AppUtil.MP3_DOWNLOAD_BASIC_URL
					+ songModel.getIconpath());
		} catch (Exception e) {
			e.printStackTrace();
			mp3Info = null;
		}
		return mp3Info;
	}

	private void playNext() {
		// The reply arrives in bizSuccess as BIZ_NEXT_SONG.
		new BizGetNextSong(PacaOnlineAct.this, BIZ_NEXT_SONG).getnSong(currentMp3Id);
	}

	private void close() {
		// Unmutes first, because the mute is set on the system music stream and would outlive this
		// screen.
		muteOrNot(false);

		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		finish();
	}

	/************************************** biz ************************************************/
	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {

		// Both cases parse and play the same way; a null Mp3Info leaves the current song playing.
		switch (bizID) {
		case BIZ_GET_SONG:

			GetSongModel song = (GetSongModel) model;

			System.out.println("mp3 path => " + song.getSongpath());
			System.out.println("icon path => " + song.getIconpath());
			System.out.println("xml => " + song.getXml());

			Mp3Info mp3 = parsMp3Info(song);

			if (mp3 != null) {
				play(mp3);
			}

			break;

		case BIZ_NEXT_SONG:

			GetSongModel nextSong = (GetSongModel) model;

			Mp3Info mp3Next = parsMp3Info(nextSong);

			if (mp3Next != null) {
				play(mp3Next);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Failures are ignored: the current song keeps playing and nothing is shown.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {

	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {

	}

	/***************************************** listener ******************************************/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ol_player_act_btn_back:
			close();
			break;

		case R.id.ol_player_act_btn_pre:

			if (!isAllowedStreaming) {
				askToPlaceOrder();
				break;
			}

			// Shares playNext with the next button, asking for the song after currentMp3Id.
			playNext();

			break;
		case R.id.ol_player_act_btn_play_pause:

			if (!isAllowedStreaming) {
				askToPlaceOrder();
				break;
			}

			// With no player, for example before the first reply, the button does nothing.
			if (mp != null) {
				if (isPlaying) {
					mp.pause();
					Log.i(getClass().getSimpleName(), PLAY);
					btnPlay.setBackgroundResource(R.drawable.selector_play);
				} else {
					mp.start();
					Log.i(getClass().getSimpleName(), PAUSE);
					btnPlay.setBackgroundResource(R.drawable.selector_pause);
				}
				isPlaying = !isPlaying;
			}
			break;
		case R.id.ol_player_act_btn_next:

			if (!isAllowedStreaming) {
				askToPlaceOrder();
				break;
			}

			playNext();

			break;
		case R.id.ol_player_act_btn_mute:
			muteOrNot(!isMute);
			break;

		case R.id.ol_player_act_btn_down:

			if (!isAllowedStreaming) {
				askToPlaceOrder();
				break;
			}

			String data = "pacadown://" + pacaOnlineHost.replaceFirst("(^|&)id=[^&]*", "$1id=" + currentMp3Id);
			Uri uri = Uri.parse(data);
			Intent intent = new Intent(this, PacaDownAct.class);
			intent.setData(uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in ms; 61000 shows "01:01".
		tvTime.setText(secondToTime(progress / 1000));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek is applied only when the drag ends, not at each progress change.
		if (mp != null) {
			mp.seekTo(seekBar.getProgress());
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the now-playing notification and frees the player when the Activity is
		// destroyed.
		notificationManager.cancelAll();
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Posted whenever a player exists, even when paused, so a tap can return to this screen.
		if (mp != null) {
			notificationManager.notify(R.string.app_name, notification);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Back on screen, so the now-playing notification is removed.
		notificationManager.cancelAll();
		super.onResume();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Each finished song automatically requests the next one.
		playNext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes through close, which unmutes and frees the player before
		// finishing; held repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
