/*
 * Collects a map's values as strings in key iteration order; a non-map argument or a null value
 * throws.
 */
package rentebex.util;

import java.util.ArrayList;
import java.util.Map;

public class MapUtils {
    public static ArrayList<String> mapValuesToList(Object mapObj) {
	        Map<?, ?> map = (Map<?, ?>) mapObj;
	        ArrayList<String> array = new ArrayList<String>();
	        for (Object key : map.keySet()) {
				array.add(map.get(key).toString());
			}
	        return  array;
	    }
}
