/*
 * Plays horizontal slide-in animations: each view starts off-screen, offset by its on-screen
 * bounds, and moves back to its laid-out position over 900 ms.
 */
package com.obmeren.obd.gpobdscanner.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewSlider {
	
	/**
	 * Returns the view's rectangle in screen coordinates, built from its on-screen location plus
	 * its width and height; for a null view it returns an empty Rect with all edges zero.
	 */
	private Rect getScreenBounds(View v) {
    	Rect r = new Rect();

		int[] coord = new int[2];

		if (v!= null) {
			v.getLocationOnScreen(coord);

			r.left = coord[0];
			r.top = coord[1];
			r.right = r.left + v.getWidth();
			r.bottom = r.top + v.getHeight();
		}
		
		return r;
	}
	
	public void slideInFromLeft(ImageView v) {
		Rect r = getScreenBounds(v);

		// The start offset is the left edge plus the width, to the left. For example, left 40 and
		// width 100 give -140, so the image begins just left of screen x 0.
		float xFrom = -((float) r.left + v.getWidth());
		float xTo = 0;
		
		Animation slideInFromLeft = new TranslateAnimation(xFrom, xTo, 0, 0);
		
		slideInFromLeft.setDuration(900);
		v.startAnimation(slideInFromLeft);
	}
	
	public void slideTextViews(TextView tv1, TextView tv2) {
		float xTo = 0;
		float yDelta = 0;
		
		// Each text view starts right of its own right edge by one more width, so both slide in
		// from past the right side.
		float xFrom2 = getScreenBounds(tv2).right + tv2.getWidth();
		float xFrom1 = getScreenBounds(tv1).right + tv1.getWidth();

		Animation slide2 = new TranslateAnimation(xFrom2, xTo, yDelta, yDelta);
		slide2.setDuration(900);
		
		Animation slide1 = new TranslateAnimation(xFrom1, xTo, yDelta, yDelta);
		slide1.setDuration(900);
		
		tv2.startAnimation(slide2);
		tv1.startAnimation(slide1);
	}
}
