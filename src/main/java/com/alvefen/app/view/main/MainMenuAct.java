/*
 * Main menu screen that opens the content screens and runs an auto-advancing ad carousel and a
 * slide-out side menu. Four category buttons open LocalListAct with a LocalActInfo taken from the
 * launching intent; the fav, bdd, monitor, feedback and about buttons open other screens. A
 * three-page ViewPager advances every five seconds through a CountDownTimer that restarts on each
 * page change and stops on pause, stop and destroy. Touches on layout_left go through a
 * GestureDetector that shifts its left margin to reveal layout_right, and AsynMove animates it to
 * either end. One-shot layout listeners size the pager and buttons to fixed aspect ratios.
 */
package com.alvefen.app.view.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvefen.R;
import com.alvefen.app.view.customer.PageStatusBar;
import com.alvefen.app.view.menu.AboutUsAct;
import com.alvefen.app.view.menu.FeedBackAct;
import com.alvefen.app.view.monitor.MonitorAct;
import com.alvefen.app.view.playlist.FavListAct;
import com.alvefen.app.view.playlist.LocalListAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "CutPasteId" })
public class MainMenuAct extends FragmentActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {
	// Each flag lets its global layout listener resize only on the first callback; the listeners
	// stay registered and return early afterwards.
	private boolean classBtnMeasureed = false;
	private boolean bottomBtnMeasured = false;
	private boolean titleImgMeasured = false;
	
	private boolean hasMeasured = false;
	// Farthest distance layout_left can slide left, in pixels. The 100 default holds until the
	// first pre-draw reads layout_right's width. onScroll and AsynMove keep leftMargin within
	// -MAX_WIDTH..0.
	private int MAX_WIDTH = 100;
	
	// 按钮
	private RelativeLayout layout_left;
	private Button btnTaiJiao, btn0_2, btn2_4, btn4_6, 
				   btnFav, btnBdd, btnMonitor;
	private RelativeLayout layout_right;
	private Button btnMenu;
	// Display width in pixels. It becomes layout_left's width, and onTouch uses half of it as the
	// snap threshold.
	private int window_width;
	
	private PageStatusBar pageStatus;
	private ViewPager imgAd;
	private ADPageAdapter pageAdapter;
	
	// 手势
	private GestureDetector mGestureDetector;
	// Set by onScroll while a drag moves the panel. It is cleared by onDown and again when the
	// drag hits either end, which skips the snap on finger lift.
	private boolean isScrolling = false;
	private float mScrollX; // 手指滑动的偏移量
	private View currentTouchView = null; // 当前正在触摸的控件，onTouch的时候需要
	private CountDownTimer mScrollTimer = null;
	// Index of the ad page on screen, 0..2, written by both the timer and the page listener.
	private int mCurrentADIndex = 0;
	// Pixels moved per animation step, and also the sleep in milliseconds between steps.
	private static final int SPEED = 30;
	
	// Intent传入的年级对象
	private LocalActInfo class1, class2, class3, class4;

    // 停止滚动定时器
    private void stopScrollTimer() {
        if (mScrollTimer != null) {
        	mScrollTimer.cancel();
        	mScrollTimer = null;
        }
    }
    
    // 开始滚动定时器
    private void startScrollTimer() {
    	// Fires onFinish once after five seconds and ignores ticks. The cycle continues because
    	// the page change reaches onPageSelected, which calls restartScrollTimer.
    	mScrollTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				// Modulo 3 matches the three fragments from getFragments, so index 2 wraps to 0.
				// The two must change together.
				mCurrentADIndex = (mCurrentADIndex + 1) % 3;
				imgAd.setCurrentItem(mCurrentADIndex, true);
			    pageStatus.setActivePageIndex(mCurrentADIndex);
			}
    	};
    	
    	mScrollTimer.start();
    }
    
    // 重新开始滚动定时器
    private void restartScrollTimer() {
    	// Cancelling first leaves only one countdown pending. For example, onResume cancels the
    	// timer that onCreate started.
    	stopScrollTimer();
    	startScrollTimer();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_act);

		Intent intent = getIntent();
		// A missing extra leaves the field null, and infoPrepare then passes that null on to
		// LocalListAct.
		class1 = (LocalActInfo) intent.getSerializableExtra("class1");
		class2 = (LocalActInfo) intent.getSerializableExtra("class2");
		class3 = (LocalActInfo) intent.getSerializableExtra("class3");
		class4 = (LocalActInfo) intent.getSerializableExtra("class4");

		// initView must come first because initData reads imgAd and the buttons that initView
		// assigns.
		initView();
		initData();

		AudioManager audioManeger = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Only sets the connection flag to true, when A2DP audio is on and AppUtil reports a bond.
		// Nothing here ever clears it.
		if (audioManeger.isBluetoothA2dpOn() && AppUtil.isBDDBonded()) {
			AppUtil.setBDDConnectState(true);
		}
		
		startScrollTimer();
	}

	@Override
	protected void onDestroy() {
		stopScrollTimer();
		
		super.onDestroy();
	}
	
	// ad page fragments
	private List<Fragment> getFragments() {
		// List order fixes the page indices 0..2 used by the timer and the status bar.
		List<Fragment> fList = new ArrayList<Fragment>();
		
		fList.add(ADFragment.newInstance(R.drawable.picture));
        fList.add(ADFragment.newInstance(R.drawable.contact_us));
        fList.add(ADFragment.newInstance(R.drawable.bar_code));
        
        return fList;
	}
	
	private void initView() {
		findViewById(R.id.main_menu_btn_feedBack).setOnClickListener(this);
		findViewById(R.id.main_menu_btn_aboutUs).setOnClickListener(this);
		
		btnTaiJiao = (Button) findViewById(R.id.main_menu_act_btn_TaiJiao);
		btnTaiJiao.setOnClickListener(this);
		
		btn0_2 = (Button) findViewById(R.id.main_menu_act_btn_0_2);
		btn0_2.setOnClickListener(this);
		btn2_4 = (Button) findViewById(R.id.main_menu_act_btn_2_4);
		btn2_4.setOnClickListener(this);
		btn4_6 = (Button) findViewById(R.id.main_menu_act_btn_4_6);
		btn4_6.setOnClickListener(this);
		btnFav = (Button) findViewById(R.id.main_menu_act_btn_fav);
		btnFav.setOnClickListener(this);
		btnBdd = (Button) findViewById(R.id.main_menu_act_btn_bdd);
		btnBdd.setOnClickListener(this);
		btnMonitor = (Button) findViewById(R.id.main_menu_act_btn_monitor);
		btnMonitor.setOnClickListener(this);
		
		// 主内容显示部分
		layout_left = (RelativeLayout) findViewById(R.id.layout_left);
		// layout_left and btnMenu both feed onTouch. From the closed state, only a tap on btnMenu
		// opens the menu.
		layout_left.setOnTouchListener(this);
		imgAd = (ViewPager) findViewById(R.id.adv_view_pagers);
		
		layout_right = (RelativeLayout) findViewById(R.id.layout_right);
		// Stays hidden until the panel moves off margin 0.
		layout_right.setVisibility(View.INVISIBLE);
		
		btnMenu = (Button) findViewById(R.id.main_menu_act_topbar_menu);
		btnMenu.setOnTouchListener(this);
		
		// ad page
		pageStatus = (PageStatusBar) findViewById(R.id.page_status_bar);
		
		// With long press disabled, holding a finger still before dragging still yields onScroll
		// calls.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		getMAX_WIDTH();

		List<Fragment> fragments = getFragments();
		pageStatus.setPageCount(fragments.size());
        pageStatus.setActivePageIndex(mCurrentADIndex);
		
		pageAdapter = new ADPageAdapter(getSupportFragmentManager(), fragments);
		// Swipes and timer advances both land in onPageSelected. It syncs the index and status
		// bar, then gives the next auto-advance a full five seconds.
		imgAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int curIndex) {
				mCurrentADIndex = curIndex;

                pageStatus.setActivePageIndex(curIndex);
                
                restartScrollTimer();
			}
		});
		
		imgAd.setAdapter(pageAdapter);
	}

	private void initData() {
		// 添加控件完成layout监听
		ViewTreeObserver top = imgAd.getViewTreeObserver();
		top.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!titleImgMeasured) {
					// The height is written into the existing params and takes effect on a later
					// layout pass. For example, a width of 720 gives 720 × 0.43125 = 310.5, cast
					// to 310.
					int mw = imgAd.getMeasuredWidth();
					double h = mw * 0.43125;
					
					System.out.println("titleImgMeasured -> imgRate|0.43125  mw|" + mw + "  h|" + h);
					
					ViewGroup.LayoutParams layoutParams = imgAd.getLayoutParams();
					layoutParams.height = (int)h;
					
					titleImgMeasured = true;
				}
			}
		});
		
		
		
		// 添加控件完成layout监听
		ViewTreeObserver vto = btn4_6.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(!classBtnMeasureed) {
					// btn0_2's width sets the height of all four category buttons, although the
					// listener hangs on btn4_6. For example, a width of 201 gives 128.
					int mw = btn0_2.getMeasuredWidth();
					double h = mw * 0.6368159203980099;
					
					System.out.println("classBtnMeasureed -> imgRate|0.6368159203980099  mw|" + mw + "  h|" + h);

					btn0_2.setHeight((int)h);
					btnTaiJiao.setHeight((int)h);
					btn2_4.setHeight((int)h);
					btn4_6.setHeight((int)h);
					
					classBtnMeasureed = true;
				}
			}
		});
		
		
		// 添加控件完成layout监听
		ViewTreeObserver vt = btnFav.getViewTreeObserver();
		vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(!bottomBtnMeasured) {
					// For example, a width of 254 gives 254 × 1.015748… ≈ 258, applied to all
					// three bottom buttons.
					int mw = btnFav.getMeasuredWidth();
					double h = mw * 1.015748031496063;
					
					System.out.println("bottomBtnMeasured -> imgRate|1.015748031496063  mw|" + mw + "  h|" + h);
					
					btnFav.setHeight((int)h);
					btnBdd.setHeight((int)h);
					btnMonitor.setHeight((int)h);
					
					bottomBtnMeasured = true;
				}
			}
		});
	}

	private void jumpToLocal(LocalActInfo info) {
		Intent intent = new Intent(this, LocalListAct.class);
		// LocalListAct reads the category under the key "info".
		intent.putExtra("info", info);
		startActivity(intent);
	}

	private void infoPrepare(int btnId) {
		// An id other than the four category buttons leaves info null, and LocalListAct is still
		// started with it.
		LocalActInfo info = null;

		switch (btnId) {
		case R.id.main_menu_act_btn_TaiJiao:
			info = class1;
			break;
		case R.id.main_menu_act_btn_0_2:
			info = class2;
			break;
		case R.id.main_menu_act_btn_2_4:
			info = class3;
			break;
		case R.id.main_menu_act_btn_4_6:
			info = class4;
			break;
		default:
			break;
		}

		jumpToLocal(info);
	}

	@Override
	public void onClick(View v) {
		// The three bottom buttons match by identity, feedback and about by id, and anything else
		// falls through to infoPrepare.
		if (v == btnFav) {
			Intent intent = new Intent(this, FavListAct.class);
			// fav and bdd open the same FavListAct and differ only in this "info" string.
			intent.putExtra("info", "fav");
			startActivity(intent);
		} else if (v == btnBdd) {
			Intent intent = new Intent(this, FavListAct.class);
			intent.putExtra("info", "bdd");
			startActivity(intent);
		} else if (v == btnMonitor) {
			// Needs both a bond and the connect-state flag; otherwise only an explanatory dialog
			// appears.
			if (AppUtil.isBDDBonded() && AppUtil.getBDDConnectState()) {
				Intent intent = new Intent(this, MonitorAct.class);
				startActivity(intent);
			} else {
				monitorDialog();
			}
		} else if (v.getId() == R.id.main_menu_btn_feedBack) {
			Intent intent = new Intent(this, FeedBackAct.class);
			startActivity(intent);
		} else if (v.getId() == R.id.main_menu_btn_aboutUs) {
			Intent intent = new Intent(this, AboutUsAct.class);
			startActivity(intent);
		} else {
			infoPrepare(v.getId());
		}
	}
	
	
	void getMAX_WIDTH() {  
		ViewTreeObserver viewTreeObserver = layout_left.getViewTreeObserver();  
		// On the first pre-draw, widens layout_left to the full display width and takes
		// layout_right's current width as the slide range. Returning true lets every draw proceed.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			@Override  
			public boolean onPreDraw() {  
				if (!hasMeasured) {  
					window_width = getWindowManager().getDefaultDisplay().getWidth();  
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
					layoutParams.width = window_width;
					layout_left.setLayoutParams(layoutParams);
					MAX_WIDTH = layout_right.getWidth();
					hasMeasured = true;  
				}  
				return true;  
			}  
		});  
	}  
	
	
	// A negative step slides the panel left to open the menu; a positive step returns it to margin
	// 0.
	private void mainToLeft() {
		new AsynMove().execute(-SPEED);
	}
	private void mainToCenter() {
		new AsynMove().execute(SPEED);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		currentTouchView = v;

		// After a drag, snaps to the nearer end by half the window width. With a width of 720, a
		// margin of -400 opens the menu and -200 returns it to center.
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if(layoutParams.leftMargin < -window_width / 2) {
				mainToLeft();
			} else {
				mainToCenter();
			}
		}
		
		// onDown returns true, so the detector keeps receiving the rest of the gesture.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets drag state at each new touch.
		mScrollX = 0;
		isScrolling = false;

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
		// When closed, a tap opens the menu only if it landed on btnMenu. When open, a tap
		// anywhere closes it.
		if(layoutParams.leftMargin >= 0) {
			if (isScrolling) {
				mainToLeft();
			} else if (currentTouchView == btnMenu) {
				mainToLeft();
			}
		} else {
			mainToCenter();
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		isScrolling = true;
		mScrollX += distanceX;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();

		// distanceX is the previous x minus the current x, so dragging right raises the margin.
		// The int margin truncates: -50 - 2.7 gives -52.
		layoutParams.leftMargin -= distanceX;
		// Clamps to the range. Reaching an end ends the drag state, so the lift does not start an
		// animation.
		if(layoutParams.leftMargin >= 0) {
			isScrolling = false;
			layoutParams.leftMargin = 0;
		} else if (layoutParams.leftMargin <= -MAX_WIDTH){
			isScrolling = false;
			layoutParams.leftMargin = -MAX_WIDTH;
		}

		layout_left.setLayoutParams(layoutParams);

		// layout_right is visible whenever the main panel is off margin 0.
		if(layoutParams.leftMargin == 0) {
			layout_right.setVisibility(View.INVISIBLE);
		} else {
			layout_right.setVisibility(View.VISIBLE);
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not handled; the snap in onTouch covers fast swipes.
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held Back key from stacking dialogs. Back is consumed here;
		// other keys, such as volume, go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// Shown when the monitor preconditions fail; its button only dismisses it.
	private void monitorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该功能需要蓝牙连接芭迪宝宝早教机");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	// The background thread only counts steps and sleeps; margins change on the UI thread in
	// onProgressUpdate. Steps are ceil(MAX_WIDTH / |step|). With 400 and 30 that is 14 steps of 30
	// ms. Steps always cover the full range even from partway, and the clamps absorb the extra
	// ones.
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Records the direction of the last step, which onPostExecute uses to decide whether to
		 * hide the menu.
		 */
		private boolean rightMenuShow = false;
		
		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			
			// 根据移动速度判断，一共需要移动几次
			if(MAX_WIDTH % Math.abs(params[0]) == 0) {
				times = MAX_WIDTH / Math.abs(params[0]);
			} else {
				times = (MAX_WIDTH / Math.abs(params[0])) + 1;
			}
			
			for(int i=0; i<times; i++) {
				publishProgress(params[0]);
				
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			
			// 向右移动
			if(values[0] > 0) {
				// Right moves stop at 0 and left moves stop at -MAX_WIDTH.
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
				
				rightMenuShow = false;
			} else {
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
				
				rightMenuShow = true;
			}
			
			layout_left.setLayoutParams(layoutParams);
			
			// Opening shows the menu at once. Hiding waits for onPostExecute, so the menu stays
			// visible while the panel slides closed.
			if(rightMenuShow) {
				layout_right.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(!rightMenuShow) {
				layout_right.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// Serves the prebuilt fragment list, returning the same instances for each position.
	private class ADPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ADPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
	
	@Override
	protected void onResume() {
		// Resumes auto-advance on return. onPause and onStop cancel it, so no pages turn while the
		// screen is not in the foreground.
		restartScrollTimer();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		stopScrollTimer();
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		stopScrollTimer();
		
		super.onStop();
	}
}
