/*
 * Pairs a subscriber with an int priority. Equality and hash use only the subscriber, so a hash
 * set keeps at most one entry per subscriber, and the stored priority is the one from whichever
 * Subscription was added first.
 */
package com.fenvabex.fm.event;

/**
 * 订阅者与其优先级，同一订阅者视为同一订阅
 */
class Subscription {
	private final ISubscriber subscriber;
	private final int priority;

	Subscription(ISubscriber subscriber, int priority) {
		this.subscriber = subscriber;
		this.priority = priority;
	}

	ISubscriber getSubscriber() {
		return subscriber;
	}

	int getPriority() {
		return priority;
	}

	/**
	 * Priority is left out on purpose, so equal subscribers with different priorities still match.
	 */
	@Override
	public int hashCode() {
		return subscriber.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return subscriber.equals(((Subscription) obj).subscriber);
	}
}
