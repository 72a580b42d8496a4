// Stand-in for the share kit's own unchecked exception.
package com.facebook;

public class f extends RuntimeException {

	public f(String message) {
		super(message);
	}

	public f(String message, Throwable cause) {
		super(message, cause);
	}
}
