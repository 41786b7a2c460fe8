/*
 * Reuses the about screen's flow with the feedback layout, its back button and web view, and the
 * feedback address.
 */
package com.alvefen.app.view.menu;

import com.alvefen.R;
import com.alvefen.utils.AppUtil;

/**
 * 意见反馈: 与关于我们一样的页面, 打开反馈网页
 */
public class FeedBackAct extends AboutUsAct {

	@Override
	protected void initView() {
		showPage(R.layout.feedback_act, R.id.feedback_act_btn_back,
				R.id.feedback_act_web, AppUtil.FEEDBACK_URL);
	}
}
