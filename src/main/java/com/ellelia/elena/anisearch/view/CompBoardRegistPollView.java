/*
 * Edits one poll option while writing a post, with a text field, an image slot, an add-image icon
 * and a delete icon, all exposed as public fields. setPollItemImage fills the image slot and hides
 * the add icon, so the icon shows only until an image is set.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.R;

import java.io.File;

public class CompBoardRegistPollView extends FrameLayout {
	
	public EditText pollItemEditText;
	public ImageView pollImageView;
	public ImageView pollAddImageIconImage;
	public ImageView deleteImageView;
	
	public String imageUrl = "";
	public File imageFile;
	
	private Context context;
	
	public CompBoardRegistPollView(Context context) { super(context); this.context = context; initLayout(); }
	public CompBoardRegistPollView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompBoardRegistPollView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.component_board_regist_poll_cell, this, true);
		
		pollItemEditText = (EditText)layout.findViewById(R.id.pollItemEditText);
		pollImageView = (ImageView)layout.findViewById(R.id.pollImageView);
		pollAddImageIconImage = (ImageView)layout.findViewById(R.id.pollAddImageIconImage);
		deleteImageView = (ImageView)layout.findViewById(R.id.deleteImageView);
	}
	
	public View initLayoutHolder(View _holder) {
		
		setValue();
		
		return this;
	}
	
	private void setValue() {
		
	}
	
	/**
	 * A non-null bitmap is shown directly; otherwise Glide loads the file asynchronously. The
	 * imageFile and imageUrl fields are not updated here, so the caller must set them itself if it
	 * needs them.
	 */
	public void setPollItemImage(final Bitmap _imageBmp, File _imageFile) {
		
		if (_imageBmp != null) {
			pollImageView.setImageBitmap(_imageBmp);
		} else {
			GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(pollImageView);
			Glide.with(context).load(_imageFile).into(imageViewTarget);
		}
		
		// Hidden in both branches, even if the Glide load later fails.
		pollAddImageIconImage.setVisibility(View.GONE);
	}
}
