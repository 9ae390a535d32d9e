/*
 * Builds a non-cancelable dialog from the dialog_loading layout that shows the given message; the
 * caller must show and dismiss it.
 */
package com.quavetor.trans.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.dialog_base);
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.tv_loading_msg)).setText(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
