/*
 * Read-only view over a JSON article; each getter returns one field as a string, or null when the
 * key is missing.
 */
package rentebex.model;

import org.json.JSONObject;

public class Article extends JsonModel {
    public Article(JSONObject json) {
        super(json);
    }

    public String getContent() {
        return getValue("content");
    }

    public String getHtml() {
        return getValue("html");
    }

    public String getTag() {
        return getValue("tag");
    }

    public String getTitle() {
        return getValue("title");
    }

    public String getUrl() {
        return getValue("url");
    }

    /**
     * Reads the "imageH" field; the next getter reads "imageV".
     */
    public String getGame720Image() {
        return getValue("imageH");
    }

    public String getMiniVerImage() {
        return getValue("imageV");
    }
}
