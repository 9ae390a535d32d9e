/*
 * A plain Dialog subclass that only passes the context on.
 */
package Tookit;

import android.app.Dialog;
import android.content.Context;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
