/*
 * Delivers the communicator's messages to the receiver on the thread whose Looper this handler was
 * bound to. It reads the request id from arg1 and casts obj to the model type that matches what.
 */
package com.net.basic.net.biz;

import android.os.Handler;
import android.os.Message;

import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.connection.ConnectionError;

/**
 * 说明：保证消息的同步
 * 
 * 
 */
class BizHandler  extends Handler {

	private BizResultReceiver bizReceiver;

	public BizHandler(BizResultReceiver bizReceiver) {
		this.bizReceiver = bizReceiver;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 取得开始的该业务的标志,并且转发回调到真正的bizReceiver处
		int bizId = msg.arg1;
		// A what code with no case here, such as MSG_BIZ_SAVE_FAILED, passes through without any
		// callback.
		switch (msg.what) {
		// 1.首先启动了业务的处理
		case AbsCommunicator.MSG_START_BIZ:
			bizReceiver.bizStarted(bizId);
			break;
		// 2.连接出现了错误
		case AbsCommunicator.MSG_CONN_ERORR:
			bizReceiver.connectError(bizId, (ConnectionError) msg.obj);
			break;
		// 3.业务处理失败
		case AbsCommunicator.MSG_BIZ_FAILED:
			bizReceiver.bizFailed(bizId, (BizErrorModel) msg.obj);
			break;
		// 4.业务处理成功
		case AbsCommunicator.MSG_BIZ_SUCCESS:
			bizReceiver.bizSuccess(bizId, (BizModel) msg.obj);
			break;
		}

	}
}
