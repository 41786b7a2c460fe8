/*
 * Shows a back button and a web page. onCreate calls initView, which picks the layout, the two
 * view ids and the address. showPage sets the layout, makes the back button finish the activity
 * and loads the address. A subclass overrides initView to show another page the same way.
 */
package com.alvefen.app.view.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alvefen.R;
import com.alvefen.utils.AppUtil;

/**
 * 关于我们: 顶部的返回按钮和标题, 下面是网页
 */
public class AboutUsAct extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		showPage(R.layout.aboutus_act, R.id.aboutus_act_btn_back,
				R.id.aboutus_act_web, AppUtil.ABOUT_US_URL);
	}

	protected void showPage(int layout, int btnBack, int web, String url) {
		setContentView(layout);
		findViewById(btnBack).setOnClickListener(this);
		((WebView) findViewById(web)).loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
