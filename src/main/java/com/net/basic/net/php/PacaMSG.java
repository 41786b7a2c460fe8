/*
 * Carries the request and reply fields that PHPSerializer converts to and from PHP serialized
 * form.
 */
package com.net.basic.net.php;

import java.util.HashMap;

/**
 * 复制php公用的模型,无内部方法
 * 
 * 
 */
public class PacaMSG  implements java.io.Serializable {

	private static final long serialVersionUID = -3037849197353001408L;

	public String cmd ="_cmd";
	
	public String subcmd = "_subcmd";
	
	/**
	 * err starts at -1 and val starts as an empty HashMap.
	 */
	public int err = -1;
	
	public String errmsg = "_errmsg";
	
	public String passwd ="_password";
	
	public int userid = 0;
	
	public String ck = "";
	
	public Object val = new HashMap<Object, Object>();
}
