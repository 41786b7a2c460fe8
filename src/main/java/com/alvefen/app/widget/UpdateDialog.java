/*
 * Update prompt with a title and a message that back cannot dismiss. Either button closes it. The
 * sure button first opens updateAddress through a view intent. Both buttons then pass the
 * forceUpdate flag given at construction to the callback, which decides what follows.
 */
package com.alvefen.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alvefen.R;

/**
 * 更新提示: 确定打开更新地址, 之后与取消一样交给回调; 强制更新时回调关闭应用
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	public interface UpdateDialogCancleCallback {
		void onUpdateDialogCancle(boolean forceUpdate);
	}

	private Activity act;
	private String updateAddress;
	private boolean forceUpdate;
	private UpdateDialogCancleCallback callback;

	public UpdateDialog(Activity act, String title, String msg,
			String updateAddress, boolean forceUpdate,
			UpdateDialogCancleCallback callback) {
		super(act, R.style.dialog);
		this.act = act;
		this.updateAddress = updateAddress;
		this.forceUpdate = forceUpdate;
		this.callback = callback;
		setContentView(R.layout.dialog_update);
		setCancelable(false);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(msg);
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog before the update page opens or the callback runs.
		dismiss();
		if (v.getId() == R.id.btnSure) {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(updateAddress)));
		}
		// Runs for both buttons, so callback must be non-null for any click to complete.
		callback.onUpdateDialogCancle(forceUpdate);
	}
}
