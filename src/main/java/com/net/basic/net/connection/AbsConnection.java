package com.net.basic.net.connection;

import com.net.basic.net.php.PHPSerializer;
import com.net.basic.net.php.PacaMSG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 说明： 1.生命周期控制器，包含连接的创建及生命维持 2.请求的发出处理以及回复的解析过程 3.
 * 为了灵活起见，在内部不涉及任何具体业务逻辑内容(因为请求回复的具体格式，比如n口的验证方式，session的保持方式等需要剥离出去)
 * 
 * 该类有分好多种,需要开销者实现实际的连接过程,如http https怎么保持,具体的连接时的报文长度,验证等等需要自己填写。
 * 
 * 在完成request的回复生成后,该连接就要回复生成PacaMSG,可以在复制类解析该model
 * 
 * 
 */
public abstract class AbsConnection {
	// connection类型
	public static final int CONN_STYLE_HTTP = 0;
	/**
	 * The style constants reuse 0 and 1, so a connection style and a launch style cannot be told
	 * apart by value. Keep them in their own fields.
	 */
	public static final int CONN_STYLE_HTTPS = 1;

	// 发信息的方式
	public static final int LAUNCH_STYLE_POST = 0;
	public static final int LAUNCH_STYLE_GET = 1;

	// 连接时间约定
	protected final static int TIME_OUT = 20 * 1000;

	// 连接时的数据收发对象
	protected static HttpRequest request = null;

	/**
	 * Static: request and params are shared by every connection in the process, and CommonHttp
	 * replaces params on each request.
	 */
	protected static HttpParams params = null;

	// request方式类型
	protected int launchStyle = -1;

	/**
	 * 构造方法，需要设定具体的请求发送方式
	 * 
	 * @param launchStyle
	 *            请求发送方式
	 */
	public AbsConnection(int launchStyle) {

		this.launchStyle = launchStyle;
	}


	/**
	 * 将内部的PacaMSG通过php格式化成string
	 * 
	 * @param pacaMsg
	 * @return
	 */
	protected String pacaMsg2String(PacaMSG pacaMsg) {

		// The serialized bytes are decoded with the platform default charset.
		return new String(PHPSerializer.serialize(pacaMsg));
	}

	/**
	 * 将返回的结果转化成PacaMSG的对象
	 * 
	 * @param httpResponse
	 * @throws IllegalAccessException
	 * @throws ParseException
	 * @throws IOException
	 */
	protected PacaMSG getResponseInfo(HttpResponse httpResponse)
			throws IllegalAccessException, ParseException, IOException {

		// The status code is not checked, so any body goes to unserialize, including a redirect or
		// error page. A response without an entity makes EntityUtils throw. The body's bytes go
		// to unserialize as they came.
		byte[] rspnse = EntityUtils.toByteArray(httpResponse.getEntity());

		PacaMSG msgRtn = (PacaMSG) PHPSerializer.unserialize(
				rspnse, PacaMSG.class);

		return msgRtn;
	}

	/**
	 * 连接的建立,根据不同类型的模块进行不同的http,socket等有局统一的抽象接口定义，便于实现具体的细节问题。
	 * 
	 * @throws IllegalAccessException
	 * @throws IOException
	 */
	public abstract PacaMSG excute() throws ClientProtocolException, IOException,ParseException,IllegalAccessException;

	/**
	 * 请求的发出
	 * 
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws ParseException
	 */
	protected abstract PacaMSG excutePost() throws ClientProtocolException, IOException,ParseException,IllegalAccessException;

	protected abstract PacaMSG excuteGet() throws ClientProtocolException, IOException,IllegalAccessException,ParseException;

	/**
	 * 组合post请求
	 * 
	 * @param pacaMsg
	 *            发送的业务数据
     * @throws UnsupportedEncodingException 
	 */
	public abstract void setupPostMethod(PacaMSG pacaMsg) throws UnsupportedEncodingException;

	/**
	 * 组合get请求
	 * 
	 * @param pacaMsg
	 *            发送的业务数据
	 */	
    public abstract void setupGetMethod(PacaMSG pacaMsg);

}
