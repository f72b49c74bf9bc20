/*
 * Shows a one-button alert built from fragment arguments. newInstance stores the message and the
 * optional title in a Bundle, and onCreateDialog reads them back to build an AlertDialog with the
 * alert icon, the title, the message and an OK button. Storing them as arguments rather than
 * fields lets onCreateDialog read them again when the fragment is recreated.
 */
package com.valtelin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An alert dialog that can be dismissed or cancelled by simply touching outside
 * the dialog or pressing the OK button.
 */
public class AlertDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	// ----------------------------------------------------------------------

	public static AlertDialogFragment newInstance(String info, String title) {
		// Delegates with a null reference.
		return newInstance(info, title, null);
	}

	public static AlertDialogFragment newInstance(String info, String title,
			String reference) {

		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("alert-message", info);
		// With no title the key is left out, so getString below yields null for infoTitle.
		if (title != null) {
			args.putString("info-title", title);
		}

		frag.setArguments(args);
		return frag;
	}

	// ----------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// allow this dialog to be dismissed if user
		// presses outside the dialog area
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);

	}

	// ----------------------------------------------------------------------

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// build a dialog box
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		String infoText = getArguments().getString("alert-message");
		String infoTitle = getArguments().getString("info-title");

		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle(infoTitle);
		b.setMessage(infoText);

		// The listener does nothing itself; the dialog closes because AlertDialog dismisses on a
		// button press.
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Lets the back key or a touch outside dismiss the dialog, as setCancelable in onCreate
		// does for the fragment.
		b.setCancelable(true);

		return b.create();
	}

	// ----------------------------------------------------------------------

	@Override
	public void onClick(DialogInterface dlg, int b) {

	}

	// ----------------------------------------------------------------------

}
