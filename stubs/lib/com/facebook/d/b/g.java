// Stand-in for the share kit's Open Graph share content: carries the action being shared.
package com.facebook.d.b;

public final class g {

	private final h action;

	public g(h action) {
		this.action = action;
	}

	/** The Open Graph action. */
	public h c() {
		return action;
	}
}
