/*
 * Base for player fragments: it keeps a real-live flag and shows an OK alert that reports a play
 * failure to an optional listener.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.content.DialogInterface;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.gz.utils.DialogUtils;

public class PlayerBaseFragmennt extends CheckoutSupportBaseFragment {
	
	/**
	 * Only stored and returned here; subclasses decide what it means.
	 */
	private boolean isRealLive = false;
	/**
	 * Optional, and it may stay null, so the OK handler checks for null before calling it.
	 */
	private PlayFailListener playFailListener;
	interface PlayFailListener{

		void onPlayFail(); 
		
	}

	public boolean isRealLive() {
		return isRealLive;
	}

	public void setRealLive(boolean isRealLive) {
		this.isRealLive = isRealLive;
	}
	
	public void setPlayFailListener(PlayFailListener playFailListener){
		this.playFailListener = playFailListener;
	}
	
	
	/**
	 * The dialog shows the given text with one localized OK button; pressing OK triggers
	 * onPlayFail when a listener is set.
	 */
	protected void displayAlertMessage(String title){
		DialogUtils.createMessageAlertDialog(getActivity(), null,
				null, title,
				getLocalizedString(R.string.alert_button_ok), null, null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(playFailListener!= null){
							playFailListener.onPlayFail();
						}
					}
				}, true).show();
	}
	
}
