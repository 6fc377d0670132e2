/*
 * Holds a single process-wide mutable map from string keys to arbitrary values.
 */
package rentebex.baseframe.kengsdk;

import java.util.HashMap;
import java.util.Map;

public final class ValueStore {
	public static final Map<String, Object> values = new HashMap<>();
}
