/*
 * Shows a real-name or agreement dialog whose texts and flow come from three config flags; a flag
 * counts as on only when its value is "use". The user must tick the agreement checkbox before
 * either button acts. The confirm button then either hands off to a third-party login through the
 * static Authentication.listener, or checks the typed ID number and name, waits, fetches the
 * server time and saves the identity with it. Results reach the caller through the SimpleCallback
 * passed in.
 */
package rentebex.dialog;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.authentication.Authentication;
import rentebex.baseframe.kengsdk.R;
import rentebex.callback.JsonCallback;
import rentebex.callback.SimpleCallback;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;
import rentebex.util.IdCardUtil;
import rentebex.util.Logger;

/**
 * 实名认证对话框
 */
public class RealNameDialog extends AlertDialog2 {
    /**
     * Assigned after super() returns, so it is still null while buildContent runs; the click
     * handlers read it only on a click, by which time it is set.
     */
    private SimpleCallback listener;

    public RealNameDialog(SimpleCallback listener) {
        // With all three flags off, the title is the real-name one, the confirm button gets the
        // submit text and the guest button is shown. Turning on only KENGSDK_INIT_PAY_CORE
        // switches the title and message to the agreement ones but keeps the submit text, because
        // USE_THIRD_PARTY_LOGIN is checked first for that button. The null callback has no effect,
        // since buildContent replaces both listeners.
        super(AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use") ? "协议确认" : "实名认证", AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use") ? "尊贵的用户，为了保障您在使用星河游戏服务的权益，请确认星河的用户隐私以及用户服务协议。" : "为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。", !AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "unuse").equals("use") ? "提交认证" : AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use") ? "进入游戏" : "账号登录", !AppContext.getConfigValue("NOT_ALLOWED_GUEST", "unuse").equals("use") ? "游客体验" : null, null);
        this.listener = listener;
    }

    /**
     * The checkbox comes from the bottom layout inflated in buildContent, and both buttons check
     * it before doing anything.
     */
    private Boolean getAgreed() {
        return findCheckBox(R.id.cheakbox).isChecked();
    }

    public void setAgreed(Boolean flag) {
        findCheckBox(R.id.cheakbox).setChecked(flag);
    }

    @Override
    protected void buildContent() {
        //判断是否用第三方登录
        if (!AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
            LayoutInflater layoutInflater = LayoutInflater.from(AppContext.getContext());
            layoutInflater.inflate(R.layout.v2_inputlist, findViewGroup(R.id.box));

            findTextView(R.id.fcmtz1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDialog.openUrl("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
                }
            });
            findTextView(R.id.fcmtz2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDialog.openUrl("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
                }
            });
        } else {
            super.buildContent();
        }
        // The agreement checkbox and its two links live in this bottom layout; in pay-core mode
        // its label row is hidden below.
        View bottomview = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.v2_authentication_bottom, findViewGroup(R.id.bottombox));
        findViewGroup(R.id.bottombox).setVisibility(View.VISIBLE);
        if (AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
            findViewGroup(R.id.bottomlabel).setVisibility(View.GONE);
        }
        //设置小字
        TextView userauthen1 = (TextView) bottomview.findViewById(R.id.userauthen1);
        userauthen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.openUrl("file:///android_asset/sxk_public.html", "【星河游戏】用户协议");
            }
        });
        TextView userauthen2 = (TextView) bottomview.findViewById(R.id.userauthen2);
        userauthen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.openUrl("file:///android_asset/sxk_private.html", "【星河游戏】隐私协议");
            }
        });

        // These listeners replace the ones AlertDialog2 set, because its constructor calls
        // buildContent after setting them.
        findButton(R.id.cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement, a separate notice dialog opens and this one stays; with it,
                // guest mode closes the dialog and reports onUnverified.
                if (!getAgreed()) {
                    //如果未选中用户协议
                    AlertDialog2.createConfirm("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
                } else {
                    RealNameDialog.this.dismiss();
                    if (listener != null) listener.onUnverified();
                }
            }
        });
        findButton(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!getAgreed()) {
                        AlertDialog2.createConfirm("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
                    } else {
                        // Pay-core mode needs only the agreement, so it closes the dialog and
                        // reports onUnverified without any identity check.
                        if (AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
                            RealNameDialog.this.dismiss();
                            if (listener != null) listener.onUnverified();
                        } else {
                            if (AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
                                // Whichever method fires closes this dialog, passes the same
                                // result on and clears the static field, so a later login no
                                // longer reaches this dialog.
                                Authentication.listener = new SimpleCallback() {
                                    @Override
                                    public void onUnverified() {
                                        RealNameDialog.this.dismiss();
                                        if (listener != null) listener.onUnverified();
                                        Authentication.listener = null;
                                    }

                                    @Override
                                    public void onVerified() {
                                        RealNameDialog.this.dismiss();
                                        if (listener != null) listener.onVerified();
                                        Authentication.listener = null;
                                    }
                                };
                                Logger.log("开始第三方账号登录");
                                // This dialog stays open until one of the two methods above is
                                // called.
                                KengSdk.getInstance().hasValidThirdPartyLogin();
                            } else {
                                // A ParseException thrown in this block ends in the outer catch,
                                // which shows the same message as a rejected ID.
                                if (IdCardUtil.isValid(findEditText(R.id.authid_edit).getText().toString(), findEditText(R.id.authname_edit).getText().toString())) {

                                    // With no buttons and no cancel, only the timestamp callbacks
                                    // below close this dialog.
                                    final AlertDialog2 loadingDialog = AlertDialog2.createWithClose("身份认证", "身份信息认证中，请稍等...", null);

                                    //延迟后完成认证
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs 2500 ms later on the looper of the thread that
                                            // built the Handler; here that is the click's UI
                                            // thread.
                                            AppContext.requestServerTime(new JsonCallback() {
                                                @Override
                                                public void onSuccess(JSONObject json) {
                                                    try {
                                                        //存储身份信息
                                                        loadingDialog.dismiss();
                                                        // The fields are re-read when the callback fires,
                                                        // and "data" must be a long timestamp. A missing or
                                                        // non-numeric value ends in the JSONException
                                                        // branch, with this dialog still open for a retry.
                                                        Authentication.saveIdentity(findEditText(R.id.authid_edit).getText().toString(), findEditText(R.id.authname_edit).getText().toString(), json.getLong("data"));
                                                        // Reached only after saveIdentity returns: closes
                                                        // the form, shows a toast and reports onVerified.
                                                        RealNameDialog.this.dismiss();
                                                        AppContext.showToast("实名信息认证成功");
                                                        if (listener != null) listener.onVerified();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        AlertDialog2.createConfirm("身份验证失败", "网络异常，请检查您的网络是否正常");
                                                    }
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    // A failed request closes only the loading dialog;
                                                    // the form stays open with its fields filled, ready
                                                    // to submit again.
                                                    loadingDialog.dismiss();
                                                    AlertDialog2.createConfirm("身份验证失败", "网络异常，请检查您的网络是否正常");
                                                }
                                            });
                                        }
                                    }, 2500);
                                } else {
                                    AlertDialog2.createConfirm("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
                                }
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    AlertDialog2.createConfirm("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
                }
            }
        });
    }
}
