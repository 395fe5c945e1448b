/*
 * A dialog fragment that shows one text field, a title and two buttons, all labelled from its
 * arguments bundle, and returns the typed text to its host activity. The save button and the
 * keyboard's done key both go through onEditorAction, which passes the text to the host's
 * onFinishEditDialog and then dismisses the dialog. The cancel button only cancels the dialog.
 * Arguments must be set before the dialog is shown.
 */
package com.ixlavan.notablenotes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextDialog extends DialogFragment
   implements TextView.OnEditorActionListener {
    private EditText mEditText;
    private Button posButton;
    private Button negButton;
    
    public EditTextDialog() {
        // Empty constructor required for DialogFragment
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_text_dialog, container);
        mEditText = (EditText) view.findViewById(R.id.txt_your_name);
        posButton = (Button) view.findViewById(R.id.save);
        negButton = (Button) view.findViewById(R.id.cancel);
        // getArguments() must be non-null and should carry the keys "setTitle", "setPosButton",
        // "setNegButton" and "setText".
        getDialog().setTitle(getArguments().getString("setTitle"));
        posButton.setText(getArguments().getString("setPosButton"));
        negButton.setText(getArguments().getString("setNegButton"));
        mEditText.setText(getArguments().getString("setText"));
        
        posButton.setOnClickListener(new View.OnClickListener() {
       	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     		   // The save click reuses the keyboard path by faking an IME_ACTION_DONE with a null
     		   // key event, so both paths return the text the same way.
     		   onEditorAction(mEditText, EditorInfo.IME_ACTION_DONE, null);
     		}
     	});
        
        negButton.setOnClickListener(new View.OnClickListener() {
       	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     		   getDialog().cancel();
     		}
     	});
        
        // Show soft keyboard automatically
        mEditText.requestFocus();
        // Asks the dialog window to show the soft keyboard as soon as it appears, with focus
        // already in the text field.
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }
 
    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }
 
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action returns false, so the EditText keeps its default handling for it.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Return input text to activity
            EditNameDialogListener activity = (EditNameDialogListener) getActivity();
            // The host activity must implement EditNameDialogListener or the cast above throws.
            // The text is handed over before dismiss() so the host receives it while the dialog is
            // still attached.
            activity.onFinishEditDialog(mEditText.getText().toString());
            this.dismiss();
            return true;
        }
        return false;
    }
}
