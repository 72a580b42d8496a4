// Stand-in for the share kit's Open Graph action: named values in the order they were put. A value
// is null, a String, Number or Boolean, a photo (j), a nested action (h), or a List of these.
package com.facebook.d.b;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class h {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public h put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<String> keySet() {
		return Collections.unmodifiableSet(values.keySet());
	}
}
