/*
 * Shows a one-line text dialog and hands the typed text to the hosting activity. The title, the
 * button labels and the starting text all come from the arguments bundle. The save button and the
 * keyboard's done key both go through onEditorAction, which gives the text to the activity and
 * then dismisses the dialog. Cancel closes the dialog and returns nothing.
 */
package com.ixlavan.notablenotes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AddNoteDialog extends DialogFragment implements
		TextView.OnEditorActionListener {

	private EditText mEditText;
	private Button posButton, negButton;

	public AddNoteDialog() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_text_dialog, container);
		mEditText = (EditText) view.findViewById(R.id.txt_your_name);

		posButton = (Button) view.findViewById(R.id.save);
		negButton = (Button) view.findViewById(R.id.cancel);

		// The arguments must carry the keys setTitle, setPosButton, setNegButton and setText;
		// getArguments returns null when no bundle was set, so creating the dialog without
		// arguments fails here.
		getDialog().setTitle(getArguments().getString("setTitle"));

		posButton.setText(getArguments().getString("setPosButton"));
		negButton.setText(getArguments().getString("setNegButton"));

		mEditText.setText(getArguments().getString("setText"));

		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the save button through the same path as the keyboard's done key, so both
				// deliver the text the same way.
				onEditorAction(mEditText, EditorInfo.IME_ACTION_DONE, null);
			}
		});

		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().cancel();

			}
		});

		mEditText.requestFocus();
		// Shows the soft keyboard together with the dialog so the user can type at once.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mEditText.setOnEditorActionListener(this);

		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The hosting activity must implement AddNoteDialogListener, or the cast below throws
		// ClassCastException.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			// Return input text to activity
			AddNoteDialogListener activity = (AddNoteDialogListener) getActivity();
			activity.onFinishAddNoteDialog(mEditText.getText().toString());
			this.dismiss();
			return true;
		}
		// Returning false for any other action leaves it to the system's default handling.
		return false;
	}

	/**
	 * Hosting activities implement this to get the text when save or done is pressed; cancel
	 * delivers nothing.
	 */
	public interface AddNoteDialogListener {
		void onFinishAddNoteDialog(String inputText);
	}
}
