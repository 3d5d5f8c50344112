/*
 * Inflates the detail image cell layout into itself during construction and keeps no references to
 * its children. initLayoutHolder calls an empty setValue and returns this view, ignoring its
 * argument.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ellelia.elena.anisearch.R;

public class CompDetailImageView extends FrameLayout {
	
	private Context context;
	
	public CompDetailImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	public CompDetailImageView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompDetailImageView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated views become children of this FrameLayout.
		inflater.inflate(R.layout.component_detail_image_cell, this, true);
	}
	
	public View initLayoutHolder(View _holder) {
		
		setValue();
		
		return this;
	}
	
	private void setValue() {
		
	}
}
