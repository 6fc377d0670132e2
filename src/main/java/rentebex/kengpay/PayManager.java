/*
 * Singleton that reads the payment mapping config, initializes an app module for each configured
 * value and routes purchases to the primary payment channel. initialize must be called before
 * getInstance, which returns null until then. init() is a separate later step that starts the
 * payment modules named in the config.
 */
package rentebex.kengpay;

import rentebex.authentication.Authentication;
import rentebex.config.ConfigFile;
import rentebex.config.ProductTable;
import rentebex.loader.AppSdkLoader;
import rentebex.loader.PaymentLoader;
import rentebex.util.Logger;

/**
 * 支付管理器
 */
public class PayManager {
    private static PayManager instance; //该对象实例
    public ProductTable productTable; //计费点表
    public ConfigFile payConfig; //缓存支付映射配置文件配置表数据

    /**
     * 构造函数，加载支付映射配置表
     */
    public PayManager() {
        payConfig = new ConfigFile("kengpaysdkv2.config");
        productTable = new ProductTable();
        loadConfigs();
    }
    
    /**
     * 初始化
     */
    public static void initialize() {
        PaymentLoader.init();
        // Later calls rerun PaymentLoader.init but keep the first instance.
        if (instance == null) {
            instance = new PayManager();
        }
    }

    /**
     * 获取该对象单例
     */
    public static PayManager getInstance() {
        return instance;
    }

    /**
     * 遍历配置表中的每个key
     * 根据对应的值初始化APP模块
     */
    private void loadConfigs() {
        final String[]	keys = payConfig.getKeys();
        // A null key list means the config could not be read, so no app module is initialized.
        if (keys == null) {
            Logger.w("读取支付映射配置表失败，配置表为空");
            return;
        }
        for (final String key : keys) {
            final String name = payConfig.getValue(key); //取每个key对应的值
            if (name != null) {
                AppSdkLoader.initApplication(name); //初始化APP模块
            }
        }
    }

    /**
     * 初始化支付模块
     */
    public void init() {
        PaymentLoader.initPayments(payConfig.getPaymentNames());
    }

    /**
     * 收费实现
     *
     * @param payId 计费点ID
     */
    public void pay(final int payId) {
        if (PaymentLoader.getPrimary() != null) {
            // When canRecharge refuses, the purchase is dropped here without any message.
            if (Authentication.canRecharge(payId)) {
                PaymentLoader.getPrimary().pay(payId);
            }
        } else {
            ConfirmDialog.getInstance().show("温馨提醒", "该游戏的支付通道已关闭或不可用。");
        }
    }

}
