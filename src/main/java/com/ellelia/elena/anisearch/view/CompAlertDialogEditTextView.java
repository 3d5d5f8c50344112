/*
 * Inflates a dialog body with a title and a text field and exposes both, with their container, as
 * public fields for the caller to fill and read. initLayoutHolder runs an empty setValue and
 * returns the view itself.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelia.elena.anisearch.R;

public class CompAlertDialogEditTextView extends FrameLayout {
	
	public FrameLayout alertDialogCellLayout;
	public TextView textTitle;
	public EditText alertDialogEditText;
	
	private Context context;
	
	public CompAlertDialogEditTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	public CompAlertDialogEditTextView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompAlertDialogEditTextView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view, so the returned layout is this view and the lookups below search
		// its new children.
		View layout = inflater.inflate(R.layout.component_alert_dialog_edittext_cell, this, true);
		
		alertDialogCellLayout = (FrameLayout)layout.findViewById(R.id.alertDialogCellLayout);
		textTitle = (TextView)layout.findViewById(R.id.textTitle);
		alertDialogEditText = (EditText)layout.findViewById(R.id.alertDialogEditText);
	}
	
	/**
	 * The holder argument is ignored; callers get this instance back.
	 */
	public View initLayoutHolder(View _holder) {
		
		setValue();
		
		return this;
	}
	
	private void setValue() {
		
	}
}
