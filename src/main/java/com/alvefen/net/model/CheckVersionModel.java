/*
 * Adds an untyped val to BizModel's common reply fields, so callers must check its runtime type
 * before use.
 */
package com.alvefen.net.model;

import com.net.basic.models.BizModel;

/**
 * checkversion的回复: val中含有userid之外的更新和同步信息
 */
public class CheckVersionModel extends BizModel {

	private Object val;

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}
}
