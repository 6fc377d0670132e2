/*
 * Backs the test panel: opens the debug dialog sized to 60% of screen height, and builds read-only
 * list dialogs of ad channel classes, loaded SDK names, billing points and per-slot ad load state.
 * Each list reads live state from AdManager, PayManager or the loaders at the moment it is opened,
 * so AdManager must be initialized and PayManager.getInstance must return an instance first.
 */
package rentebex.kengpay;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

import rentebex.activitys.DebugDialog;
import rentebex.activitys.DialogBuilder;
import rentebex.ads.AdItem;
import rentebex.baseframe.kengsdk.R;
import rentebex.loader.AdLoader;
import rentebex.loader.AppSdkLoader;
import rentebex.loader.PaymentLoader;
import rentebex.loader.PluginLoader;
import rentebex.model.Product;
import rentebex.util.AppContext;

/**
 * 测试面板及其信息对话框
 */
public class DebugTools {

    public static void showDebugPanel() {
        DebugDialog dialog = new DebugDialog(AppContext.getContext());
        dialog.inflateView(R.layout.rentebex_debugdialog);
        dialog.setTitle("测试面板");
        // Example: a screen 1920 pixels high gives a scroll height of 1152; the cast drops any
        // fraction.
        dialog.setScrollHeight((int) (AppContext.getContext().getResources().getDisplayMetrics().heightPixels * 0.6));
        dialog.show();
    }

    /**
     * Shared list dialog whose single OK button only dismisses it.
     */
    private static void showList(String title, ArrayList<String> items) {
        final DialogBuilder builder = new DialogBuilder(AppContext.getContext()).createDefault()
                .setTitle(title).setListItems(items);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        }).show();
    }

    public static void showAdParams() {
        AdManager.AdSdkConfig config = AdManager.getInstance().adConfig;
        ArrayList<String> items = new ArrayList<String>();
        for (String channel : config.getChannels()) {
            // One entry per channel listing its five placement classes; a missing placement prints
            // as the text null.
            items.add(channel + "\ninit: " + config.getInitClassName(channel)
                    + "\nstart: " + config.getStartClassName(channel)
                    + "\nad: " + config.getInterstitialClassName(channel)
                    + "\nbanner: " + config.getBannerClassName(channel)
                    + "\nvideo: " + config.getVideoClassName(channel));
        }
        showList("广告参数", items);
    }

    public static void showSdkList() {
        ArrayList<String> items = new ArrayList<String>();
        // Names are grouped by loader: app SDKs, payments, plugins, then ads.
        items.addAll(AppSdkLoader.getNames());
        items.addAll(PaymentLoader.getNames());
        items.addAll(PluginLoader.getNames());
        items.addAll(AdLoader.getNames());
        showList("已加载SDK", items);
    }

    public static void showPayCodes() {
        ArrayList<String> items = new ArrayList<String>();
        // The TreeMap keeps the list in ascending id order; an id 101 priced 6 shows as
        // 101：name（6元）.
        for (Map.Entry<Integer, Product> entry : PayManager.getInstance().productTable.getProducts().entrySet()) {
            items.add(entry.getKey() + "：" + entry.getValue().getName() + "（" + entry.getValue().getPrice() + "元）");
        }
        showList("计费点", items);
    }

    public static void checkAdPosition() {
        ArrayList<String> items = new ArrayList<String>();
        for (AdItem item : AdManager.getInstance().adItems) {
            // Three states: no ad instance, loaded, or not loaded; this only reads isLoaded and
            // starts no load.
            String state = item.ad == null ? "没有广告实例" : item.ad.isLoaded() ? "已加载" : "未加载";
            items.add(item.slot + "（类型" + item.getType() + "）：" + state);
        }
        showList("广告位", items);
    }
}
