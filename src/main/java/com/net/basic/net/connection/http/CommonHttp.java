/*
 * Sends a PHP-serialized PacaMSG to the configured root URL over plain HTTP and parses the reply
 * back into a PacaMSG. setupPostMethod must run first to build the request. excute then picks the
 * POST or GET path by launchStyle, creates a fresh client with 20-second timeouts and no
 * redirects, reads the response, and shuts the client down.
 */
package com.net.basic.net.connection.http;

import com.net.basic.net.connection.AbsConnection;
import com.net.basic.net.connection.ConnectionConfig;
import com.net.basic.net.php.PacaMSG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * 说明：http连接控制和报文传输的具体格式问题
 * 
 * 
 */
public class CommonHttp extends AbsConnection {


	private HttpGet httpGet = null;
	private HttpPost httpPost = null;

	/**
	 * 
	 * @param launchStyle
	 *            请求方式
	 * */
	public CommonHttp(int launchStyle) {
		super(launchStyle);
	}

	/**
	 * 设定http的基本参数
	 **/
	private DefaultHttpClient setupBasicHttp() {

		// This assigns the params field that AbsConnection declares static, so all connection
		// instances share and overwrite one object. The client below reads it right away.
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				ConnectionConfig.CONN_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params,
				ConnectionConfig.CONN_TIME_OUT);

		// Each call builds a new client from these params. The handler returns false from
		// isRedirectRequested, so a 3xx reply is not followed and its body goes to getResponseInfo
		// as it is.
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		// 不跟随重定向
		httpClient.setRedirectHandler(new RedirectHandler() {

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context)
					throws ProtocolException {

				return null;
			}

			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {

				return false;
			}
		});

		return httpClient;
	}

	/**
	 * 不需要检查
	 * 
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws ParseException
	 * */
	@Override
	public PacaMSG excute() throws ClientProtocolException, IOException,ParseException,IllegalAccessException {

		PacaMSG modelRtn = null;

		// A launchStyle that is neither POST (0) nor GET (1) matches no case, and excute returns
		// null.
		switch (launchStyle) {
		case LAUNCH_STYLE_POST:
			modelRtn = excutePost();
			break;

		case LAUNCH_STYLE_GET:
			modelRtn = excuteGet();
			break;
		}

		return modelRtn;

	}

	/**
	 * 发出post请求并解析回复
	 * 
	 * 
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws ParseException
	 **/
	@Override
	protected PacaMSG excutePost() throws ClientProtocolException, IOException,ParseException,IllegalAccessException {

		PacaMSG modelRtn = null;

		DefaultHttpClient httpClient = setupBasicHttp();
		HttpResponse httpResponse = httpClient.execute(httpPost);

		// The body is read before shutdown, because shutting down the connection manager releases
		// the connection the entity streams from.
		modelRtn = getResponseInfo(httpResponse);
		httpClient.getConnectionManager().shutdown();

		return modelRtn;

	}

	/**
	 * 不需要检查
	 * 
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws ParseException
	 **/
	@Override
	protected PacaMSG excuteGet() throws ClientProtocolException, IOException,ParseException,IllegalAccessException {

		PacaMSG modelRtn = null;

		DefaultHttpClient httpClient = setupBasicHttp();
		HttpResponse httpResponse = httpClient.execute(httpGet);

		modelRtn = getResponseInfo(httpResponse);
		httpClient.getConnectionManager().shutdown();

		return modelRtn;

	}

	/**
	 * do not support
	 **/
	@Override
	public void setupGetMethod(PacaMSG pacaMsg) {

	}

	/**
	 * 不需要检查
	 * 
	 * @throws UnsupportedEncodingException
	 **/
	@Override
	public void setupPostMethod(PacaMSG pacaMsg)
			throws UnsupportedEncodingException {

		// The root path is taken as it stands at this moment, so ConnectionConfig.setRootPath must
		// be called before this.
		httpPost = new HttpPost(ConnectionConfig.getRootPath());

		// 设定发送包的报文格式
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// This local list shadows the static params field. The body is one form field named input
		// holding the PHP-serialized message. For example, serialized text s is sent as input=
		// followed by s URL-encoded in UTF-8.
		params
				.add(new BasicNameValuePair("input",
						pacaMsg2String(pacaMsg)));

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");

		httpPost.setEntity(entity);

	}
}
