/*
 * Asks the server for the song after a given id with a "getnsong" HTTP POST and maps the reply
 * into a GetSongModel. getnSong stamps the message with the user id from ApplicationData and sends
 * only the id in the val map; the other header fields are blank or zero. On success the reply's
 * val is read as a Map holding songpath, iconpath and xml, whose values become the model's
 * strings.
 */
package com.alvefen.net.biz;

import com.alvefen.common.ApplicationData;
import com.alvefen.net.model.GetSongModel;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.AbsCommunicator;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.AbsConnection;
import com.net.basic.net.php.PacaMSG;

import java.util.HashMap;
import java.util.Map;

public class BizGetNextSong extends AbsCommunicator {

	public BizGetNextSong(BizResultReceiver receiver, int requestCode) {
		super(receiver, requestCode);
	}
	
	public void getnSong(String id) {
		PacaMSG msg = new PacaMSG();
		msg.cmd = "getnsong";
		msg.subcmd = "";
		msg.err = 0;
		msg.errmsg = "";
		msg.passwd = "";
		// The user id is read from the shared ApplicationData when the request is built, so it is
		// the one current at that moment.
		msg.userid = ApplicationData.shareData().getUserId();
		msg.ck = "";
		
		HashMap<Object, Object> mapVal = new HashMap<Object, Object>();
		mapVal.put("id", id);
		msg.val = mapVal;
		
		this.setBizData(msg);
		this.setConnStyle(AbsConnection.CONN_STYLE_HTTP);
		this.setLaunchStyle(AbsConnection.LAUNCH_STYLE_POST);
		this.start();
	}

	@Override
	protected boolean parsBizResult(PacaMSG result) throws Exception {
		if( 0 == result.err) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected BizErrorModel parsBizFailed(PacaMSG result) throws Exception {
		return null;
	}

	@Override
	protected BizModel parsBizSuccess(PacaMSG result) throws Exception {
		System.out.println("success");
		GetSongModel eventItem = new GetSongModel();
		eventItem.setCk(result.ck);
		eventItem.setCmd(result.cmd);
		eventItem.setErr(result.err);
		eventItem.setErrmsg(result.errmsg);
		eventItem.setPasswd(result.passwd);
		eventItem.setSubcmd(result.subcmd);
		eventItem.setUserid(result.userid);
		
		// A val that is not a Map throws ClassCastException out of this method. String.valueOf
		// turns a missing key into the text "null", so an absent songpath gives the path "null",
		// not a null reference.
		Map mapVal = (Map)result.val;
		eventItem.setSongpath(String.valueOf(mapVal.get("songpath")));
		eventItem.setIconpath(String.valueOf(mapVal.get("iconpath")));
		eventItem.setXml(String.valueOf(mapVal.get("xml")));
		return eventItem;
	}

}
