/*
 * A dialog fragment that shows one editable text field with two buttons and hands the typed text
 * back to its host activity. The title, button labels and starting text come from the "setTitle",
 * "setPosButton", "setNegButton" and "setText" arguments, so the arguments must carry them before
 * the view is created. The save button and the keyboard Done action both end in onEditorAction,
 * which passes the text to the host and dismisses the dialog.
 */
package com.ixlavan.notablenotes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class EditListTitleDialog extends DialogFragment implements OnEditorActionListener
{
	private EditText mEditText;
	private Button posButton, negButton;

	public EditListTitleDialog() {}
	
	/**
	 * The host activity must implement this, since onEditorAction casts getActivity to it.
	 */
	public interface EditListTitleDialogListener 
	{
        void onFinishEditListTitleDialog(String inputText);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.edit_text_dialog, container);
		
	    mEditText = (EditText) view.findViewById(R.id.txt_your_name);
	    posButton = (Button) view.findViewById(R.id.save);
	    negButton = (Button) view.findViewById(R.id.cancel);
	    
	    getDialog().setTitle(getArguments().getString("setTitle"));
	    
	    posButton.setText(getArguments().getString("setPosButton"));
	    negButton.setText(getArguments().getString("setNegButton"));
	    
	    mEditText.setText(getArguments().getString("setText"));
	    
	    posButton.setOnClickListener(new OnClickListener() 
	    {	
			@Override
			public void onClick(View v) 
			{
				// Routes the save tap through the Done path, so both ways of confirming share one
				// code path.
				onEditorAction(mEditText, EditorInfo.IME_ACTION_DONE, null);
			}
		});
	    
	    negButton.setOnClickListener(new OnClickListener() 
	    {	
			@Override
			public void onClick(View v) 
			{
				// Cancel dismisses without calling the listener, so the host gets no text.
				getDialog().cancel();
			}
		});
	    
	    // Show soft keyboard automatically and request focus to field
	    mEditText.requestFocus();
	    getDialog().getWindow().setSoftInputMode(
	            LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    
	    mEditText.setOnEditorActionListener(this);
	    
	    return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Other actions return false, which leaves them to the default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) 
		{
            // Return input text back to activity through the implemented listener
            EditListTitleDialogListener activity = (EditListTitleDialogListener) getActivity();
            activity.onFinishEditListTitleDialog(mEditText.getText().toString());
            // Close the dialog and return back to the parent activity
            dismiss();
            return true;
        }
        return false;
	}
}
