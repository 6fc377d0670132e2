/*
 * Entry gate that runs before the game starts. On creation it sets up AppContext, initializes the
 * payment core depending on a config flag, and then checks that the device is online. Control then
 * moves through callbacks: a successful online check calls checkLoginAndStart, which either opens
 * GameStartActivity directly or shows the privacy agreement, and accepting that agreement leads
 * through handlePolicy to the real-name dialog. Every branch that opens GameStartActivity also
 * finishes this activity.
 */
package rentebex.activitys;

import android.os.Bundle;

import rentebex.authentication.Authentication;
import rentebex.baseframe.kengsdk.R;
import rentebex.callback.AdCallback;
import rentebex.callback.ConfirmCallback;
import rentebex.callback.SimpleCallback;
import rentebex.dialog.AlertDialog2;
import rentebex.dialog.RealNameDialog;
import rentebex.dialog.WebDialog;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;
import rentebex.util.PrefsStore;

public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_authentication);

        // Called before any other AppContext use in this activity, including the config lookups
        // below.
        AppContext.init(this);

        // The pay core is loaded and initialized only when KENGSDK_INIT_PAY_CORE is anything other
        // than "use". A missing key defaults to "unuse", so with no config the core is
        // initialized.
        if(!AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE","unuse").equals("use")) {
            KengSdk.loadPayCore();
            KengSdk.payCore.init();
        }

        // Nothing else happens synchronously here; the rest of the startup waits for the
        // verifyOnline callback.
        checkNetwork();
    }

    /**
     * An authenticated user goes straight to the game only if they are 18 or older or
     * checkPlayLimit passes. An authenticated user who fails both checks gets no dialog and no
     * navigation from this method. An unauthenticated user sees the privacy agreement, and both of
     * its buttons are routed to handlePolicy.
     */
    protected void checkLoginAndStart(){

        if(Authentication.isAuthenticated()){
            if(Authentication.getAge() >= 18 || Authentication.checkPlayLimit()) {
                // The flag is written only when third-party login is configured; otherwise any
                // stored value is left as it is.
                if(AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN","unuse").equals("use")) {
                    PrefsStore.putInt("isNeedKengSdkLogin",1);
                }
                AppContext.startActivityByName("rentebex.activitys.GameStartActivity");
                finish();
            }
        }else {
            // 弹出隐私协议
            WebDialog.createWeb(
                    "file:///android_asset/sxk_private.html",
                    "【岛小栈游戏】隐私协议",
                    "同意",
                    "不同意",
                    new ConfirmCallback() {
                        @Override
                        public Boolean onConfirm(AlertDialog2 dialog) {
                            handlePolicy(true);
                            return true;
                        }
                        @Override
                        public Boolean onCancel(AlertDialog2 dialog) {
                            handlePolicy(false);
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Declining only shows a reminder notice and starts nothing further. Accepting opens
     * RealNameDialog. Its verified and unverified callbacks both open GameStartActivity, so the
     * verification result does not block entry here.
     */
    private void handlePolicy(Boolean agreed) {
        if(!agreed) {
            AlertDialog2.createConfirm("温馨提示","请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
        }else {
            // 弹出注册框
            RealNameDialog realNameDialog = new RealNameDialog(new SimpleCallback() {
                @Override
                public void onVerified() {
                    AppContext.startActivityByName("rentebex.activitys.GameStartActivity");
                    finish();
                }
                @Override
                public void onUnverified() {
                    AppContext.startActivityByName("rentebex.activitys.GameStartActivity");
                    finish();
                }
            });
            realNameDialog.setAgreed(agreed);
        }
    }

    // 校验网络，不通过则弹框提示，重新校验
    private void checkNetwork() {
        Authentication.verifyOnline(false, new AdCallback() {
            @Override
            public void onError(int errorCode,String msg) {
                AlertDialog2.create("网络异常", "岛小栈游戏需要您允许访问互联网才能正常使用服务，如果您已允许互联网访问，请检查网络环境是否异常。", "确定", null, new ConfirmCallback() {
                    @Override
                    public Boolean onConfirm(AlertDialog2 dialog) {
                        // Confirm re-runs the whole check, and a new failure shows another dialog.
                        // The user can keep retrying until verifyOnline succeeds.
                        checkNetwork();
                        return true;
                    }
                    @Override
                    public Boolean onCancel(AlertDialog2 dialog) {
                        return true;
                    }
                });
            }
            @Override
            public void onSuccess() {
                // The success callback is the only path in this class that reaches
                // checkLoginAndStart.
                checkLoginAndStart();
            }
        });
    }

}
