/*
 * Read-only view over a JSON comment; each getter returns one field as a string, or null when it
 * is absent.
 */
package rentebex.model;

import org.json.JSONObject;

public class Comment extends JsonModel {
    public Comment(JSONObject json) {
        super(json);
    }

    public String getComment() {
        return getValue("content");
    }

    /**
     * Returns the raw "man" field as a string, not a parsed value.
     */
    public String getSex() {
        return getValue("man");
    }

    public String getUserName() {
        return getValue("nickname");
    }

    public String getPraiseCount() {
        return getValue("praiseCount");
    }

    public String getCid() {
        return getValue("cid");
    }
}
