/*
 * Draws a page indicator, 20 pixels from the top edge at y = 10: a dashed white line when there is
 * one page, otherwise a horizontally centred row of small filled circles with the active page in
 * cyan. setActivePageIndex and scrollActivePage request a redraw; setPageCount does not, so a new
 * count shows only on the next draw.
 */
package com.alvefen.app.view.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class PageStatusBar extends View {
	public static int SCROLL_TO_LEFT = 0;
	public static int SCROLL_TO_RIGHT = 1;

	// page count
	private int mPageCount = 1;
	// active page index
	private int mActiveIndex = 0;
	private boolean mIsScrolling = false;

	public PageStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does not invalidate, so call setActivePageIndex or otherwise redraw afterwards.
	 */
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	public void setActivePageIndex(int index) {
		mActiveIndex = index;
		mIsScrolling = false;
		invalidate();
	}
	
	public void scrollActivePage(int dir, int posOffset){
		mIsScrolling = true;
		invalidate();
	}

	private void drawDash(Canvas canvas) {
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);

		Path path = new Path();
		path.moveTo(0, 10);
		path.lineTo(getWidth(), 10);

		// Dash intervals are 5 pixels drawn and 5 pixels gap, starting with a phase of 1.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}

	private void drawCircles(Canvas canvas) {
		// 圆的半径
		int circleRadius = 4;
		// 圆之间的间隔
		int circlePadding = 10;

		// 圆圈的数量为偶数个
		int startX = 0;
		// Centre-to-centre distance: 10 + 2 × 4 = 18 pixels.
		int circleInterval = circlePadding + 2 * circleRadius;
		if (mPageCount % 2 == 0) {
			int count = mPageCount / 2;
			int halfPadding = circlePadding / 2;
			// Centres the row on the view's middle, for example with 4 pages and width 200: 100 −
			// (3×4 + 5 + 10) = 73, giving centres 73, 91, 109 and 127, whose midpoint is 100.
			startX = getWidth() / 2 - ((2 * count - 1) * circleRadius + halfPadding + (count - 1) * circlePadding);
		} else {
			int count = (mPageCount - 1) / 2;
			// For example with 3 pages and width 200: count 1, so 100 − (8 + 10) = 82, giving
			// centres 82, 100 and 118.
			startX = getWidth() / 2 - (2 * circleRadius * count + circlePadding * (count));
		}

		for (int index = 0; index < mPageCount; index++) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			if (index == mActiveIndex) {
				paint.setColor(Color.CYAN);
			} else {
				paint.setColor(Color.WHITE);
			}
			canvas.drawCircle(startX, 10, circleRadius, paint);
			startX += circleInterval;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A count of 0 or less takes the circle branch, whose loop then draws nothing.
		if (mPageCount == 1) {
			drawDash(canvas);
		} else {
			drawCircles(canvas);
		}
	}
}
