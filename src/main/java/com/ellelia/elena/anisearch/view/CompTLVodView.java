package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.model.TimeLineModel;

/**
 * One video row of TLVideoListAdapter: the video's image, title and post date.
 */
public class CompTLVodView extends FrameLayout {
	
	private ImageView vodImageView;
	private TextView vodTitleText;
	private TextView vodDateText;
	
	/**
	 * The item from the last setData call. setValue reads it, so it must be set first.
	 */
	private TimeLineModel.TimelineVideoClass.VideoListData data;
	
	private Context context;
	
	/**
	 * With no AttributeSet constructor, this view can only be built in code, not inflated from
	 * XML.
	 */
	public CompTLVodView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.component_tl_vod_cell, this, true);
		
		vodImageView = (ImageView)layout.findViewById(R.id.vodImageView);
		vodTitleText = (TextView)layout.findViewById(R.id.vodTitleText);
		vodDateText = (TextView)layout.findViewById(R.id.vodDateText);
	}
	
	/**
	 * Takes Object because the generic TLVideoListAdapter hands over its item type T; the item is a
	 * TimeLineModel.TimelineVideoClass.VideoListData.
	 */
	public void setData(Object _data) {
		// Any item that is not a VideoListData throws ClassCastException here.
		data = (TimeLineModel.TimelineVideoClass.VideoListData)_data;
	}
	
	/**
	 * Ignores the holder and returns this view, bound to the last setData item.
	 */
	public View initLayoutHolder(View _holder) {
		
		// This is the only place the row is filled, so setData must be called before it.
		setValue();
		
		return this;
	}
	
	private void setValue() {
		vodTitleText.setText(data.feedTitle);
		vodDateText.setText(data.postTmCntnt);
		
		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(vodImageView);
		// Glide.with(context) ties the image load to that context's lifecycle.
		Glide.with(context).load(data.apndImgUrl).into(imageViewTarget);
	}
}
