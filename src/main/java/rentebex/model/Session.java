/*
 * Login session fields plus a static shared instance and a static callback.
 */
package rentebex.model;

import rentebex.callback.SessionCallback;

public class Session {
    public String account;
    public String mobile;
    public String uid;
    public String token;
    public static SessionCallback config;

    public static Session instance;
}
