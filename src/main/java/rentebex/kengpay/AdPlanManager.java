/*
 * Fetches the ad configuration from a server endpoint and turns the JSON reply into three lookup
 * tables: plans (platform key to weight), ad points (each bound to one plan by key) and parameter
 * groups (key/value pairs). The constructor sends the request. Only a success callback whose code
 * is 0 fills the maps and platformKeys, and it then tells AdManager to refresh. Until that
 * callback has run, every getter returns null and platformKeys is null.
 */
package rentebex.kengpay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.callback.JsonCallback;
import rentebex.config.AdItem;
import rentebex.config.ParamConfig;
import rentebex.config.PlanConfig;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.MapUtils;

public class AdPlanManager {

    /**
     * Keyed by the point's JSON key; each AdItem holds its plan already passed through
     * filterByType for its own type.
     */
    private Map<String, AdItem> pointMap;
    private Map<String, PlanConfig> planMap;
    private Map<String, ParamConfig> paramMap;

    /**
     * Distinct platform keys seen across all plans, in first-seen order; null until a successful
     * reply is parsed.
     */
    public String[] platformKeys;

    public AdPlanManager() {
        pointMap = new HashMap<String, AdItem>();
        planMap = new HashMap<String, PlanConfig>();
        paramMap = new HashMap<String, ParamConfig>();
        Map<String, String> params = new HashMap<>();
        HttpUtil.request("kengsdk/api/getAdPointAndPlanList", params, new JsonCallback() {

            @Override
            public void onError(String resp) {
                // 请求失败时不做处理
            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger.i("广告位数据:" + response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        // Comma-terminated accumulator of platform keys; for example, weights
                        // listed for A, B, A give "A,B,", which becomes {"A","B"} after trimming
                        // and splitting.
                        String pKeys = "";
                        JSONObject plans = response.getJSONObject("data").getJSONObject("plans");
                        if (plans != null) {
                            Iterator<String> keys = plans.keys();
                            while (keys.hasNext()) {
                                String planKey = keys.next();
                                PlanConfig plan = new PlanConfig();
                                JSONArray planArr = plans.getJSONArray(planKey);
                                for (int i = 0; i < planArr.length(); i++) {
                                    JSONObject adPlat = planArr.getJSONObject(i);
                                    plan.put(adPlat.getString("platformKey"), adPlat.getInt("weight"));

                                    // A key is appended only if "key," is not already in the
                                    // accumulator, so a platform repeated across plans is listed
                                    // once.
                                    if (pKeys.indexOf(adPlat.getString("platformKey") + ",") == -1)
                                        pKeys += adPlat.getString("platformKey") + ",";
                                }
                                plan.name = planKey;
                                // When the USE_LOCAL_AD config value is anything other than
                                // "false", that value itself is used as a platform key and added
                                // with weight 100 to every plan.
                                if (!AppContext.getConfigValue("USE_LOCAL_AD", "false").equals("false")) {
                                    plan.put(AppContext.getConfigValue("USE_LOCAL_AD", "false"), 100);
                                    pKeys += AppContext.getConfigValue("USE_LOCAL_AD", "false") + ",";
                                }

                                planMap.put(planKey, plan);
                            }
                        }

                        // Drops the trailing comma; if no keys were found, pKeys stays empty and
                        // split yields a one-element array holding "".
                        if (pKeys.length() > 0) {
                            if (pKeys.lastIndexOf(",") == pKeys.length() - 1)
                                pKeys = pKeys.substring(0, pKeys.length() - 1);
                        }
                        platformKeys = pKeys.split(",");

                        // Points are parsed after plans because each point looks up its plan in
                        // planMap by planKey.
                        JSONObject points = response.getJSONObject("data").getJSONObject("points");
                        if (points != null) {
                            Iterator<String> keys = points.keys();
                            while (keys.hasNext()) {
                                String pointKey = keys.next();
                                AdItem adItem = new AdItem();
                                JSONObject point = points.getJSONObject(pointKey);
                                adItem.planKey = point.getString("planKey");
                                adItem.pointKey = point.getString("pointKey");
                                adItem.type = point.getInt("type");
                                // The point's plan is its named plan passed through filterByType
                                // with the point's type.
                                adItem.plan = planMap.get(adItem.planKey).filterByType(adItem.getType());
                                pointMap.put(pointKey, adItem);
                            }
                        }

                        JSONObject params = response.getJSONObject("data").getJSONObject("params");
                        if (params != null) {
                            Iterator<String> keys = params.keys();
                            while (keys.hasNext()) {
                                String paramKey = keys.next();
                                ParamConfig param = new ParamConfig();
                                param.name = paramKey;
                                JSONArray plan = params.getJSONArray(paramKey);
                                for (int i = 0; i < plan.length(); i++) {
                                    JSONObject adParam = plan.getJSONObject(i);
                                    param.put(adParam.getString("key"), adParam.getString("value"));
                                }
                                paramMap.put(paramKey, param);
                            }
                        }

                        // Runs only after all three maps are filled, so AdManager sees the
                        // complete set.
                        AdManager.getInstance().refresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public AdItem getPoint(String point) {
        // Returns null both for an unknown key and for a key mapped to null.
        if (pointMap.containsKey(point)) {
            AdItem ai = pointMap.get(point);
            if (ai != null)
                return ai;
        }
        return null;
    }

    /**
     * Null when the point is unknown, otherwise the filtered plan stored on that point.
     */
    public PlanConfig getPlanByPoint(String point) {
        AdItem pi = getPoint(point);
        if (pi != null)
            return pi.plan;
        return null;
    }

    public PlanConfig getPlan(String plan) {
        if (planMap.containsKey(plan))
            return planMap.get(plan);
        return null;
    }

    public ParamConfig getParams(String param) {
        if (paramMap.containsKey(param))
            return paramMap.get(param);
        return null;
    }

    public ArrayList<String> getPointKeys() {
        return MapUtils.mapValuesToList(pointMap);
    }

    public ArrayList<String> getParamKeys() {
        return MapUtils.mapValuesToList(paramMap);
    }

}
