/*
 * Turns a media stop key into an alarm. startReceiver registers MonitorMediaButtonReceiver with
 * the audio manager and hands it this activity through a static field. The first stop key then
 * calls playBtnAnimation, which plays a looping alarm, turns Bluetooth off through AppUtil,
 * detaches the receiver and blinks the alarm button. The alarm button stops the sound and the
 * blinking. The back button and onDestroy go through close(), which unregisters the receiver,
 * stops the alarm, turns Bluetooth back on and finishes.
 */
package com.alvefen.app.view.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.alvefen.R;
import com.alvefen.utils.AppUtil;

/**
 * When earphone button click, play an alarm
 * 
 */
@SuppressLint("NewApi")
public class MonitorAct extends Activity implements View.OnClickListener {
	private Button btnBack;
	private Button btnAlarm;
	private ImageView imgBaby;
	private MediaPlayer mp;
	private AudioManager mAudioManager;
	/**
	 * Kept so close() can unregister the same component that startReceiver registered.
	 */
	private ComponentName mbCN;
	private boolean isPlayAnimation = false;
	private static int STREAM_TYPE = AudioManager.STREAM_MUSIC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_act);
		initView();
		startReceiver();

	}

	/**
	 * Switches audio to in-call mode and, only when the speakerphone is off, drops Bluetooth SCO
	 * before routing sound to the speaker.
	 */
	private void openSpeaker() {
		try {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			if (!mAudioManager.isSpeakerphoneOn()) {
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.stopBluetoothSco();
				mAudioManager.setSpeakerphoneOn(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to normal mode and, only if the speaker was on, turns it off and routes sound back
	 * to Bluetooth SCO.
	 */
	public void closeSpeaker() {
		try {
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				if (mAudioManager.isSpeakerphoneOn()) {
					mAudioManager.setSpeakerphoneOn(false);
					mAudioManager.startBluetoothSco();
					mAudioManager.setBluetoothScoOn(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 播放闹钟提示
	public void playAlarm() {
		mp = MediaPlayer.create(this, R.raw.alarm);
		mp.setAudioStreamType(STREAM_TYPE);
		mp.setLooping(true);
		mp.start();
	}

	// 停止闹钟
	public void stopAlarm() {
		// The back key stops the alarm and then onDestroy stops it again through close(), so a
		// second stop or release, or a null player when no alarm played, throws here and is
		// swallowed.
		try {
			mp.stop();
			mp.release();
		} catch (Exception e) {
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.monitor_act_btn_back);
		btnBack.setOnClickListener(this);
		btnAlarm = (Button) findViewById(R.id.monitor_act_btn_alarm);
		btnAlarm.setOnClickListener(this);
		imgBaby = (ImageView) findViewById(R.id.monitor_act_img_baby);
	}

	/**
	 * The receiver gets the activity before registration, so a key event arriving right after
	 * registration already finds it.
	 */
	private void startReceiver() {
		MonitorMediaButtonReceiver.setAct(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 注册接收音控按键事件
		mbCN = new ComponentName(getPackageName(), MonitorMediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mbCN);
	}

	public void playBtnAnimation() {
		// isPlayAnimation is set here and not cleared in this class, and the receiver is detached,
		// so only the first stop key starts the alarm.
		if (!isPlayAnimation) {

			playAlarm();

			AppUtil.enableBluetooth(false);

			isPlayAnimation = true;
			MonitorMediaButtonReceiver.setAct(null);

			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			// Fades from opaque to clear in 500 ms and then reverses, so the button blinks once
			// per second until clearAnimation.
			anim.setDuration(500);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);

			btnAlarm.startAnimation(anim);
			imgBaby.setImageResource(R.drawable.cry_baby);
		}
	}

	public static class MonitorMediaButtonReceiver extends BroadcastReceiver {

		/**
		 * Static link from the broadcast to the open screen; while it is null, key events do
		 * nothing.
		 */
		private static MonitorAct act = null;

		public static void setAct(MonitorAct act) {
			MonitorMediaButtonReceiver.act = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// The key action is not checked, so both press and release can arrive; the first one
			// clears act, so the rest are ignored.
			if (KeyEvent.KEYCODE_MEDIA_STOP == keyEvent.getKeyCode()) {
				if (act != null)
					act.playBtnAnimation();
			}
		}
	}

	/**
	 * 关闭
	 */
	private void close() {
		MonitorMediaButtonReceiver.setAct(null);
		try {
			mAudioManager.unregisterMediaButtonEventReceiver(mbCN);
		} catch (Exception e) {
		}

		stopAlarm();

		AppUtil.enableBluetooth(true);
		finish();
	}

	@Override
	protected void onDestroy() {
		close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the alarm and back buttons use this listener, so any other view is the back button.
		if (v == btnAlarm) {
			btnAlarm.clearAnimation();
			stopAlarm();
			closeSpeaker();
		} else {
			close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			stopAlarm();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
