/*
 * Sends a "checkversion" request as an HTTP POST through the AbsCommunicator base and maps the
 * reply into a CheckVersionModel. checkVersion fills the PacaMSG header with empty strings and
 * zeros, including userid 0. It puts its four arguments under same-named keys in the val map, sets
 * the data and both connection styles, then calls start. The overrides judge a reply only by its
 * err code and copy its header fields into the model.
 */
package com.alvefen.net.biz;

import com.alvefen.net.model.CheckVersionModel;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.AbsCommunicator;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.AbsConnection;
import com.net.basic.net.php.PacaMSG;

import java.util.HashMap;

public class BizCheckVersion extends AbsCommunicator {

	public BizCheckVersion(BizResultReceiver receiver, int requestCode) {
		super(receiver, requestCode);
	}
	
	public void checkVersion(String uname, String platf, String softver, String syncver) {
		PacaMSG msg = new PacaMSG();
		msg.cmd = "checkversion";
		msg.subcmd = "";
		msg.err = 0;
		msg.errmsg = "";
		msg.passwd = "";
		msg.userid = 0;
		msg.ck = "";
		
		HashMap<Object, Object> mapVal = new HashMap<Object, Object>();
		mapVal.put("uname", uname);
		mapVal.put("platf", platf);
		mapVal.put("softver", softver);
		mapVal.put("syncver", syncver);
		msg.val = mapVal;
		
		this.setBizData(msg);
		this.setConnStyle(AbsConnection.CONN_STYLE_HTTP);
		this.setLaunchStyle(AbsConnection.LAUNCH_STYLE_POST);
		this.start();
	}

	@Override
	protected boolean parsBizResult(PacaMSG result) throws Exception {
		// A reply counts as successful only when err is exactly 0; any other value, negative
		// included, gives false.
		if( 0 == result.err) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected BizErrorModel parsBizFailed(PacaMSG result)
			throws Exception {
		System.out.println("failed");
		return null;
	}

	@Override
	protected BizModel parsBizSuccess(PacaMSG result) throws Exception {
		System.out.println("success");
		// Copies all seven header fields and hands over val whole, without reading any key from
		// it, unlike the song requests that pick named keys out of val.
		CheckVersionModel eventItem = new CheckVersionModel();
		eventItem.setCk(result.ck);
		eventItem.setCmd(result.cmd);
		eventItem.setErr(result.err);
		eventItem.setErrmsg(result.errmsg);
		eventItem.setPasswd(result.passwd);
		eventItem.setSubcmd(result.subcmd);
		eventItem.setUserid(result.userid);
		eventItem.setVal(result.val);
		return eventItem;
	}
}
