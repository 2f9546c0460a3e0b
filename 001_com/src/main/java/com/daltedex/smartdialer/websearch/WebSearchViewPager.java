/*
 * A ViewPager whose finger swiping stays off until setSwipeEnabled(true); pages can still be
 * changed from code.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WebSearchViewPager extends ViewPager {
	
	private boolean swipeEnabled = false;

	public WebSearchViewPager(Context context) {
		super(context);
	}
	
	public WebSearchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {		
		// Returning false without calling super lets child views, such as web pages, receive every
		// touch while swiping is off.
		if(swipeEnabled){
			return super.onInterceptTouchEvent(event);
		}
		
		return false;
	}
	
 	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
 		return super.canScroll(v, checkV, dx, x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		
		if(swipeEnabled){
			return super.onTouchEvent(event);
		}
	    
		return false;
	}
	
	public void setSwipeEnabled(boolean enabled){
		swipeEnabled = enabled;
	}
}
