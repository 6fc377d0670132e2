/*
 * Base for models that wrap one JSONObject and read its fields as strings by key.
 */
package rentebex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel {
    private JSONObject json;

    public JsonModel(JSONObject json) {
        this.json = json;
    }

    /**
     * A missing key prints a stack trace and returns null instead of throwing.
     */
    public String getValue(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        if (json != null) {
            return json.toString();
        }
        return super.toString();
    }
}
