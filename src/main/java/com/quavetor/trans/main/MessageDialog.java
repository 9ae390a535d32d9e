/*
 * Shows a fixed message in the dialog_message layout and sends both buttons through one onClick;
 * cancelling by back press is turned off, so a button is the only way to close the dialog.
 */
package com.quavetor.trans.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A message with confirm and cancel; each closes the dialog, then calls its listener.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

	public interface OnConfirmListener {
		void onConfirm();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	private final OnConfirmListener confirmListener;
	private final OnCancelListener cancelListener;

	public MessageDialog(Context context, int theme, String message, OnConfirmListener confirmListener,
			OnCancelListener cancelListener) {
		super(context, theme);
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		setContentView(R.layout.dialog_message);
		setCancelable(false);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any click other than the confirm button goes to cancel; both listeners must be non-null,
		// since neither call checks for null.
		if (v.getId() == R.id.btn_confirm) {
			confirmListener.onConfirm();
		} else {
			cancelListener.onCancel();
		}
	}
}
