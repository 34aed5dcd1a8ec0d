/*
 * Resizes an activity's content view when the soft keyboard appears. attach finds the view and
 * registers a global layout listener. On each layout pass, adjustContentHeight compares the
 * window's visible height with the root height and sets the view's layout height to match.
 */
package com.dalsavo.pomodorotechnique.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutHelper {
	private View contentView;
	private ViewGroup.MarginLayoutParams contentParams;
	private boolean keyboardVisible = false;
	private int lastVisibleHeight;
	
	public static KeyboardLayoutHelper attach(Activity activity, int contentId) {
		return new KeyboardLayoutHelper(activity, contentId);
	}
	
	private KeyboardLayoutHelper(Activity activity, int contentId) {
		keyboardVisible = false;
		FrameLayout container = (FrameLayout) activity.findViewById(android.R.id.content);
		// A contentId of 0 or less selects the first child of android.R.id.content.
		if (contentId <= 0) {
			contentView = container.getChildAt(0);
		} else {
			contentView = container.findViewById(contentId);
		}
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		contentParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			adjustContentHeight();
			if (keyboardVisible) {
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};
	
	private void adjustContentHeight() {
		int currentVisibleHeight =  visibleFrameHeight();
        // lastVisibleHeight starts at 0, so the first pass always adjusts; later passes act only
        // when the visible height changes, so the layout that requestLayout triggers does not
        // adjust again.
        if (currentVisibleHeight != lastVisibleHeight)  {   
        	int rootViewHeight = contentView.getRootView().getHeight();
        	int keyboardHeight = rootViewHeight - currentVisibleHeight;
        	// A gap above a quarter of the root counts as a keyboard: root 1920 and visible 1000
        	// give 920 > 480, so height becomes 1000; visible 1850 gives 70, so height stays 1920.
        	if (keyboardHeight > (rootViewHeight/4)) {
        		//keyboard shows
        		contentParams.height = rootViewHeight - keyboardHeight;
        	} else {
        		contentParams.height = rootViewHeight;
        	}
        	contentView.requestLayout();
        	lastVisibleHeight = currentVisibleHeight;
        }   
	}
	
	private int visibleFrameHeight() {
		Rect visibleRect = new Rect();
		contentView.getWindowVisibleDisplayFrame(visibleRect);
		return visibleRect.bottom - visibleRect.top;
	}
}
