/*
 * Shows one web page of the download screen, with a loading view over it and a reload view added
 * to the root at run time. webLoad stores the address, marks the load as successful and shows the
 * loading view. The WebViewClient clears that flag on a load error, and when the page finishes it
 * hides the loading view and shows either the page or the reload view. Links that start with http
 * load in place. Any other link is handed to the system as a view intent.
 */
package com.alvefen.app.view.downLoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvefen.R;
import com.alvefen.app.view.AbsViews;

/**
 * 下载界面的一页: 加载栏目的下载列表网页; 网页中打开的其他协议的链接(pacadown://, pacaonline://)
 * 交给系统打开
 */
public class DownloadPageItem extends AbsViews {

	private WebView web;
	private View loading;
	private View failed;
	private boolean success;
	private String url;

	public DownloadPageItem(Activity act) {
		super(act, R.layout.download_act_page_item);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initWidget() {
		web = (WebView) getWidget(R.id.download_act_page_item_web);
		loading = getWidget(R.id.download_act_page_item_loading);
		// Inflated with no parent and appended as the last child of the root view, which the cast
		// below requires to be a ViewGroup.
		failed = act.getLayoutInflater().inflate(R.layout.common_web_view_failed, null);
		failed.findViewById(R.id.common_web_view_failed_btn_reload).setOnClickListener(this);
		((ViewGroup) view).addView(failed);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any address starting with http, https included, returns false, so the WebView
				// loads it itself.
				if (url.startsWith("http")) {
					return false;
				}
				try {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the page's space in the layout while the reload
				// view shows.
				web.setVisibility(success ? View.VISIBLE : View.INVISIBLE);
				failed.setVisibility(success ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				success = false;
			}
		});
	}

	public void webLoad(String url) {
		this.url = url;
		// Set before each load because onReceivedError can only clear it, and onPageFinished reads
		// it afterwards.
		success = true;
		loading.setVisibility(View.VISIBLE);
		failed.setVisibility(View.GONE);
		web.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// The reload button is the listener's source, so a click repeats the last address given to
		// webLoad.
		webLoad(url);
	}
}
