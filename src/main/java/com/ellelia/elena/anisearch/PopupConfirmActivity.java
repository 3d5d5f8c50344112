/*
 * Shows a confirm or cancel popup as its own Activity, set up through a Builder. The Builder keeps
 * each popup's settings, including the caller's Context and click listeners, in a static map keyed
 * by id; only the Builder, whose Context field is transient, travels in the Intent, so the
 * Activity finds the settings again by id within the same process. A second static map records
 * which ids are on screen, so a duplicate launch for an id closes itself. Both entries are removed
 * when the popup closes by a button or the back key, after the out-animation.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PopupConfirmActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key under which show passes the serialized Builder.
	 */
	private static String INTENT_SHARE_DATA = "INTENT_SHARE_DATA";
	Builder builder;
	protected TextView textMessage;
	protected Button btnOk;
	protected Button btnCancel;
	protected View layoutPopup;
	PopupInfo popupInfo;
	
	/**
	 * Ids currently on screen: added in onCreate once a popup is accepted, removed when it closes.
	 */
	private static final Map<Long, PopupInfo> showingPopupInfoMap = new HashMap<Long, PopupConfirmActivity.PopupInfo>();
	
	/**
	 * Defaults: blue OK and black cancel drawables, "확인" and "취소" as texts, back key enabled.
	 */
	private static class PopupInfo implements Serializable{
		private static final long serialVersionUID = -2380873499305651395L;
		Context mContext;
		String message;
		int okBtnResourceId = R.drawable.btn_blue_n;
		int cancelBtnResourceId = R.drawable.btn_black_n;
		View.OnClickListener okClickListener;
		View.OnClickListener cancelClickListener;
		String okBtnText = "확인";
		String cancelBtnText = "취소";
		boolean isBackKeyActive = true;
	}
	
	public static class Builder implements Serializable {
		private static final long serialVersionUID = 1379940628045839950L;
		/**
		 * Settings by id, including the Context and listeners, until the popup closes. Building
		 * again with the same id replaces the earlier settings.
		 */
		private static final Map<Long, PopupInfo> popupInfoMap = new HashMap<Long, PopupInfo>();
		private long id = 0;
		/**
		 * Transient, so the copy read from the Intent has a null Context; setMessage(int) only
		 * works on the Builder the caller created.
		 */
		private transient Context mContext;

		/**
		 * Registers a fresh PopupInfo under this id; every setter looks it up again by id, so it
		 * changes whichever entry is registered for the id at that moment.
		 */
		public Builder(Context context, long id) {
			PopupInfo popupInfo = new PopupInfo();
			
			popupInfo.mContext = context;
			mContext = context;
			this.id = id;

			popupInfoMap.put(id, popupInfo);
		}

		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}

		public Builder setMessage(String message) {
			// Setters are only valid until the popup with this id closes, since closing removes
			// the entry and the lookup then returns null.
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.message = message;
			return this;
		}
		
		
		public Builder setMessage(int message) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.message = mContext.getResources().getString(message);

			return this;
		}

		public Builder setOkClickListener(View.OnClickListener listener) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okClickListener = listener;
			return this;
		}

		public Builder setCancelClickListener(View.OnClickListener listener) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelClickListener = listener;
			return this;
		}

		public Builder setOkBtnResourceId(int resourceId) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okBtnResourceId = resourceId;
			return this;
		}

		public Builder setCancelBtnResourceId(int resourceId) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelBtnResourceId = resourceId;
			return this;
		}

		public Builder setOkBtnText(String text) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okBtnText = text;
			return this;
		}

		public Builder setCancelBtnText(String text) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelBtnText = text;
			return this;
		}

		/**
		 * FLAG_ACTIVITY_NEW_TASK lets the stored Context be a non-Activity context, which Android
		 * requires the flag for when starting an Activity.
		 */
		public void show() {
			PopupInfo popupInfo = popupInfoMap.get(id);
			
			Intent intent = new Intent(popupInfo.mContext, PopupConfirmActivity.class);
			intent.putExtra(INTENT_SHARE_DATA, this);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popupInfo.mContext.startActivity(intent);
		}

		/**
		 * 백키 이벤트 화면 실행 유무.
		 * @param isActive 초기값 true, false이면 백키 액션 없음
		 */
		public Builder setBackKeyActive(boolean isActive) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.isBackKeyActive = isActive;
			return this;
		}
		
		/**
		 * Reads through the map by id, so it also works on the deserialized copy the Activity
		 * holds.
		 */
		public boolean isBackKeyActive() {
			PopupInfo popupInfo = popupInfoMap.get(id);
			return popupInfo.isBackKeyActive;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to precede setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		builder = (Builder) intent.getSerializableExtra(INTENT_SHARE_DATA);

		// Another instance for this id is already showing, so this one closes without registering.
		// A popup recreated with its saved state (after a rotation) is that same popup and stays.
		// Without its settings, when the process was restarted, there is nothing to show.
		if ((savedInstanceState == null && showingPopupInfoMap.containsKey(builder.id))
				|| !Builder.popupInfoMap.containsKey(builder.id)) {
			this.finish();
			return;
		} else {
			popupInfo = Builder.popupInfoMap.get(builder.id);
		}

		// Registered only after the checks above, so a closed duplicate never marks the id as
		// showing.
		showingPopupInfoMap.put(builder.id, popupInfo);

		setContentView(R.layout.popup_confirm);
		try {
			btnOk = (Button) this.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(this);
			btnOk.setText(popupInfo.okBtnText);

			btnCancel = (Button) this.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(this);
			btnCancel.setText(popupInfo.cancelBtnText);

			textMessage = (TextView) this.findViewById(R.id.textMessage);
			textMessage.setText(popupInfo.message);
			// Lets a long message scroll inside the text view.
			textMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		} catch (Exception e) {
		}

		layoutPopup = (View) this.findViewById(R.id.layoutPopup);
	}

	@Override
	public void onClick(View v) {
		
		try {
			// Both buttons are disabled first so another tap during the out-animation cannot run a
			// listener or set the result a second time.
			btnCancel.setEnabled(false);
			btnOk.setEnabled(false);
			
			switch (v.getId()) {
			case R.id.btnOk: {
				if (popupInfo.okClickListener != null) {
					popupInfo.okClickListener.onClick(v);
				}

				this.setResult(Activity.RESULT_OK);
			}
				break;
			case R.id.btnCancel: {
				if (popupInfo.cancelClickListener != null) {
					popupInfo.cancelClickListener.onClick(v);
				}

				this.setResult(Activity.RESULT_CANCELED);
			}
				break;
			}
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popup_out);
			layoutPopup.startAnimation(animation);
			
			// Waits config_shortAnimTime so the out-animation can play, then drops both map
			// entries, which releases the stored Context and listeners, and finishes.
			layoutPopup.postDelayed(new Runnable() {
				@Override
				public void run() {
					showingPopupInfoMap.remove(builder.id);
					Builder.popupInfoMap.remove(builder.id);
					finish();	
				}
			}, getResources().getInteger(android.R.integer.config_shortAnimTime));
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Plays the in-animation on every resume, not only on the first show.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popup_in);
		layoutPopup.startAnimation(animation);
	};

	@Override
	public void onBackPressed() {
		// Does nothing when setBackKeyActive(false) was used.
		if (!builder.isBackKeyActive()) {
			return;
		}
		
		// Back acts like cancel but never calls the cancel listener.
		setResult(Activity.RESULT_CANCELED);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popup_out);
		layoutPopup.startAnimation(animation);
		
		layoutPopup.postDelayed(new Runnable() {
			@Override
			public void run() {
				showingPopupInfoMap.remove(builder.id);
				Builder.popupInfoMap.remove(builder.id);
				finish();
			}
		}, getResources().getInteger(android.R.integer.config_shortAnimTime));
	}
}
