package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ellelia.elena.anisearch.R;

/**
 * The "write" cell of the community board; callers look up writeBoardCellLayout and writeBoardText
 * and set the listeners themselves.
 */
public class CompWriteBoardView extends FrameLayout {
	
	private Context context;
	
	/**
	 * Both constructors store the context before initLayout runs, because initLayout reads this
	 * field; calling it first would find the field still null.
	 */
	public CompWriteBoardView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompWriteBoardView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the inflated cell this frame's child, so callers find
		// writeBoardCellLayout and writeBoardText on this view.
		inflater.inflate(R.layout.component_write_board_cell, this, true);
	}
}
