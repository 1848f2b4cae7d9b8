/*
 * Strategy for delivering one event object to one subscriber.
 */
package com.fenvabex.fm.event;

public interface IEventHandler {

	void handleEvent(ISubscriber subscriber, Object event);
}
