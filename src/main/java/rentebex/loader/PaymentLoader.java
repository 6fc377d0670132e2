/*
 * Builds payment handlers by reflection from class names that the pay config maps to each channel,
 * and initialises each with the pay callback. It also keeps the first registered payment as
 * primary, plus a list of payments that implement LoginRecord. init must run before initPayments,
 * since register writes into the map and list that init creates.
 */
package rentebex.loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.sdk.CallbackHub;
import rentebex.lifecycle.LifecycleListener;
import rentebex.kengpay.ComponentRegistry;
import rentebex.kengpay.PayManager;
import rentebex.sdk.Payment;
import rentebex.sdk.LoginRecord;
import rentebex.util.MapUtils;
import rentebex.util.Logger;

public class PaymentLoader {

    private static Map<String, Payment> payments;
    /**
     * Set once, by the first successful registration. init does not clear it, so it survives a
     * re-init.
     */
    private static Payment primary;
    /**
     * Payments that also implement LoginRecord, kept in registration order.
     */
    private static ArrayList<LoginRecord> observers;

    /**
     * 支付加载器
     */
    public PaymentLoader() {
    }

    /**
     * 注册
     */
    private static void register(String className, Payment payment) {
        if (payment != null) {
            payments.put(className, payment);
            payment.onInit(CallbackHub.getPayCallback());
            // The order of the channel array decides this. For example, with channels A then B
            // both configured, A's payment becomes primary unless its creation returned null, in
            // which case B's does.
            if (primary == null) {
                primary = payment;
            }
            if (payment instanceof LoginRecord) {
                observers.add((LoginRecord) payment);
            }
        }
    }

    /**
     * 创建支付类
     */
    public static Payment createPayment(String className) {
        // Uses the first public constructor with no arguments. It returns null when the class is
        // missing or a caught reflection call fails.
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (Payment) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.log("支付类不存在：" + className);
        }
        return null;
    }

    /**
     * 初始化
     */
    public static void init() {
        // Recreates the map and the observer list but leaves primary as it is.
        payments = new HashMap<String, Payment>();
        observers = new ArrayList<LoginRecord>();
    }

    /**
     * 取行一个支付类名称数组
     */
    public static ArrayList<String> getNames() {
        return MapUtils.mapValuesToList(payments);
    }

    public static Payment getPrimary() {
        return primary;
    }

    public static ArrayList<LoginRecord> getObservers() {
        // Returns the live list, not a copy.
        return observers;
    }

    /**
     * The parameter shadows the static map of the same name, yet register still writes to the
     * field. There is no duplicate check, so a repeated channel builds a new instance that
     * replaces the map entry, runs onInit again and can add a second observer.
     */
    public static void initPayments(String[] payments) {
        if (payments == null) {
            return;
        }
        for (int i = 0; i < payments.length; i++) {
            String channelName = payments[i];
            String className = PayManager.getInstance().payConfig.getPayClassName(channelName);
            if (className != null) {
                Logger.log("开始初始化支付：" + className);
                Payment payment = PaymentLoader.createPayment(className);
                register(className, payment);
                if (payment != null && payment instanceof LifecycleListener) {
                    ComponentRegistry.getInstance().register((LifecycleListener) payment);
                }
            }
        }
    }
}
