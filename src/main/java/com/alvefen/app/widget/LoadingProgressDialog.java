/*
 * Wait dialog in the dialog style built from progress_dialog. The constructor decides whether back
 * can cancel it, and setContent replaces its message text at any time after construction.
 */
package com.alvefen.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alvefen.R;

/**
 * 等待对话框: 转动的进度条和一行提示
 */
public class LoadingProgressDialog extends Dialog {

	private TextView tvMsg;

	public LoadingProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_dialog);
		setCancelable(cancelable);
		tvMsg = (TextView) findViewById(R.id.progress_dialog_tv_msg);
	}

	public void setContent(String content) {
		tvMsg.setText(content);
	}
}
