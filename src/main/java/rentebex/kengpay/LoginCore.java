/*
 * Constructing it only writes a debug log line; it keeps no state.
 */
package rentebex.kengpay;

import rentebex.util.Logger;

/**
 * 登录模块
 */
public class LoginCore {
    public LoginCore() {
        Logger.debug("LoginCore init");
    }
}
