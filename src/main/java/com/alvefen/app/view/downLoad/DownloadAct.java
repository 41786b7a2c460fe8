/*
 * Shows one web page per item of a LocalActInfo received through the Intent, with a scrollable
 * strip of menu buttons above the pager. initData creates the buttons and pages in the same order,
 * so index i in itemBtnList and in pagesList refers to the same item. A button selection moves the
 * pager through menuItemSelected, and a pager swipe selects the matching button and scrolls the
 * strip through onPageSelected.
 */
package com.alvefen.app.view.downLoad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.app.view.playlist.LocalListActMenuBtn;
import com.alvefen.app.view.playlist.MenuItemSelected;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.PlayListItemInfo;
import com.alvefen.utils.AppUtil;

import java.util.ArrayList;

public class DownloadAct extends Activity implements View.OnClickListener,
		MenuItemSelected {
	private ArrayList<LocalListActMenuBtn> itemBtnList = new ArrayList<LocalListActMenuBtn>();
	private LocalListActMenuBtn currentItem;

	private LocalActInfo localActInfo;
	private String strClassName;
	private String strItemId;

	/** 滚动条 */
	private ViewPager viewPager;
	private HorizontalScrollView horizontalScrollView;

	/** 滚动条下的item */
	private ArrayList<DownloadPageItem> pagesList = new ArrayList<DownloadPageItem>();

	private Button btnBack;
	private TextView tvTitle;
	private LinearLayout btnContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.download_act);

		/** 接收intent传来的对象 **/
		Intent intent = this.getIntent();
		// The Intent must carry this extra, since initData dereferences it.
		localActInfo = (LocalActInfo) intent.getSerializableExtra("info");
		strClassName = intent.getStringExtra("class_idname");
		strItemId = intent.getStringExtra("itemId");
		// initView must come first because initData adds buttons to btnContainer; the adapter is
		// set only after pagesList is filled.
		initView();
		initData();

		initViewPager();
		/** 通过判断ItemInfo中的id,选中本页面的InfoItem */
		for (LocalListActMenuBtn item : itemBtnList) {
			// If no item id matches strItemId, including when the extra is absent, no button is
			// selected here.
			if (item.getItemInfo().getId().equals(strItemId)) {
				item.setSelected(true);
				break;
			}
		}
	}

	/**
	 * 初始化数据,顺序如下:<br>
	 * 初始化btn和ViewPagerItem并关联之
	 */
	private void initData() {
		// Buttons and pages are appended together, so both lists keep equal length and matching
		// indices.
		for (PlayListItemInfo info : localActInfo.getItems()) {
			LocalListActMenuBtn tempBtn = new LocalListActMenuBtn(this, info,
					this);
			btnContainer.addView(tempBtn.getView());
			itemBtnList.add(tempBtn);

			DownloadPageItem item = new DownloadPageItem(DownloadAct.this);
			pagesList.add(item);
		}
	}

	private void initView() {
		btnContainer = (LinearLayout) this.findViewById(R.id.download_act_menubar);
		btnBack = (Button) this.findViewById(R.id.download_act_btn_back);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.download_act_tv_title);
		viewPager = (ViewPager) this.findViewById(R.id.download_act_viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The scroll target is the selected button's left offset minus the second button's
			// offset, so one button's width stays visible to its left; for position 0 the target
			// is negative.
			@Override
			public void onPageSelected(int position) {
				/** 设置btn选中状态 **/
				itemBtnList.get(position).setSelected(true);
				/** 滚动条移动 */
				horizontalScrollView.smoothScrollTo(
						(int) getCurrentClickedBtnLeft(position)
								- (int) getCurrentClickedBtnLeft(1), 0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		horizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.download_act_menuScroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_act_btn_back:
			this.finish();
			break;
		}
	}

	/**
	 * Repeating a selection of the current button returns early, leaving the title and pager as
	 * they are.
	 */
	@Override
	public void menuItemSelected(String id, String name, String idName,
			LocalListActMenuBtn btn, boolean checked) {
		/**
		 * 1.取消前btn的选中状态(注意空指针问题)
		 * 2.如果已经选中了这个btn就跳出,否则将currentItem=btn
		 * 3.设置ViewPager的index(当且仅当两者不同时)
		 * */
		if (currentItem != null) {
			if (currentItem == btn)
				return;
			currentItem.setSelected(false);
		}

		currentItem = btn;

		/** 设置标题栏文本内容 */
		tvTitle.setText(name);

		int index = getIndexOfBtn(btn);
		// The pager is moved only when its page differs, so a selection that came from a swipe
		// does not set the same page again.
		if (viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * The offsets of the first 20 buttons; later buttons keep the same spacing.
	 */
	private int[] dimenIds = new int[] { R.dimen.rdo1, R.dimen.rdo2,
			R.dimen.rdo3, R.dimen.rdo4, R.dimen.rdo5, R.dimen.rdo6,
			R.dimen.rdo7, R.dimen.rdo8, R.dimen.rdo9, R.dimen.rdo10,
			R.dimen.rdo11, R.dimen.rdo12, R.dimen.rdo13, R.dimen.rdo14,
			R.dimen.rdo15, R.dimen.rdo16, R.dimen.rdo17, R.dimen.rdo18,
			R.dimen.rdo19, R.dimen.rdo20 };

	/** 根据当前button的index返回其左侧的像素位置 */
	private float getCurrentClickedBtnLeft(int index) {
		// Past the 20 listed offsets, a left edge is estimated as index times the offset at index
		// 1; for example index 25 gives 25 × the rdo2 dimension.
		if (index >= dimenIds.length) {
			return getCurrentClickedBtnLeft(1) * index;
		}
		return this.getResources().getDimension(dimenIds[index]);
	}

	/** 通过传入的btn来判断在集合中的位置 */
	private int getIndexOfBtn(LocalListActMenuBtn btn) {
		int i = 0;
		for (LocalListActMenuBtn menuBtn : itemBtnList) {
			if (btn == menuBtn) {
				return i;
			} else {
				i++;
			}
		}
		return i;
	}

	private void initViewPager() {
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(View container, int position, Object object) {
				/** 移除该位置的页面View */
				((ViewPager) container).removeView(pagesList.get(position)
						.getView());
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Each time a page is instantiated its web content is loaded again, with the list
				// id, class name and item idname of the button at the same index.
				DownloadPageItem item = pagesList.get(position);
				PlayListItemInfo info = itemBtnList.get(position)
						.getItemInfo();
				/** 加载页面 */
				item.webLoad(AppUtil.WEB_BASIC_URL + "&_p=list&listid="
						+ info.getId() + "&class=" + strClassName + "&item="
						+ info.getIdname());
				((ViewPager) container).addView(pagesList.get(position)
						.getView());
				// The page view itself serves as the key, which isViewFromObject matches by
				// identity.
				return pagesList.get(position).getView();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pagesList.size();
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}
}
