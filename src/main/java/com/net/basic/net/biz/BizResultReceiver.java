package com.net.basic.net.biz;

import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.connection.ConnectionError;

/**
 * 该接口用来实现业务状态改变的回调。 主要包含：业务开始，业务连接错误，业务处理失败，业务处理成功等
 * 
 * 除了业务开始外，任何连接都需要回复
 * 
 * 
 */
public interface BizResultReceiver {

	/**
	 * 业务开始
	 * 
	 * @param bizId
	 *            开始的业务id
	 * */
	void bizStarted(int bizId);

	/**
	 * 通讯连接错误
	 * 
	 * @param bizId
	 *            出现错误的业务id
	 * @param conn
	 *            连接错误时，对应的错误描述
	 */
	void connectError(int bizId, ConnectionError conn);

	/**
	 * 业务操作返回错误，需要界面把错误提示给用户
	 * 
	 * @param bizId
	 *            出现错误的业务id
	 * @param bizError
	 *            业务处理出现错误时，对应的错误描述，开销者直接根据该错误信息为用户避免提示，以及根据code进行其他错误处理逻辑
	 */
	void bizFailed(int bizId, BizErrorModel bizError);

	/**
	 * 业务操作返回成功，需要界面更新或切换
	 * 
	 * @param bizId
	 *            成功的业务id
	 * @param bizModel
	 *            业务处理结果的obj Model包装
	 */
	void bizSuccess(int bizId, BizModel bizModel);

}
