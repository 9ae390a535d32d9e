/*
 * Stand-in for the sliding-menu library's SlideMenu (not on a package registry): a ViewGroup whose
 * first child is the menu and second the main screen; opening the menu slides the main screen
 * right by the menu's width.
 */
package net.ting.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {
	private boolean menuOpen = false;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public boolean isMainScreenShowing() {
		return !menuOpen;
	}

	public void openMenu() {
		menuOpen = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		getChildAt(1).setTranslationX(getChildAt(0).getWidth());
	}

	public void closeMenu() {
		menuOpen = false;
		getChildAt(1).setTranslationX(0);
		getChildAt(0).setVisibility(View.INVISIBLE);
	}
}
