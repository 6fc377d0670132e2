/*
 * Enforces minor-protection rules kept in local preferences. It records real-name identity and
 * age, and resets play time and monthly spending as server time advances. It gates purchases by
 * age and monthly total, and runs a per-minute play timer. verifyOnline should run before the
 * limits are checked, because it clears the stored minutes and spending that getLimitState and
 * canRecharge read. start posts a Runnable that adds one minute per tick and calls checkPlayLimit,
 * which turns getLimitState into a blocking dialog; the static handler doubles as the flag that a
 * timer is running.
 */
package rentebex.authentication;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.callback.AdCallback;
import rentebex.callback.ConfirmCallback;
import rentebex.callback.JsonCallback;
import rentebex.callback.SimpleCallback;
import rentebex.dialog.AlertDialog2;
import rentebex.dialog.RealNameDialog;
import rentebex.kengpay.PayManager;
import rentebex.model.Product;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;
import rentebex.util.DateUtils;
import rentebex.util.HolidayCalendar;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

/**
 * 防沉迷认证
 */
public class Authentication {

    /**
     * Pending per-minute task; cleared together with handler when a limit is reached.
     */
    private static Runnable timerTask;
    /**
     * Non-null while the play timer runs; start() will not create a second timer until this is set
     * back to null.
     */
    private static Handler handler;
    public static SimpleCallback listener;

    /**
     * 显示退出游戏对话框
     *
     * @param title   标题
     * @param message 内容
     */
    public static void showExitDialog(String title, String message) {
        AlertDialog2.create(title, message, "确认并退出游戏", null, new ConfirmCallback() {
            @Override
            public Boolean onConfirm(AlertDialog2 dialog) {
                // Confirming is the only action here, and it closes the app rather than letting
                // play continue.
                AppContext.close();
                return true;
            }

            @Override
            public Boolean onCancel(AlertDialog2 dialog) {
                return true;
            }
        });
    }

    /**
     * 在线验证
     *
     * @param forceRefresh 未使用
     * @param callback     回调方法
     */
    public static void verifyOnline(Boolean forceRefresh, final AdCallback callback) {
        // forceRefresh is ignored; whether stored counters reset depends only on server time and
        // stored state. JSON or network failures report code 400 and leave the counters untouched.
        AppContext.requestServerTime(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String lastResetDate = getResetDate(); //上次已存储的刷新时间
                try {
                    // The server value under "data" is formatted into the string form that is
                    // stored and later compared with equals, daysBetween and sameMonth.
                    String currentResetDate = DateUtils.formatDate(data.getLong("data")); //从服务器获取到的刷新时间

                    Boolean needRefresh;
                    if (lastResetDate == null) { // 第一次游戏
                        needRefresh = true;
                    } else {
                        if (isAuthenticated()) { // 已认证用户 刷新时间和上一次不一样才能刷新
                            needRefresh = !lastResetDate.equals(currentResetDate);
                        } else { // 未认证用户 超过15天才能刷新
                            long refreshDays = DateUtils.daysBetween(lastResetDate, currentResetDate); // 获得上一次和这次的同步时间相差的天数
                            // Strictly greater: a gap of exactly 15 days keeps the counters, while
                            // 16 days resets them.
                            needRefresh = refreshDays > 15;
                        }
                    }

                    if (needRefresh) {
                        // 不在同一个月则重置未成年人充值数据
                        if (lastResetDate == null || !DateUtils.sameMonth(lastResetDate, currentResetDate)) {
                            // Spending resets only on the first run or when the month changes, so
                            // a mid-month refresh for a verified user keeps the monthly total.
                            PrefsStore.putInt("keng_authentication_buymoney", 0);
                        }

                        // 重置防沉迷时长
                        PrefsStore.putInt("authentication_time", 0);
                        // 将本次同步时间保存起来
                        PrefsStore.putValue("authentication_reset", currentResetDate);
                    }

                    // 验证通过，回调
                    callback.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(400, "网络异常");
                }
            }

            @Override
            public void onError(String content) {
                callback.onError(400, "网络异常");
            }
        });
    }

    /**
     * 保存认证结果
     *
     * @param idCard   身份证号码
     * @param name     姓名
     * @param dateTime 当前时间戳
     */
    public static void saveIdentity(String idCard, String name, Long dateTime) {
        // 保存认证成功标识
        PrefsStore.putInt("authentication", 1);
        // 保存身份证号码
        PrefsStore.putValue("authentication_id", idCard);
        // 保存真实姓名
        PrefsStore.putValue("authentication_name", name);
        // 保存年龄信息
        String currentDate = new SimpleDateFormat("yyyy").format(new Date(dateTime));
        // Age is a plain year difference that ignores month and day, so a birthday later in the
        // year still counts as a full year. An 18-character number takes the year from characters
        // 6-9; any other length takes characters 6-7 plus 1900.
        int currentYear = Integer.parseInt(currentDate);
        int bornYear = idCard.length() == 18
                ? Integer.parseInt(idCard.substring(6, 10))
                : Integer.parseInt(idCard.substring(6, 8)) + 1900;
        PrefsStore.putInt("authentication_age", currentYear - bornYear);
    }

    /**
     * 付费成功后累计付费总额
     *
     * @param productId 产品id
     */
    public static void addBuyMoney(int productId) {
        int original = PrefsStore.getInt("keng_authentication_buymoney");
        Product product = PayManager.getInstance().productTable.getProduct(productId);
        int currentProductId = 0;
        if (product != null) {
            // The price is truncated to int before being added; despite its name, currentProductId
            // holds that price. An unknown product adds 0.
            currentProductId = (int) product.getPrice();
        }
        PrefsStore.putInt("keng_authentication_buymoney", original + currentProductId);
    }


    /**
     * 判断当前是否允许充值
     *
     * @param productId 产品id
     * @return 是否允许充值
     */
    public static Boolean canRecharge(int productId) {
        // 如果没有成功进行实名认证
        if (!isAuthenticated()) {

            String value = AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "unuse");
            // Unverified users are always refused. The prompt shown depends on whether third-party
            // login is configured, and neither branch changes the return value.
            if (value.equals("use")) { // 如果使用第三方登录
                KengSdk.getInstance().hasValidThirdPartyLogin();
            } else {
                RealNameDialog realNameDialog = new RealNameDialog(null);
            }
            return false;
        }

        // 用户年龄
        int age = getAge();
        // 用户支付总额
        int total = getRechargeTotal();

        Logger.log("输出当前未成年人年龄：" + age);
        Logger.log("输出当前支付总金额：" + total);

        // 如果年龄大于17则可以任意金额支付
        if (age >= 18) {
            return true;
        }

        // 年龄大于等于8小于16岁
        int money = 0;
        // Under 8 leaves money at 0, so total >= money always holds below and the under-8 message
        // is shown.
        if (age >= 8 && age < 16) {
            money = 200;
        }
        // 年龄大于等于16小于18岁
        else if (age >= 16 && age < 18) {
            money = 400;
        }

        // A total already at the cap is refused here; a purchase that would pass the cap is
        // refused below with the single-purchase message, which names both limits.
        if (total >= money) {
            String build;
            switch (money) {
                case 200:
                    // 8-16岁累计充值金额不能超过200
                    build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满16周岁，本月充值已累计200元，暂无法提供充值服务。";
                    AlertDialog2.createConfirm("温馨提示", build);
                    break;

                case 400:
                    // 16-18岁累计充值金额不能超过400
                    build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，本月充值已累计400元，暂无法提供充值服务。";
                    AlertDialog2.createConfirm("温馨提示", build);
                    break;

                case 0:
                    // 8周岁以下不能充值
                    build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满8周岁，暂无法提供充值服务。";
                    AlertDialog2.createConfirm("温馨提示", build);
                    break;
            }

            return false;
        }

        String build;
        // 找到产品
        Product product = PayManager.getInstance().productTable.getProduct(productId);
        // Only minors reach this lookup; adults already returned true, so their purchases do not
        // depend on the product being in the table.
        if (product != null) {
            // 8周岁以下不能充值
            if (age < 8) {
                return false;
            }
            // 8-16岁单次充值须低于50元
            if (age >= 8 && age < 16) {
                // Example: age 12 with 180 spent. A 30 item is refused because 210 exceeds 200, a
                // 20 item passes at exactly 200, and any item priced 50 or more is refused.
                if (product.getPrice() >= 50 || total + product.getPrice() > money) {
                    build = "8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。";
                    AlertDialog2.createConfirm("温馨提示", build);
                    return false;
                }

            } else if (age >= 16 && age < 18) {
                // 16-18岁单次充值须低于100元
                if (product.getPrice() >= 100 || total + product.getPrice() > money) {
                    build = "16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";
                    AlertDialog2.createConfirm("温馨提示", build);
                    return false;
                }
            }
        } else {
            build = "因服务器维护原因，充值入口暂时关闭，请稍后再试。";
            AlertDialog2.createConfirm("温馨提示", build);
            return false;
        }
        return true;
    }

    /**
     * 判断是否启用本地防沉迷检测
     */
    public static Boolean isLocalAddictionCheck() {
        // Guests and verified users alike: local checking is on only when third-party
        // anti-addiction is set to "unuse" or left unset.
        return AppContext.getConfigValue("USE_THIRD_PARTY_ADDICTION", "unuse").equals("unuse");
    }

    /**
     * 是否需要SDK登录
     */
    public static Boolean isNeedSdkLogin() {
        if (PrefsStore.getInt("isNeedKengSdkLogin") == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否已经成功实名认证
     */
    public static Boolean isAuthenticated() {
        if (PrefsStore.getInt("authentication") == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 实名认证数据重置时间
     *
     * @return String 上次数据重置的时间
     */
    public static String getResetDate() {
        // Null until verifyOnline first stores a date; verifyOnline treats null as a first run.
        return PrefsStore.getString("authentication_reset");
    }

    /**
     * 获取年龄
     *
     * @return Integer 未成年人年龄
     */
    public static int getAge() {
        return PrefsStore.getInt("authentication_age");
    }

    /**
     * 获取用户当前支付总额
     *
     * @return Integer 当前支付总额
     */
    public static int getRechargeTotal() {
        return PrefsStore.getInt("keng_authentication_buymoney");
    }

    /**
     * 累计游戏时间
     *
     * @return Integer 累计游戏时间（分钟）
     */
    public static int getPlayMinutes() {
        return PrefsStore.getInt("authentication_time");
    }

    /**
     * 获取当前游戏状态
     *
     * @return
     * 0:可以游戏
     * 1:处于22点到次日8点之间，不能游戏
     * 2:非节假日游戏已达90分钟
     * 3:节假日游戏已达180分钟
     * 4:未实名游戏已达60分钟
     */
    public static int getLimitState() {
        // 18以上的用户不受防沉迷检测影响
        if (getAge() >= 18) {
            // Adults skip every check, including the night curfew.
            return 0;
        }
        // 晚22点到早8点
        if (DateUtils.isInTimeRange(0, 0, 8, 0) || DateUtils.isInTimeRange(22, 0, 24, 0)) {
            return 1;
        }
        // 判断当前是否节假日
        Boolean isHoliday = HolidayCalendar.getInstance().isHoliday(DateUtils.today());
        // 如果是节假日，则可以游戏3小时
        int checkTime = isHoliday ? 3 * 60 : 90;
        if (!isAuthenticated()) {
            // Unverified players get 60 minutes whether or not it is a holiday.
            checkTime = 60;
        }

        // 达到最大游戏时长限制
        if (getPlayMinutes() >= checkTime) {
            // 未实名游戏
            if (checkTime == 60) {
                // Testing checkTime instead of isAuthenticated works because verified quotas are
                // 90 or 180, never 60.
                return 4;
            }
            // 非节假日
            if (!isHoliday) {
                return 2;
            }
            // 节假日
            else {
                return 3;
            }
        }
        // 允许游戏
        return 0;
    }

    /**
     * 防沉迷检测
     */
    public static Boolean checkPlayLimit() {
        // 0:可以游戏
        // 1:处于22点到次日8点之间，不能游戏
        // 2:非节假日游戏已达90分钟
        // 3:节假日游戏已达180分钟
        // 4:未实名游戏已达60分钟
        String build = "";

        // State 0 matches no case and falls through to return true.
        switch (getLimitState()) {
            case 1:
                build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，在00:00~08:00—22:00~24:00期间无法登陆游戏，请您合理安排时间。";
                // States 1-3 end the session through the exit dialog; only state 4 offers a way to
                // continue.
                showExitDialog("温馨提示", build);
                return false;

            case 2:
                build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，未满18周岁，非节假日游戏时间不得超过1.5小时。您今日的游戏时间已累计达到1.5小时，请您合理安排时间。";
                showExitDialog("温馨提示", build);
                return false;

            case 3:
                build = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，未满18周岁，节假日游戏时间不得超过3小时。您今日的游戏时间已累计达到3小时，请您合理安排时间。";
                showExitDialog("温馨提示", build);
                return false;

            case 4:
                build = "游客账号已累计游玩1小时，请完成实名认证后畅玩游戏。";
                AlertDialog2.create("温馨提示", build, "去实名认证", null, new ConfirmCallback() {
                    @Override
                    public Boolean onConfirm(AlertDialog2 dialog) {
                        RealNameDialog realNameDialog = new RealNameDialog(new SimpleCallback() {
                            @Override
                            public void onVerified() {
                                // After verification, start() checks the limits again under the
                                // new identity and goes on counting.
                                Authentication.start();
                            }

                            @Override
                            public void onUnverified() {
                                // start() is retried even when verification fails; it stops again
                                // at once if the 60-minute guest limit still holds.
                                Authentication.start();
                            }
                        });

                        return true;
                    }

                    @Override
                    public Boolean onCancel(AlertDialog2 dialog) {
                        return false;
                    }
                });
                // Returning false makes the running timer stop itself, so start() from the
                // verification callback can begin a fresh one.
                return false;
        }
        return true;
    }

    /**
     * 开始防沉迷计时
     */
    public static void start() {
        // The handler check keeps one timer at a time. checkPlayLimit runs only when local
        // checking is on; a false result has already shown its dialog, and no timer starts.
        if (handler == null && isLocalAddictionCheck() && checkPlayLimit()) {
            // The SDK config can turn counting off separately; the limit check above has still run
            // by this point.
            if (KengSdk.getInstance().getConfigValue("ADDICTION_NOT_USE", "use").equals("use")) {
                // A no-argument Handler binds to the calling thread's Looper, so start() must be
                // called from a thread that has one.
                handler = new Handler();
                timerTask = new Runnable() {
                    @Override
                    public void run() {
                        int minute = PrefsStore.getInt("authentication_time");
                        // The minute is counted before the check, so the tick that reaches the
                        // quota ends the timer immediately. Example: 89 stored on a non-holiday
                        // becomes 90, and state 2 stops the timer.
                        minute++;
                        PrefsStore.putInt("authentication_time", minute);
                        if (!checkPlayLimit()) {
                            handler.removeCallbacks(timerTask);
                            timerTask = null;
                            // Clearing handler lets a later start() create a new timer, for
                            // example after real-name verification.
                            handler = null;
                            return;
                        }
                        // 1分钟执行一次
                        handler.postDelayed(this, 1 * 60 * 1000);
                    }
                };
                // 1分钟执行一次
                handler.postDelayed(timerTask, 1 * 60 * 1000);
            }
        }
    }
}
