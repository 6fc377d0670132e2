/*
 * Builds a debug panel whose buttons all share one click listener that dispatches on the clicked
 * view id to SDK test actions: real or simulated payment by charge point, a test-payment toggle,
 * switching between the floating icon and the floating panel, info popups, sample play-time alerts
 * and showing ads by position id. inflateView must run before the panel is used, because it wires
 * each button to that listener and every later lookup reads contentView. The static test-pay flag
 * is shared by all instances and read through isTestPay, while the float mode belongs to one
 * instance. The ad buttons map the typed position id through the ad config and pass the key to
 * showAd, which reports why an ad could not appear.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.callback.ConfirmCallback;
import rentebex.callback.JsonCallback;
import rentebex.callback.SimpleCallback;
import rentebex.sdk.CallbackHub;
import rentebex.sdk.KengSdk;
import rentebex.dialog.AlertDialog2;
import rentebex.dialog.RealNameDialog;
import rentebex.kengpay.AdManager;
import rentebex.kengpay.ConfirmDialog;
import rentebex.kengpay.DebugTools;
import rentebex.listeners.Callback;
import rentebex.listeners.ConfirmListener;
import rentebex.loader.AdLoader;
import rentebex.nativead.BigBannerAd;
import rentebex.sdk.Ad;
import rentebex.sdk.BannerAd;
import rentebex.util.AppContext;
import rentebex.util.Logger;

public class DebugDialog extends DialogBuilder {
    /**
     * Static, so one value is shared by every panel instance and survives dismissing and
     * rebuilding the panel; it starts false and only the pay_btntest button changes it.
     */
    private static Boolean testPayEnabled = false;


    /**
     * Per-instance float toggle: 1 means the icon is showing and 2 the panel. A new panel always
     * starts at 1 whatever is really visible, so its first press always switches to the panel.
     */
    private int floatMode = 1;
    /**
     * One listener serves every button and picks its branch by comparing view ids; a button not
     * wired in inflateView never reaches it, and a wired id without a branch, such as show_auth,
     * does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Locals shared by several branches; each branch assigns only the ones it uses.
            ConfirmListener confirmListener;
            ConfirmCallback callback;
            ConfirmDialog dialog;
            int vid = v.getId();
            if (vid == R.id.pay_btn) {
                dialog = ConfirmDialog.getInstance();
                confirmListener = new ConfirmListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(DialogBuilder sender) {
                        try {
                            // The input is parsed on this log line before pay is called, so a
                            // non-numeric entry such as "abc" throws here, the catch shows a toast
                            // and no payment starts.
                            Logger.info("支付ID：" + sender.getInputText() + " int=" + Integer.valueOf(sender.getInputText()));
                            KengSdk.getInstance().pay(Integer.valueOf(sender.getInputText()));
                        } catch (NumberFormatException e) {
                            AppContext.showToast("计费点须为数字：" + sender.getInputText());
                        }
                    }
                };
                // The listener is built first because showConfirm calls its onSure with the
                // dialog, which is how the typed charge point is read back.
                dialog.showConfirm("真实支付", "输入计费点", "支付", "取消", confirmListener);
            } else if (vid == R.id.pay_btntest) {
                String msg;
                // Each press flips the flag: false becomes true with a toast about the 0.01 test
                // amount, and the next press sets it back to false.
                if (testPayEnabled == false) {
                    testPayEnabled = true;
                    msg = "当前为测试支付：购买金额修改为测试金额0.01";
                } else {
                    testPayEnabled = false;
                    msg = "当前为真实支付：购买金额为计费点中真实金额";
                }
                AppContext.showToast(msg);
            } else if (vid == R.id.change_float) {
                // Mode 1, or any lower value, hides the icon, shows the panel and moves to 2; mode
                // 2 does the reverse. Both static views are used directly, so both must already
                // exist when this button is pressed.
                if (floatMode <= 1) {
                    floatMode = 2;
                    KengSdk.floatIconView.setVisibility(View.GONE);
                    KengSdk.floatPanelView.setVisibility(View.VISIBLE);
                } else {
                    floatMode = 1;
                    KengSdk.floatIconView.setVisibility(View.VISIBLE);
                    KengSdk.floatPanelView.setVisibility(View.GONE);
                }
            } else if (vid == R.id.pay_moni) {
                dialog = ConfirmDialog.getInstance();
                confirmListener = new ConfirmListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(DialogBuilder sender) {
                        try {
                            // Calls the pay callback directly with success true and the entered
                            // charge point, so the game is told a payment arrived without any pay
                            // call; non-numeric input is caught the same way as in the real
                            // payment branch.
                            CallbackHub.getPayCallback().onPostPay(true,Integer.valueOf(sender.getInputText()));
                        } catch (NumberFormatException e) {
                            AppContext.showToast("计费点须为数字：" + sender.getInputText());
                        }
                    }
                };
                dialog.showConfirm("模拟支付", "输入计费点", "到账", "取消", confirmListener);
            } else if (vid == R.id.sdkVersion) {
                // Only constructs the dialog; both result handlers are empty, so neither outcome
                // has any effect in this panel.
                new RealNameDialog(new SimpleCallback() {
                    @Override
                    public void onUnverified() {
                    }
                    @Override
                    public void onVerified() {
                    }
                });
            } else if (vid == R.id.comment_log) {
                ConfirmDialog.getInstance().showLog("AiLog", Logger.logFileName);
            } else if (vid == R.id.get_appid) {
                // Returns early when no KENG_APPID meta-data value is found, so no info box is
                // opened for a missing id.
                if (AppContext.getMetaData("KENG_APPID") == null) {
                    return;
                }
                ConfirmDialog.getInstance().showInfo("游戏appid", AppContext.getMetaData("KENG_APPID"));
            } else if (vid == R.id.show_auth) {

            } else if (vid == R.id.show_healthytime1) {
                // Each of the three sample alerts first dismisses the panel, then creates an alert
                // with an exit label, null as the second label and handlers that both just return
                // true.
                dismiss();
                callback = new ConfirmCallback() {
                    @Override
                    public Boolean onConfirm(AlertDialog2 alert) {
                        return true;
                    }

                    @Override
                    public Boolean onCancel(AlertDialog2 alert) {
                        return true;
                    }
                };
                AlertDialog2.create("游戏温馨提示", "根据健康系统限制，由于您是未成年玩家，每天22:00~次日8:00无法登陆游戏，请注意休息", "退出游戏", null, callback);
            } else if (vid == R.id.show_healthytime2) {
                dismiss();
                callback = new ConfirmCallback() {
                    @Override
                    public Boolean onConfirm(AlertDialog2 alert) {
                        return true;
                    }

                    @Override
                    public Boolean onCancel(AlertDialog2 alert) {
                        return true;
                    }
                };
                AlertDialog2.create("游戏温馨提示", "根据健康系统限制，由于你是未成年玩家，非节假日仅能游戏1.5小时。你今天已经进行游戏1小时，请注意休息", "退出游戏", null, callback);
            } else if (vid == R.id.show_healthytime3) {
                dismiss();
                callback = new ConfirmCallback() {
                    @Override
                    public Boolean onConfirm(AlertDialog2 alert) {
                        return true;
                    }

                    @Override
                    public Boolean onCancel(AlertDialog2 alert) {
                        return true;
                    }
                };
                AlertDialog2.create("游戏温馨提示", "根据健康系统限制，由于你是未成年玩家，非节假日仅能游戏1.5小时。你今天已经进行游戏1.5小时，不能继续游戏，请注意休息", "退出游戏", null, callback);
            } else if (vid == R.id.adParam) {
                DebugTools.showAdParams();
            } else if (vid == R.id.sdklist) {
                DebugTools.showSdkList();
            } else if (vid == R.id.paycodes) {
                DebugTools.showPayCodes();
            } else if (vid == R.id.cheakPhoneDebug) {
                dialog = ConfirmDialog.getInstance();
                // The answer comes from isDebugDevice, and the appended note tells how a device
                // becomes a test device.
                String str = (KengSdk.getInstance().isDebugDevice()?"属于测试机器":"非测试机器");
                str +="\n（当为测试机器时，会有一个测试悬浮球，用于测试SDK相关功能使用；添加android.rentebex.debug.test文件到SD卡可使设备成为测试设备。）";
                dialog.showInfo("是否为测试机器", str);
            } else if (vid == R.id.cheakLiuHai) {
                dialog = ConfirmDialog.getInstance();
                String str = (KengSdk.getInstance().isPayReady()?"属于刘海屏":"不属于刘海屏\n（注意：Android9.0以上可精准获取，以下版本需要根据平台实际情况处理。）");
                dialog.showInfo("是否为刘海屏", str);
            } else if (vid == R.id.cheakAdPos) {
                DebugTools.checkAdPosition();
            } else if (vid == R.id.dialogclose) {
                dismiss();
            } else if (vid == R.id.dialogclosebtu) {
                // Hides whichever float view is visible and dismisses the panel; if both are
                // visible both are hidden, and if neither is, nothing changes and the panel stays
                // open.
                if (KengSdk.floatIconView.getVisibility()==View.VISIBLE) {
                    KengSdk.floatIconView.setVisibility(View.GONE);
                    dismiss();
                }
                if (KengSdk.floatPanelView.getVisibility()==View.VISIBLE) {
                    KengSdk.floatPanelView.setVisibility(View.GONE);
                    dismiss();
                }
            } else if (vid == R.id.initad) {
                dialog = ConfirmDialog.getInstance();
                dialog.showInfo("当前渠道", AppContext.getChannel());
            } else if (vid == R.id.showinter) {
                dialog = ConfirmDialog.getInstance();
                confirmListener = new ConfirmListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(DialogBuilder sender) {
                        // Maps the typed position id to an ad key through the interstitial table;
                        // a position with no mapping gives null, which showAd reports.
                        String adKey = AdManager.getInstance().adConfig.getInterstitialKey(sender.getInputText());
                        showAd(adKey, sender.getInputText(), "插屏");
                    }
                };
                dialog.showConfirm("展示插屏", "输入广告标示", "展示", "取消", confirmListener);
            } else if (vid == R.id.shoevideo) {
                dialog = ConfirmDialog.getInstance();
                confirmListener = new ConfirmListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(DialogBuilder sender) {
                        // Same flow as the interstitial branch but uses the video table.
                        String adKey = AdManager.getInstance().adConfig.getVideoKey(sender.getInputText());
                        showAd(adKey, sender.getInputText(), "视频");
                    }
                };
                dialog.showConfirm("展示视频", "输入广告标示", "展示", "取消", confirmListener);
            } else if (vid == R.id.shoebanner) {
                dialog = ConfirmDialog.getInstance();
                confirmListener = new ConfirmListener() {
                    @Override
                    public void onChannel() {

                    }

                    @Override
                    public void onSure(DialogBuilder sender) {
                        // Uses the banner table; showAd also refuses a banner while another one is
                        // tracked as showing.
                        String adKey = AdManager.getInstance().adConfig.getBannerKey(sender.getInputText());
                        showAd(adKey, sender.getInputText(), "横幅");
                    }
                };
                dialog.showConfirm("展示横幅", "输入广告标示", "展示", "取消", confirmListener);
            } else if (vid == R.id.closebanner) {
                KengSdk.getInstance().closeBannerAd2();
            } else if (vid == R.id.shownative) {
                BigBannerAd.showBigBannerAd();
            } else if (vid == R.id.closenative) {
                BigBannerAd.closeBigBannerAd();
            } else if (vid == R.id.shenhe) {
                dialog = ConfirmDialog.getInstance();
                // Shows the review state as a plain text answer chosen from isInReview.
                dialog.showInfo("审核状态", KengSdk.getInstance().isInReview() ? "审核中" : "非审核");
            } else if (vid == R.id.servertime) {
                // The result arrives through the callback: an error shows its message, and success
                // shows the whole returned JSON object as text.
                AppContext.requestServerTime(new JsonCallback() {
                    @Override
                    public void onError(String error) {
                        ConfirmDialog.getInstance().showInfo("服务器时间", "发生错误：" + error);
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        ConfirmDialog.getInstance().showInfo("服务器时间", obj.toString());
                    }
                });
            } else if (vid == R.id.showexchangecode) {
                // Only registers a callback; this branch opens nothing itself, so the toasts
                // appear only when other code later calls onChannel or onSuccess.
                KengSdk.getInstance().registerCallback(new Callback() {
                    @Override
                    public void onChannel() {
                        AppContext.showToast("兑换取消");
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        AppContext.showToast("兑换成功：" + data.toString());
                    }
                });
            }
        }
    };

    // Shows the ad mapped to the given key, or reports why it cannot be shown
    private Ad showAd(String adKey, String posId, String typeName) {
        // A null key means the config has no entry for the position, for example a video id "v1"
        // with no mapping gives the failure text naming v1 and the video type.
        if (adKey == null) {
            ConfirmDialog.getInstance().showInfo("弹出" + typeName + "失败", "原因：" + posId + "没有" + typeName + "映射配置信息。");
            return null;
        }
        // Three outcomes follow: a loaded ad is shown; a missing ad reports that no instance was
        // created for the key; an ad that exists but is not loaded gets onLoad called plus a
        // failure message, so a later press may succeed.
        Ad ad = AdLoader.findAd(adKey);
        if (ad != null && ad.isLoaded()) {
            if (ad instanceof BannerAd) {
                // Only one banner is tracked at a time: a second banner is refused while
                // currentBanner is set, otherwise the new one is recorded before onShow.
                if (AdManager.getInstance().currentBanner != null) {
                    ConfirmDialog.getInstance().showInfo("弹出横幅失败", "原因：已有横幅在展示状态中，需要关闭横幅后才能展示第二次。");
                    return null;
                } else {
                    AdManager.getInstance().currentBanner = (BannerAd) ad;
                }
            }
            ad.onShow();
        } else if (ad == null) {
            ConfirmDialog.getInstance().showInfo("弹出" + typeName + "失败", "原因：" + posId + "没有初始化成功" + typeName + "实例(" + adKey + ")。");
        } else {
            ad.onLoad();
            ConfirmDialog.getInstance().showInfo("弹出" + typeName + "失败", "原因：" + posId + "没有成功加载" + typeName + "广告，已重新进行加载操作。");
        }
        // Every path returns null, including a successful show, and the click handlers ignore the
        // result.
        return null;
    }


    /**
     * Logs the flag on every call and returns the shared static value set by the toggle button.
     */
    public static Boolean isTestPay(){
        Logger.debug("测试面板输出当前是否为测试支付（测试支付会修改支付金额为0.01）："+testPayEnabled);
        return testPayEnabled;
    }

    @Override
    public DialogBuilder inflateView(int resId) {
        // The base inflate must run first so contentView exists before the lookups below; each
        // listed id must be a Button in the inflated layout or its cast fails.
        super.inflateView(resId);
        ((Button) contentView.findViewById(R.id.comment_log)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.get_appid)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.show_auth)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.show_healthytime1)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.show_healthytime2)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.show_healthytime3)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.pay_btn)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.pay_btntest)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.change_float)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.initad)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.showinter)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.shoevideo)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.shoebanner)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.closebanner)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.shownative)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.closenative)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.shenhe)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.servertime)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.showexchangecode)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.cheakAdPos)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.cheakLiuHai)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.cheakPhoneDebug)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.paycodes)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.sdklist)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.adParam)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.sdkVersion)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.pay_moni)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.dialogclose)).setOnClickListener(clickListener);
        ((Button) contentView.findViewById(R.id.dialogclosebtu)).setOnClickListener(clickListener);
        return this;
    }

    /**
     * Needs inflateView to have run; it changes only the height in the existing layout params and
     * sets them again so the ScrollView picks up the new height.
     */
    public DialogBuilder setScrollHeight(int height) {
        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = height;
        scrollView.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * Returns the height stored in the layout params, which may be a layout constant rather than a
     * pixel size until setScrollHeight has set one.
     */
    public int getScrollHeight() {
        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        return layoutParams.height;
    }

    /**
     * Only passes the context to the base builder; the content view and button wiring come later
     * from inflateView.
     */
    public DebugDialog(Context context) {
        super(context);
    }
}
