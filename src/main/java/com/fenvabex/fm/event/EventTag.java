/*
 * Wraps a tag string as a value whose equality and hash depend only on that string; two null tags
 * count as equal.
 */
package com.fenvabex.fm.event;

class EventTag {
	public final static String DEFAULT_TAG = "default_tag";
	
	public String tag = DEFAULT_TAG;
	
	EventTag(String tag) {
		// Replaces the default, so passing null leaves tag null.
		this.tag = tag;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null tag hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EventTag other = (EventTag) obj;
		if (tag == null) {
			if (other.tag != null)
				return false;
		} else if (!tag.equals(other.tag))
			return false;
		return true;
	}
	
}
