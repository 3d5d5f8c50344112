/*
 * Builds a custom title bar whose child views are inflated only when setActionBar is called, not
 * in the constructors. setActionBar stores the caller's listener, inflates the layout, looks up
 * the buttons, title and search bar, then shows, hides or restyles them according to an AB_TYPE.
 * Taps on the four buttons go through one shared click listener to the matching callback of
 * IKidsTimeActionBarListener. The setters for background, button state, visibility and title use
 * fields filled by that inflation, so setActionBar must run before any of them.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.util.CompUtil;

public class ActionBarView extends FrameLayout {
	
	/**
	 * Layout presets for setActionBar. Each constant carries a fixed int code that getValue
	 * returns, but setActionBar switches on the constant itself, so the codes do not decide which
	 * branch runs.
	 */
	public enum AB_TYPE {
		LEFT_RIGHT(1), BACK(2), NONE(3), VODLIST(4), SEARCH(5), WEBVIEW(6), DOCREGIST(7), DOCDETAIL(8), LEFT(9);
		
        private int value;
        
        private AB_TYPE(int value) { this.value = value; }
        
        public int getValue() { return value; }
    };
	
	private FrameLayout actionbarLayout;
	private ImageView actionbarLeft;
	private ImageView actionbarRight;
	private ImageView actionbarRightAnother;
	private Button actionbarRightButton;
	
	private Context context;
	
	/**
	 * Receives the button callbacks. It is set in setActionBar before initLayout attaches the
	 * click listener, so no tap can reach a listener-less bar.
	 */
	private IKidsTimeActionBarListener listener;
	
	public TextView titleTextView;
	public RelativeLayout searchBar;
	
	/**
	 * Only the context is kept here; initLayout later needs it for the inflater, and
	 * CompUtil.setSelector needs it for the back icon.
	 */
	public ActionBarView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		this.context = context;
	}
	public ActionBarView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context = context;
	}
	public ActionBarView(Context context) { 
		super(context); 
		this.context = context;
	}
	
	/**
	 * Dispatches by view id, so one instance serves all four buttons, and a view with any other id
	 * is ignored. For example, a tap on actionbarRightAnother calls rightAnotherClicked.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.actionbarLeft: listener.leftClicked(); break;
				case R.id.actionbarRight: listener.rightClicked(); break;
				case R.id.actionbarRightAnother: listener.rightAnotherClicked(); break;
				case R.id.actionbarRightButton: listener.rightButtonClicked(); break;
			}
		}
	};
	
	public void setActionBar(IKidsTimeActionBarListener _listener, final AB_TYPE data) {
		this.listener = _listener;
		
		// Inflation must come before the switch, because every branch touches fields that
		// initLayout assigns.
		initLayout();
		//이미지 바뀜
		switch (data) {
			// NONE hides only the primary right icon and forces the left and second right icons
			// visible, keeping the layout's default images.
			case NONE: 
				actionbarRight.setVisibility(View.GONE);
				actionbarLeft.setVisibility(View.VISIBLE);
				actionbarRightAnother.setVisibility(View.VISIBLE);
				break;
				
			// The back-style presets swap the left icon for a normal/pressed back selector. BACK
			// leaves the second right icon as the layout defines it, while VODLIST, DOCREGIST and
			// DOCDETAIL also hide it and show the text button instead.
			case BACK: 
				actionbarRight.setVisibility(View.GONE);
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				break;
			case VODLIST:
				actionbarRight.setVisibility(View.GONE);
				actionbarRightAnother.setVisibility(View.GONE);
				actionbarRightButton.setVisibility(View.VISIBLE);
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				break;
			// SEARCH disables the three icon buttons rather than hiding them and reveals the
			// search bar; the text button is left as laid out.
			case SEARCH:
				setBtnState(false);
				searchBar.setVisibility(View.VISIBLE);
				break;
				
			// WEBVIEW is the only preset that forces the primary right icon visible, alongside the
			// back-style left icon.
			case WEBVIEW:
				actionbarRight.setVisibility(View.VISIBLE);
				actionbarRightAnother.setVisibility(View.GONE);
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				break;
			
			case DOCREGIST:
				actionbarRight.setVisibility(View.GONE);
				actionbarRightAnother.setVisibility(View.GONE);
				actionbarRightButton.setVisibility(View.VISIBLE);
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				break;
			case DOCDETAIL:
				actionbarRight.setVisibility(View.GONE);
				actionbarRightAnother.setVisibility(View.GONE);
				actionbarRightButton.setVisibility(View.VISIBLE);
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				break;
			// LEFT hides both right icons, keeps the back-style left icon and leaves the text
			// button unchanged.
			case LEFT: 
				CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
				actionbarRight.setVisibility(View.GONE);
				actionbarRightAnother.setVisibility(View.GONE);
				break;
			// LEFT_RIGHT reaches this branch, so it shows the layout exactly as inflated.
			default: 
				break;
		}
		
		this.invalidate();
	}
	
	
	/************************************************************
	 * Actionbar 배경 변경
	 ***********************************************************/
	public void setActionbarResouce(final int resId) {
		actionbarLayout.setBackgroundResource(resId);
	}
	
	/************************************************************
	 * 왼쪽, 오른쪽 버튼 상태변경
	 ***********************************************************/
	public void setBtnState(final boolean state) {
		// Enables or disables the three icon buttons together; the text button has its own setter,
		// setRightBtnState.
		actionbarRight.setEnabled(state);
		actionbarLeft.setEnabled(state);
		actionbarRightAnother.setEnabled(state);
	}
	
	/************************************************************
	 * 오른쪽버튼 상태변경
	 ***********************************************************/
	public void setRightBtnState(final boolean state) {
		actionbarRightButton.setEnabled(state);
	}
	
	public void setRightBtnText(final String text) {
		actionbarRightButton.setText(text);
	}
	
	public void setRightBtnVisible(final boolean visible) {
		if (visible==true) {
			actionbarRightButton.setVisibility(View.VISIBLE);
		} else {
			actionbarRightButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Toggles all four buttons as a group using GONE, so hidden buttons free their space; the
	 * title and search bar are untouched.
	 */
	public void setBtnVisiable(final boolean state) {
		if (state==true) {
			actionbarRight.setVisibility(View.VISIBLE);
			actionbarLeft.setVisibility(View.VISIBLE);
			actionbarRightAnother.setVisibility(View.VISIBLE);
			actionbarRightButton.setVisibility(View.VISIBLE);
		} else {
			actionbarRight.setVisibility(View.GONE);
			actionbarLeft.setVisibility(View.GONE);
			actionbarRightAnother.setVisibility(View.GONE);
			actionbarRightButton.setVisibility(View.GONE);
		}
	}
	
	/************************************************************
	 * 타이틀 설정
	 ***********************************************************/
	public void setTitle(final String title) {
		titleTextView.setText(title);
	}
	
	/**
	 * Takes a string resource id rather than literal text.
	 */
	public void setTitle(final int ids) {
		titleTextView.setText(ids);
	}
	
	/************************************************************
	 * ActionBarl 레이아웃 초기화
	 ***********************************************************/
	private void initLayout() {
		// Inflates with attachToRoot true, so the layout's views become children of this view and
		// the findViewById calls below search them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_action_bar, this, true);
		
		actionbarLayout = (FrameLayout)findViewById(R.id.actionbarLayout);
		actionbarLeft = (ImageView)findViewById(R.id.actionbarLeft);
		actionbarRight = (ImageView)findViewById(R.id.actionbarRight);
		actionbarRightAnother = (ImageView)findViewById(R.id.actionbarRightAnother);
		actionbarRightButton = (Button)findViewById(R.id.actionbarRightButton);
		searchBar = (RelativeLayout)findViewById(R.id.searchBar);
		
		// All four buttons share mOnClickListener, which tells them apart by id.
		actionbarLeft.setOnClickListener(mOnClickListener);
		actionbarRight.setOnClickListener(mOnClickListener);
		actionbarRightAnother.setOnClickListener(mOnClickListener);
		actionbarRightButton.setOnClickListener(mOnClickListener);
		
		// titleTextView and searchBar are public, so callers can reach them directly once
		// setActionBar has run.
		titleTextView = (TextView)findViewById(R.id.titleTextView);
	}
	
	/************************************************************
	 * Completement UI Action 인터페이스
	 ***********************************************************/
	public interface IKidsTimeActionBarListener { 
		public void leftClicked();
		public void rightClicked();
		public void rightAnotherClicked();
		public void rightButtonClicked();
	}
}
