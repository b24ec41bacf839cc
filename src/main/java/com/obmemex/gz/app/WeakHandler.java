package com.obmemex.gz.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the looper of the thread that creates it, holding its referent weakly: messages
 * that arrive after the referent is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> mReferent;

	public WeakHandler(T referent) {
		super();
		mReferent = new WeakReference<T>(referent);
	}

	@Override
	public void handleMessage(Message msg) {
		T referent = mReferent.get();
		if (referent != null) {
			handleWeakHandlerMessage(referent, msg);
		}
	}

	public abstract void handleWeakHandlerMessage(T referent, Message msg);
}
