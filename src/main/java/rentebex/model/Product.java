/*
 * JSON-backed product whose price is parsed from a string field.
 */
package rentebex.model;

import org.json.JSONObject;

public class Product extends JsonModel {
    public Product(JSONObject json) {
        super(json);
    }

    public String getDesc() {
        return getValue("description");
    }

    public String getName() {
        return getValue("name");
    }

    public float getPrice() {
        String value = getValue("price");
        // A missing price gives 0; "6.5" gives 6.5f, and non-numeric text throws
        // NumberFormatException.
        if (value == null) {
            return 0;
        }
        return Float.valueOf(value);
    }
}
