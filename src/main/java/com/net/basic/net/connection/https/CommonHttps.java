/*
 * Keeps the AbsConnection contract for HTTPS without any network work: each execute method returns
 * null and neither setup method changes state.
 */
package com.net.basic.net.connection.https;

import com.net.basic.net.connection.AbsConnection;
import com.net.basic.net.php.PacaMSG;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 说明：https连接控制和报文传输的具体格式问题
 * 
 * 
 */
public class CommonHttps extends AbsConnection {

	public CommonHttps(int launchStyle) {
		super( launchStyle);
	}
	
	/**
	 * not support
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException */
	@Override
	public PacaMSG excute() throws ClientProtocolException, IOException {
		// A caller gets null here, so code that reads the reply must check for null before using
		// it.
		return null;
	}


	@Override
	protected PacaMSG excutePost() throws ClientProtocolException, IOException {
		return null;
	}


	@Override
	protected PacaMSG excuteGet() throws ClientProtocolException, IOException {
		return null;
	}

	@Override
	public void setupPostMethod(PacaMSG pacaMsg) {
		

	}

	@Override
	public void setupGetMethod(PacaMSG pacaMsg) {

	}
	
	
	

}
