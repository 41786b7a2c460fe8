/*
 * Runs one request on its own thread and reports the outcome through BizHandler to a single
 * BizResultReceiver. A subclass calls setConnStyle, setLaunchStyle and setBizData before start().
 * Then run posts a start message, builds the connection from those settings, executes it, and asks
 * the subclass's parsBizResult, and then parsBizSuccess or parsBizFailed, to turn the reply into a
 * model. Every message carries bizId in arg1, so one receiver can tell requests apart. Any
 * exception, whether from connecting or from the subclass hooks, ends as a connection-error
 * message.
 */
package com.net.basic.net.biz;

import android.os.Message;

import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.connection.AbsConnection;
import com.net.basic.net.connection.ConnectionError;
import com.net.basic.net.connection.http.CommonHttp;
import com.net.basic.net.php.PacaMSG;

/**
 * Description:业务级通讯单元<br/>
 * 封装必要的消息处理，连接的建立。为方便用户注册需要包括的业务逻辑，使用AbsCommunicator类
 * 作为操作抽象基类。
 * 
 * 
 */
public abstract class AbsCommunicator extends Thread {

	/**
	 * 通讯连接错误
	 */
	public static final int MSG_CONN_ERORR = 1000000;
	/**
	 * 业务操作返回错误
	 */
	public static final int MSG_BIZ_FAILED = 1000001;
	/**
	 * 业务操作返回成功
	 */
	public static final int MSG_BIZ_SUCCESS = 1000002;
	/**
	 * 通知界面UI启动等待过程的start
	 */
	public static final int MSG_START_BIZ = 999999;
	/**
	 * 数据保存出错
	 */
	public static final int MSG_BIZ_SAVE_FAILED = 1000003;

	/**
	 * 通讯连接类型，由setConnStyle设定
	 */
	private int connStyle;

	/**
	 * 发送请求的方式，get或post,由setLaunchStyle设定
	 */
	private int launchStyle;
	/**
	 * 连接对象，包括请求的发出以及回复的处理等
	 */
	private AbsConnection bravoVexConnection = null;

	/**
	 * 业务逻辑处理handler,接受某connector的通讯，进而改变状态至某一点
	 */
	protected BizHandler m_handler;

	/**
	 * 通讯事务id
	 */
	protected int bizId;

	/**
	 * php model
	 */
	private PacaMSG pacaMsg;

	/**
	 * 为了避免过多的内部状态设定，业务结果回调只有一个，使用时通过bizId进行业务的匹配
	 */
	private BizResultReceiver bizResultReceiver;

	/**
	 * The handler is created here rather than in run, so it binds to the Looper of the thread that
	 * constructs the communicator. Construct it on a thread that has a Looper, such as the main
	 * thread, and the receiver's callbacks run there.
	 */
	public AbsCommunicator(BizResultReceiver receiver, int bizId) {
		bizResultReceiver = receiver;
		this.bizId = bizId;
		// 先生成内部消息处理handler
		initHandler();
	}

	/**
	 * 初始化业务消息handler
	 */
	private void initHandler() {
		m_handler = new BizHandler(bizResultReceiver);
	}

	/**
	 * If no setter is called, connStyle stays 0, which is CONN_STYLE_HTTP, and launchStyle stays
	 * 0, which is LAUNCH_STYLE_POST.
	 */
	protected void setConnStyle(int style) {
		this.connStyle = style;
	}

	protected void setLaunchStyle(int style) {
		this.launchStyle = style;
	}

	protected void setBizData(PacaMSG pacaMsg) {
		this.pacaMsg = pacaMsg;
	}

	/**
	 * 初始化连接对象
	 * 
	 * @param connStyle
	 *            连接类型
	 * @param launchStyle
	 *            发信息方式
	 * @param pacaMsg
	 *            发送的业务数据
	 */
	private void initConnection(int connStyle, int launchStyle, PacaMSG pacaMsg)
			throws Exception {
		
		// 生成连接细节
		switch (connStyle) {
		case AbsConnection.CONN_STYLE_HTTP:
			setupHttpConn(launchStyle, pacaMsg);
			break;

		case AbsConnection.CONN_STYLE_HTTPS:
			setupHttpsConn(launchStyle);
			break;
		}
	}

	/**
	 * Each run replaces any earlier connection with a new CommonHttp, which builds the request
	 * body from pacaMsg before excute is called.
	 */
	private void setupHttpConn(int launchStyle, PacaMSG pacaMsg) throws Exception {
		bravoVexConnection = new CommonHttp(launchStyle);

		// 组合getmethod或postmethod
		switch (launchStyle) {
		case AbsConnection.LAUNCH_STYLE_POST:
			bravoVexConnection.setupPostMethod(pacaMsg);
			break;

		case AbsConnection.LAUNCH_STYLE_GET:
			bravoVexConnection.setupGetMethod(pacaMsg);
			break;

		}
	}

	private void setupHttpsConn(int launchStyle) {

	}

	/**
	 * 处理连接异常
	 * 
	 * @param e
	 *            产生的异常类型
	 * @return 连接错误描述，目前为null
	 */
	private ConnectionError parsConnError(Exception e) {

		// TODO write connection error parser here
		e.printStackTrace();
		return null;
	}

	@Override
	public void run() {
		super.run();
		// 开始处理该业务请求，可以进行等待UI的显示了

		Message msgBegin = m_handler.obtainMessage(MSG_START_BIZ);
		msgBegin.arg1 = bizId;
		m_handler.sendMessage(msgBegin);
		// 根据相应的类型进行初始化即连接的创建
		try {
			// Exceptions from building or executing the request, and from the subclass's parse
			// methods, all fall to the catch below. They are reported as MSG_CONN_ERORR, not as a
			// business failure.
			initConnection(connStyle, launchStyle, pacaMsg);

			PacaMSG rthModel = bravoVexConnection.excute();

			// 便利回复包，判断交易结果
			if (parsBizResult(rthModel)) {
				BizModel bizModel = parsBizSuccess(rthModel);
				Message msgSuccess = m_handler.obtainMessage(MSG_BIZ_SUCCESS,
						bizModel);
				msgSuccess.arg1 = bizId;
				m_handler.sendMessage(msgSuccess);

			} else {
				BizErrorModel bizModel = parsBizFailed(rthModel);
				// A null from parsBizFailed is swapped for an empty BizErrorModel, so bizFailed
				// gets a non-null error on this path.
				if (bizModel == null)
					bizModel = new BizErrorModel();

				Message msgFail = m_handler.obtainMessage(MSG_BIZ_FAILED,
						bizModel);
				msgFail.arg1 = bizId;
				m_handler.sendMessage(msgFail);

			}

			// 出现异常，说明网络有错误
		} catch (Exception e) {
			// The error object handed on is whatever parsConnError returns, and as written that is
			// null, so receivers must allow for a null ConnectionError.
			ConnectionError conErro = parsConnError(e);

			Message msgError = m_handler.obtainMessage(MSG_CONN_ERORR, conErro);
			msgError.arg1 = bizId;
			m_handler.sendMessage(msgError);
		}
	}

	/**
	 * 界面处理业务结构时，业务是否成功
	 * 
	 * @param result
	 * @return true，业务成功，会调用success，失败调用failed
	 */
	protected abstract boolean parsBizResult(PacaMSG result)
			throws Exception;

	/**
	 * 当我们确定了业务结果是对的，在这里进行相关的业务数据处理， 以及任何相关的业务缓存。
	 * 
	 * @param result
	 * @return 当成功后业务的处理逻辑，需要miner於bizmodel之中以便於bizReceiver接收到业务结果
	 *         时切换到目标状态进行后续的业务交互
	 * @throws Exception
	 */
	protected abstract BizModel parsBizSuccess(PacaMSG result)
			throws Exception;

	/**
	 * 业务出现错误时，进行相关的错误处理，返回错误信息，以便业务处理者进行相关的状态切换或用户提示信息传递。
	 * 
	 * @param result
	 * @return 返回错误信息方便开销者进行对应处理
	 * @throws Exception
	 */
	protected abstract BizErrorModel parsBizFailed(PacaMSG result)
			throws Exception;
}
