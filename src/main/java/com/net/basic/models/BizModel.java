/*
 * Fields common to every reply: command and subcommand, error code and message, and the passwd,
 * userid and ck values. It has plain getters and setters only.
 */
package com.net.basic.models;

/**
 * 说明：业务成功时交给BizResultReceiver的结果, 包含回复包PacaMSG的公共字段
 */
public class BizModel {

	private String cmd;
	private String subcmd;
	/**
	 * An int, so err stays 0 when never set; nothing here decides which value means success.
	 */
	private int err;
	private String errmsg;
	private String passwd;
	/**
	 * Also an int that defaults to 0 until set.
	 */
	private int userid;
	private String ck;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSubcmd() {
		return subcmd;
	}

	public void setSubcmd(String subcmd) {
		this.subcmd = subcmd;
	}

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}
}
