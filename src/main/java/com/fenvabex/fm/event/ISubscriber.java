/*
 * Receives each dispatched event as a plain Object, to inspect and cast.
 */
package com.fenvabex.fm.event;

public interface ISubscriber {

	void onEvent(Object event);
}
