/*
 * Delivers events to subscribers on the main thread.
 */
package com.fenvabex.fm.event;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上把事件交给订阅者
 */
class UIThreadEventHandlerImp implements IEventHandler {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void handleEvent(final ISubscriber subscriber, final Object event) {
		// On the main thread the subscriber runs synchronously before handleEvent returns; from
		// any other thread the call is posted and runs later, after messages already queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			subscriber.onEvent(event);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					subscriber.onEvent(event);
				}
			});
		}
	}
}
