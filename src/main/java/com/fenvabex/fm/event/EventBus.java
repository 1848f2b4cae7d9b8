/*
 * Keeps, per string tag, a list of subscribers sorted by descending priority, and hands each
 * posted event to every subscriber of its tag through eventHandler, highest priority first.
 * register and unRegister change the shared map under the instance lock, while post only fetches a
 * list under that lock and delivers the event outside it.
 */
package com.fenvabex.fm.event;

import android.util.Log;

import com.fenvabex.utils.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	/**
	 * volatile so that the double-checked locking in getDefault publishes a fully built instance.
	 */
	private static volatile EventBus sDefaultEventBus = null;
	private Map<String, CopyOnWriteArrayList<Subscription>> mSubscribers = 
								new ConcurrentHashMap<String, CopyOnWriteArrayList<Subscription>>();
	/**
	 * Each thread gets its own tag queue, so tags offered by one thread are drained only by that
	 * thread's post.
	 */
	private ThreadLocal<Queue<String>> mLocalTags 	 = new ThreadLocal<Queue<String>>(){
								@Override
								protected Queue<String> initialValue() {
									return new ConcurrentLinkedQueue<String>();
								}
							};
	private IEventHandler  		   eventHandler 	 = new UIThreadEventHandlerImp();

	private EventBus() {
	}
	
	public static EventBus getDefault() {
		if (sDefaultEventBus == null) {
			synchronized (EventBus.class) {
				if (sDefaultEventBus == null) {
					sDefaultEventBus = new EventBus();
				}
			}
		}
		return sDefaultEventBus;
	}
	
	public void post(Object event) {
		post(event, EventTag.DEFAULT_TAG);
	}
	
	public void post(Object event, String tag) {
		// The tag goes through this thread's queue, so a post made by a handler on the same thread
		// queues its own tag and drains it before this loop resumes.
		mLocalTags.get().offer(tag);
		
		Queue<String> tags = mLocalTags.get();
        while (!tags.isEmpty()) {
            List<Subscription> subscriptions; 
            synchronized (this) {
            	subscriptions = mSubscribers.get(tags.poll());
            }
            if (subscriptions != null && !subscriptions.isEmpty()) {
				// Iteration covers a snapshot of the list, so subscribers registered during
				// delivery take part only from the next post.
				for (Subscription subscription : subscriptions) {
					eventHandler.handleEvent(subscription.getSubscriber(), event);
				}
            }
		}
	}

	public void register(ISubscriber iSubscriber) {
		register(iSubscriber, EventTag.DEFAULT_TAG);
	}

	public void register(ISubscriber iSubscriber, String tag) {
		register(iSubscriber, tag, 0);
	}

	public void register(ISubscriber iSubscriber, String tag, int priority) {
		if (iSubscriber == null) {
			LogUtils.W("register failed, subscriber is null.");
			return;
		}
		
		synchronized (this) {
			Subscription subscription = new Subscription(iSubscriber, priority);
			CopyOnWriteArrayList<Subscription> subscriptions = mSubscribers.get(tag);
			if (subscriptions == null) {
				subscriptions = new CopyOnWriteArrayList<Subscription>();
				subscriptions.add(subscription);
			} else if (!subscriptions.contains(subscription)) {
				// keep the list ordered by descending priority
				int size = subscriptions.size();
				for (int i = 0; i <= size; i++) {
					// Strict greater-than puts a new subscriber after existing ones of equal
					// priority: with priorities 5, 3, 0 a new priority 3 fails at index 0 and 1
					// and is inserted at index 2, and i == size appends it when nothing is lower.
					if (i == size || priority > subscriptions.get(i).getPriority()) {
						subscriptions.add(i, subscription);
						break;
					}
				}
			} else {
				LogUtils.I("this subscriber is already register.");
			}
			
			// The put is what stores a newly created list; for an existing list it puts the same
			// object back.
			mSubscribers.put(tag, subscriptions);
		}
	}

	public void unRegister(ISubscriber subscriber) {
		if (subscriber == null) {
			return;
		}
		
		synchronized (this) {
			Iterator<CopyOnWriteArrayList<Subscription>> iterator = 
					mSubscribers.values().iterator();
			while (iterator.hasNext()) {
				CopyOnWriteArrayList<Subscription> subscriptions = iterator.next();
				if (subscriptions != null) {
					// Removing inside this loop works because the loop walks a snapshot of the
					// list; a tag left with no subscribers is then dropped from the map, so post
					// finds no list for it.
					for (Subscription subscription : subscriptions) {
						if (subscriber.equals(subscription.getSubscriber())) {
							subscriptions.remove(subscription);
							Log.d("", "### remove subscriber " + subscriber.getClass().getName());
						}
					}
				}
				
				if (subscriptions == null || subscriptions.size() == 0) {
					iterator.remove();
				}
			}
		}
	}
}
