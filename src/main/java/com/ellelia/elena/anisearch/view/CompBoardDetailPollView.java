/*
 * Shows one poll option in a board detail. Construction inflates the cell and exposes its text,
 * count, image and layout views as public fields. Callers fill those fields and may set the option
 * image from a URL through Glide. The data fields pollItemSrl, pollCount, imageUrl and imageFile
 * are only stored for callers; this class never reads them.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.R;

import java.io.File;

	public class CompBoardDetailPollView extends FrameLayout {
	
	public FrameLayout pollImageLayout;
	public TextView pollItemText;
	public TextView pollCountText;
	public ImageView pollImageView;
	public ImageView doneImageView;
	public LinearLayout pollLinearLayout;
	public LinearLayout pollLinearLayoutSub;
	
	/**
	 * Data slots for the caller; none of them is read or written inside this class.
	 */
	public String pollItemSrl;
	public int pollCount;
	public String imageUrl = "";
	public File imageFile;
	
	private Context context;
	
	public CompBoardDetailPollView(Context context) { super(context); this.context = context; initLayout(); }
	public CompBoardDetailPollView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompBoardDetailPollView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.component_board_detail_poll_cell, this, true);
		
		pollLinearLayout = (LinearLayout)layout.findViewById(R.id.pollLinearLayout);
		pollLinearLayoutSub = (LinearLayout)layout.findViewById(R.id.pollLinearLayoutSub);
		pollImageLayout = (FrameLayout)layout.findViewById(R.id.pollImageLayout);
		pollItemText = (TextView)layout.findViewById(R.id.pollItemText); 
		pollCountText = (TextView)layout.findViewById(R.id.pollCountText); 
		pollImageView = (ImageView)layout.findViewById(R.id.pollImageView);
		doneImageView = (ImageView)layout.findViewById(R.id.doneImageView); 
	}
	
	public View initLayoutHolder(View _holder) {
		setValue();
		
		return this;
	}
	
	private void setValue() {
		
	}
	
	public void setPollItemImage(String _imageUrl) {
		// Glide loads asynchronously, bound to the context's lifecycle, so the image appears after
		// this returns. The imageUrl field is not updated by this call.
		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(pollImageView);
		Glide.with(context).load(_imageUrl).into(imageViewTarget);
	}
}
