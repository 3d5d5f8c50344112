/*
 * Inflates the board detail header layout into itself at construction and holds no references to
 * its children. initLayoutHolder calls an empty setValue and returns the view itself, ignoring the
 * holder argument.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ellelia.elena.anisearch.R;

public class CompBoardDetailHeaderView extends FrameLayout {
	
	private Context context;
	
	public CompBoardDetailHeaderView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	public CompBoardDetailHeaderView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompBoardDetailHeaderView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the header's views become children of this FrameLayout, so the
		// component can be placed straight into a list or layout.
		inflater.inflate(R.layout.component_board_detail_header_cell, this, true);
	}
	
	public View initLayoutHolder(View _holder) {
		
		setValue();
		
		return this;
	}
	
	private void setValue() {
		
	}
}
