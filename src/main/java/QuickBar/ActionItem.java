/*
 * Holds one entry's title, icon and click listener through plain getters and setters; nothing is
 * checked, so each field stays null until it is set.
 */
package QuickBar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the QuickActionBar: title, icon and what a tap does.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	/**
	 * Only stored here; this class attaches it to no view.
	 */
	private View.OnClickListener clickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
