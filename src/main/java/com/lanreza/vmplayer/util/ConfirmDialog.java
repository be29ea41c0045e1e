/*
 * Keeps the constructor's texts and builds a new Dialog with the message_dialog layout and style
 * on each show. The dialog and listener are kept in fields so that onClick, registered on both
 * buttons, can close the dialog and report the choice, which means show must run before any click.
 * Any view other than btn_positive counts as negative.
 */
package com.lanreza.vmplayer.util;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanreza.vmplayer.BaseApplication;
import com.lanreza.vmplayer.R;

/**
 * Two-button message dialog shown over the activity in front; either button closes it before the
 * listener hears the choice.
 */
public class ConfirmDialog implements View.OnClickListener {

	public interface Listener {
		public void onPositive();
		public void onNegative();
	}

	private String title;
	private String message;
	private boolean showNegative;
	private String positiveText;
	private String negativeText;

	private Dialog dialog;
	private Listener listener;

	/**
	 * With showNegative false the negative button is hidden.
	 */
	public ConfirmDialog(String title, String message, boolean showNegative, String positiveText, String negativeText) {
		this.title = title;
		this.message = message;
		this.showNegative = showNegative;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	public void show(Listener listener) {
		this.listener = listener;
		// The owner is whichever activity was last created or resumed, or null if BaseApplication
		// tracks none.
		dialog = new Dialog(BaseApplication.getInstance().getCurrentActivity(), R.style.message_dialog);
		dialog.setContentView(R.layout.message_dialog);

		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		Button positive = dialog.findViewById(R.id.btn_positive);
		Button negative = dialog.findViewById(R.id.btn_negative);
		positive.setText(positiveText);
		negative.setText(negativeText);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		// A hidden negative button keeps its text and listener but cannot be clicked while GONE.
		if (!showNegative)
			negative.setVisibility(View.GONE);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so a listener that calls show again on this object replaces the dialog
		// and listener without the old dialog staying open.
		dialog.dismiss();
		if (v.getId() == R.id.btn_positive)
			listener.onPositive();
		else
			listener.onNegative();
	}
}
