/*
 * Base for a screen piece built from one inflated layout, whose widgets subclasses bind in
 * initWidget.
 */
package com.alvefen.app.view;

import android.app.Activity;
import android.view.View;

public abstract class AbsViews implements View.OnClickListener {
	protected Activity act;

	protected Object data;

	protected View view;

	public AbsViews(Activity act, int layout) {
		this.act = act;
		this.view = act.getLayoutInflater().inflate(layout, null);

		// The constructor calls initWidget before any subclass constructor body runs, so subclass
		// field initialisers are not yet applied inside it.
		this.initWidget();
	}

	protected abstract void initWidget();

	protected void initData() {

	}

	protected View getWidget(int id) {
		return this.view.findViewById(id);
	}

	public View getView() {
		return view;
	}

}
