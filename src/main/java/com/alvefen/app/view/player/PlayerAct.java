/*
 * Plays the track list carried in the PlayerInfo intent extra, starting at its current track, and
 * moves through it in order, at random, or by repeating one track. play() is the only path that
 * starts a track. It releases the previous MediaPlayer, builds a new one, loads the track's web
 * page and prepares a now-playing notification. It then starts a DelayThread that posts to handler
 * every 100 ms, so the seek bar, time text and play/pause icon follow the player. The notification
 * shows while the screen is not in front and is cancelled on resume and destroy. Favorites are
 * edited in the shared ApplicationData list and saved through AppUtil.
 */
package com.alvefen.app.view.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvefen.R;
import com.alvefen.app.view.monitor.MonitorAct;
import com.alvefen.common.ApplicationData;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.xml.PlayerXmlHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import utils.FileUtil;

/**
 * the player of the current list
 * 
 */
@SuppressLint("HandlerLeak")
public class PlayerAct extends Activity implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, MediaPlayer.OnCompletionListener {
	private static final String IS_THE_LAST = "已经是最后一首";
	private static final String IS_THE_FIRST = "已经是第一首";
	private static final String PAUSE = "暂停";
	private static final String PLAY = "播放";
	private Button btnPre;
	private Button btnPlayPause;
	private Button btnNext;
	private Button btnMute;
	private Button btnFav;
	private Button btnAll;
	private Button btnOne;
	private Button btnRandom;
	private Button btnBack;
	private Button btnBlueTooth;
	private TextView tvTitle;
	private SeekBar seekBar;
	private MediaPlayer mp;
	private boolean isMute = false;
	/**
	 * Index of mp3Info in playList; getNext, getPre and getRandom move it before calling play.
	 */
	private int itemPosition;
	private Mp3Info mp3Info;
	/**
	 * Mirrors the player state; handler rewrites it on every poll and the play/pause click flips
	 * it.
	 */
	private boolean isPlaying = true;
	private WebView web;
	private boolean isRandom = false;
	private ArrayList<Mp3Info> playList;
	private ImageView imgLogo;
	private TextView tvTime;
	private Notification notification;
	private NotificationManager notificationManager;
	private TextView tvDuration;
	private PlayerInfo playerInfo;
	/**
	 * Current poll thread; volatile so an older thread sees when play replaces or clears it, and
	 * then stops.
	 */
	private volatile DelayThread delayThread;

	/**
	 * Compares this class with the top activity of the most recent running task, so it is true
	 * only while this screen is in front.
	 */
	private boolean checkActForground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (getClass().getName().equals(
				taskInfo.get(0).topActivity.getClassName()))
			return true;
		else
			return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_act);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		playerInfo = (PlayerInfo) getIntent().getSerializableExtra("info");
		// The now-playing notification opens this screen without a list: the player that is
		// already open is beneath it.
		if (playerInfo == null) {
			finish();
			return;
		}
		initView();
		initData();

	}

	/**
	 * get the next mp3 to play
	 */
	private void getNext() {
		// In order mode the list does not wrap. With five tracks at index 4, the test 5 < 5 fails
		// and only a toast shows, so when onCompletion reaches this on the last track, playback
		// ends.
		if (!isRandom) {
			if (itemPosition + 1 < playList.size()) {
				itemPosition++;
				play(playList.get(itemPosition));
			} else {
				Toast.makeText(this, IS_THE_LAST, Toast.LENGTH_SHORT).show();
			}
		} else {
			getRandom();
		}
	}

	/**
	 * get the previous mp3 to play
	 */
	private void getPre() {
		if (!isRandom) {
			// Index 0 is the first track, so stepping back from it only shows a toast.
			if (itemPosition > 0) {
				itemPosition--;
				play(playList.get(itemPosition));
			} else {
				Toast.makeText(this, IS_THE_FIRST, Toast.LENGTH_SHORT).show();
			}
		} else {
			getRandom();
		}

	}

	/**
	 * get a random mp3 to play
	 */
	private void getRandom() {
		int size = playList.size();
		Random r = new Random();
		// nextInt needs a positive size and may return the current index again, which replays the
		// same track.
		itemPosition = r.nextInt(size);
		play(playList.get(itemPosition));

	}

	/**
	 * load the play list and player background, then play the current mp3
	 */
	private void initData() {
		mp3Info = playerInfo.getCurrentMp3();
		playList = playerInfo.getMp3List();
		// Needs playList and mp3Info, both set just above.
		itemPosition = getMp3ListPosition();
		try {
			// Reads the player background from the XML file into playerInfo, then colors the logo
			// and loads its image. A missing file, or a color string that parseColor rejects,
			// lands in the catch and only skips this styling.
			PlayerXmlHandler handler = new PlayerXmlHandler(playerInfo);
			AppUtil.readXml(handler, FileUtil.PLAYER_BG_XML);
			imgLogo.setBackgroundColor(Color.parseColor(playerInfo.getPlayerBg()));
			Bitmap bm = BitmapFactory.decodeFile(FileUtil.PLAYER_LOGO);
			imgLogo.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imgLogo.setVisibility(View.VISIBLE);
		play(mp3Info);

	}

	/**
	 * Matches by path, not by object; a track that is not in the list falls back to index 0, the
	 * same as the first track.
	 */
	private int getMp3ListPosition() {
		int index = 0;
		for (Mp3Info mp3 : playList) {
			if (mp3.getPath().equals(mp3Info.getPath())) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Detect current mp3 if the user favorite
	 */
	private boolean checkMp3Fav(Mp3Info mp3) {
		// Compares by path against the shared favorite list; an empty list means the track is not
		// a favorite.
		boolean isFav = false;
		ArrayList<Mp3Info> favList = ApplicationData.shareData().getFavList();
		if (favList.size() > 0) {
			for (Mp3Info mp3Info : favList) {
				if (mp3.getPath().equals(mp3Info.getPath())) {
					isFav = true;
					break;
				}
			}
		}
		return isFav;
	}

	@SuppressWarnings("deprecation")
	private void play(Mp3Info mp3) {
		// Set first so later favorite clicks refer to the new track, even if it fails to start.
		mp3Info = mp3;

		boolean isFav = checkMp3Fav(mp3);
		if (isFav) {
			btnFav.setBackgroundResource(R.drawable.hart_pas);
		} else {
			btnFav.setBackgroundResource(R.drawable.hart_nor);
		}
		// The tag carries the favorite flag that the fav click reads and flips.
		btnFav.setTag(isFav);

		tvTitle.setText(mp3.getName());

		final String path = mp3.getPath();
		// The old player is released and its notification cancelled before the new one is built,
		// so the old track stops first.
		if (this.mp != null) {
			this.mp.pause();
			this.mp.stop();
			this.mp.release();
			this.mp = null;
			notificationManager.cancelAll();
			notification = null;
		}

		this.mp = new MediaPlayer();
		// Repeat-one mode is read from which mode button is shown: a visible btnOne means the
		// current mode loops one track.
		this.mp.setLooping(btnOne.getVisibility() == View.VISIBLE);
		try {
			this.mp.setDataSource(path);
			System.out.printf("====Trying to play %s\n", path);
			// prepare is synchronous, so the duration is known right after it. The completion
			// listener fires only when the player is not looping.
			this.mp.prepare();
			this.mp.start();
			this.mp.setOnCompletionListener(this);
			web.loadUrl(AppUtil.MP3_PLAYER_WEB_URL + mp3.getId());
			notification = new Notification(R.drawable.ic_launcher, "正在播放",
					System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
			notification.flags = Notification.FLAG_INSISTENT
					| Notification.FLAG_NO_CLEAR;

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, PlayerAct.class), 0);
			notification.setLatestEventInfo(this, "正在播放", mp3.getName(),
					contentIntent);
			// When the track changes while the screen is in the background, the notification is
			// posted here; while the screen is in front, onPause posts it later.
			if (!checkActForground()) {
				notificationManager.notify(R.string.app_name, notification);
			}

		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			// The song did not start: it is neither timed nor polled, and the button shows play.
			delayThread = null;
			isPlaying = false;
			btnPlayPause.setBackgroundResource(R.drawable.selector_play);
			return;
		}
		int duration = this.mp.getDuration();
		// Seek bar units are milliseconds: 245000 ms gives a max of 245000 and a duration text of
		// 04:05.
		seekBar.setMax(duration);
		tvDuration.setText(secondToTime(duration / 1000));
		tvTime.setText(secondToTime(0));
		// Replacing the field makes the previous thread exit after its current sleep, so only this
		// one keeps polling.
		delayThread = new DelayThread(100);
		delayThread.start();
	}

	/**
	 * format seconds as mm:ss, or hh:mm:ss from one hour on
	 */
	private String secondToTime(int second) {
		StringBuilder sb = new StringBuilder();
		int hou = 0;
		// For 245 seconds, min is 4 and sec is 5, giving 04:05. For 3725 seconds, min is 62, so
		// hou is 1 and the remaining 125 seconds give 01:02:05. For 45 seconds the result is
		// 00:45.
		int min = second / 60;
		int sec;
		if (min < 60) {// 不足一小时
			sec = second % 60;
		} else {
			hou = second / 3600;
			int restSec = second % 3600;
			min = restSec / 60;
			sec = restSec % 60;
		}

		String strHou = String.valueOf(hou);
		// Pads to two digits only, so 100 hours or more prints three hour digits.
		if (strHou.length() == 1) {
			strHou = "0" + strHou;
		}
		String strMin = String.valueOf(min);
		if (strMin.length() == 1) {
			strMin = "0" + strMin;
		}
		String strSec = String.valueOf(sec);
		if (strSec.length() == 1) {
			strSec = "0" + strSec;
		}

		if (hou != 0) {
			sb.append(strHou).append(":").append(strMin).append(":")
					.append(strSec);
		} else {
			if (min != 0) {
				sb.append(strMin).append(":").append(strSec);
			} else {
				sb.append("00:").append(strSec);
			}
		}
		return sb.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		imgLogo = (ImageView) findViewById(R.id.player_act_img_logo);
		tvTitle = (TextView) findViewById(R.id.player_act_tv_title);
		tvTime = (TextView) findViewById(R.id.player_act_tv_time);
		tvDuration = (TextView) findViewById(R.id.player_act_tv_duration);
		seekBar = (SeekBar) findViewById(R.id.player_act_progress);
		seekBar.setOnSeekBarChangeListener(this);
		btnBack = (Button) findViewById(R.id.player_act_btn_back);
		btnBack.setOnClickListener(this);
		btnMute = (Button) findViewById(R.id.player_act_btn_mute);
		btnMute.setOnClickListener(this);
		btnFav = (Button) findViewById(R.id.player_act_btn_fav);
		btnFav.setOnClickListener(this);
		btnPre = (Button) findViewById(R.id.player_act_btn_pre);
		btnPre.setOnClickListener(this);
		btnPlayPause = (Button) findViewById(R.id.player_act_btn_play_pause);
		btnPlayPause.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.player_act_btn_next);
		btnNext.setOnClickListener(this);
		btnBlueTooth = (Button) findViewById(R.id.player_act_btn_bt);
		btnBlueTooth.setOnClickListener(this);
		btnAll = (Button) findViewById(R.id.player_act_btn_all);
		btnAll.setOnClickListener(this);
		btnOne = (Button) findViewById(R.id.player_act_btn_one);
		btnOne.setOnClickListener(this);
		btnRandom = (Button) findViewById(R.id.player_act_btn_random);
		btnRandom.setOnClickListener(this);
		web = (WebView) findViewById(R.id.player_act_web);
		web.getSettings().setJavaScriptEnabled(true);// 支持js
		web.setWebViewClient(new WebViewClient() {
			// Starts true and is set false only by an error, so after one failed load, later pages
			// stay hidden too.
			private boolean success = true;

			@Override
			public void onPageFinished(WebView view, String url) {
				if (success) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				// Rewrites each link that opens a new window to open in place with a newtab:
				// prefix, so the click reaches shouldOverrideUrlLoading below.
				view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				success = false;
				view.setVisibility(View.INVISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Prefixed links are stripped and handed to an outside browsable activity, and
				// clearing the component and selector leaves the choice to the system. Returning
				// true keeps the WebView from loading them.
				if (url.startsWith("newtab:")) {
					String add = url.substring("newtab:".length());

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(add));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	/**
	 * Turn up or down the sound of audio data streams to mute
	 * 
	 * @param mute
	 *            Requested mute state. true is "muted", false is "unmuted"
	 */
	private void muteOrNot(boolean mute) {
		final AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		// Mutes the whole music stream of the device, not just this player.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		if (mute) {
			btnMute.setBackgroundResource(R.drawable.mute_pas);
		} else {
			btnMute.setBackgroundResource(R.drawable.mute_nor);
		}
		isMute = mute;
	}

	/**
	 * to clean the player and finish
	 */
	private void close() {
		// Unmutes first so leaving the screen does not leave the music stream muted.
		muteOrNot(false);

		mp.stop();
		mp.release();
		// A null mp ends the poll loop and lets onDestroy skip its own release.
		mp = null;

		finish();
	}

	/**
	 * Posts an empty message on each interval instead of touching views itself, since the views
	 * belong to the UI thread.
	 */
	class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
		}

		@Override
		public void run() {
			// Only the thread of the current song polls.
			while (handler != null && mp != null && delayThread == this) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mp != null) {
				seekBar.setProgress(mp.getCurrentPosition());
				// Reads the real player state on each poll, so the icon and isPlaying also follow
				// pauses and track ends that did not come from the button.
				if (mp.isPlaying()) {
					isPlaying = true;
					btnPlayPause.setBackgroundResource(R.drawable.selector_pause);
				} else {
					isPlaying = false;
					btnPlayPause.setBackgroundResource(R.drawable.selector_play);
				}
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for both poll updates and drags, so the elapsed time follows the thumb while the
		// user drags.
		tvTime.setText(secondToTime(progress / 1000));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only on release, so dragging does not seek at every step.
		mp.seekTo(seekBar.getProgress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_act_btn_back:
			close();
			break;
		case R.id.player_act_btn_pre:
			getPre();
			break;
		case R.id.player_act_btn_play_pause:
			if (mp != null) {
				if (isPlaying) {
					mp.pause();
					Log.i(getClass().getSimpleName(), PLAY);
					btnPlayPause.setBackgroundResource(R.drawable.selector_play);
				} else {
					mp.start();
					Log.i(getClass().getSimpleName(), PAUSE);
					btnPlayPause.setBackgroundResource(R.drawable.selector_pause);
				}
				isPlaying = !isPlaying;
			} else {
				Log.e(getClass().getSimpleName(), "no mAdia player error");
			}
			break;
		case R.id.player_act_btn_next:
			getNext();
			break;
		case R.id.player_act_btn_mute:
			muteOrNot(!isMute);
			break;
		case R.id.player_act_btn_all:
			// The three mode buttons share one spot and cycle. all shows random (shuffle on),
			// random shows one (shuffle off, loop on), and one shows all (loop off, in order).
			v.setVisibility(View.INVISIBLE);
			btnRandom.setVisibility(View.VISIBLE);
			isRandom = true;
			System.out.println("looping|" + mp.isLooping() + "   random|"
					+ isRandom);
			break;
		case R.id.player_act_btn_one:
			v.setVisibility(View.INVISIBLE);
			btnAll.setVisibility(View.VISIBLE);
			mp.setLooping(false);
			System.out.println("looping|" + mp.isLooping() + "   random|"
					+ isRandom);
			break;
		case R.id.player_act_btn_random:
			v.setVisibility(View.INVISIBLE);
			btnOne.setVisibility(View.VISIBLE);
			isRandom = false;
			mp.setLooping(true);
			System.out.println("looping|" + mp.isLooping() + "   random|"
					+ isRandom);
			break;
		case R.id.player_act_btn_fav:
			// The flag that play stored for the current track.
			Boolean isFav = (Boolean) btnFav.getTag();
			if (isFav) {
				removeFav(mp3Info);
				btnFav.setBackgroundResource(R.drawable.hart_nor);
			} else {
				addFav(mp3Info);
				btnFav.setBackgroundResource(R.drawable.hart_pas);
			}
			btnFav.setTag(!isFav);
			break;
		case R.id.player_act_btn_bt:

			// Opens the alarm screen on top; this screen pauses and posts its notification.
			Intent intent = new Intent(this, MonitorAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void addFav(Mp3Info mp3) {
		ArrayList<Mp3Info> favList = ApplicationData.shareData().getFavList();
		boolean isExist = false;
		// Skips the add when the path is already present, but saves the list in either case.
		for (Mp3Info mp3Info : favList) {
			if (mp3Info.getPath().equals(mp3.getPath())) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			favList.add(mp3);
		}
		AppUtil.saveFav(favList);
	}

	private void removeFav(Mp3Info mp3) {
		ArrayList<Mp3Info> favList = ApplicationData.shareData().getFavList();
		ArrayList<Mp3Info> deleteList = new ArrayList<Mp3Info>();
		// Matches are gathered first and removed after the loop, since removing inside a for-each
		// over the same list would throw ConcurrentModificationException.
		for (Mp3Info mp3Info : favList) {
			if (mp3Info.getPath().equals(mp3.getPath())) {
				deleteList.add(mp3Info);
			}
		}
		favList.removeAll(deleteList);
		AppUtil.saveFav(favList);
	}

	@Override
	protected void onDestroy() {
		// cancelAll removes every notification this app posted, not only this one.
		notificationManager.cancelAll();
		// close may already have released and cleared mp.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// notification is null while the song that is set has not started
		if (mp != null && notification != null) {
			notificationManager.notify(R.string.app_name, notification);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Back in front, the now-playing notification is not needed.
		notificationManager.cancelAll();
		super.onResume();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Fires only when the track is not looping. In shuffle mode it picks a random track; in
		// order mode it advances, or stops at the end.
		getNext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back runs the same cleanup as the back button instead of the default finish.
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
