/*
 * Loads the billing-point asset into a map from numeric id to Product, kept in ascending id order
 * by the TreeMap.
 */
package rentebex.config;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import rentebex.model.Product;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 计费点表 kengproductsv2.config：{计费点ID: {"name","description","price"}}
 */
public class ProductTable {
	private final Map<Integer, Product> products = new TreeMap<Integer, Product>();

	public ProductTable() {
		try {
			JSONObject json = new JSONObject(AppContext.readAsset("kengproductsv2.config"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// A non-numeric key or a malformed entry throws and ends the loop; entries put
				// before it stay in the table.
				products.put(Integer.valueOf(key), new Product(json.getJSONObject(key)));
			}
		} catch (Exception e) {
			Logger.w("读取计费点表失败：" + e.getMessage());
		}
	}

	public Product getProduct(int payId) {
		return products.get(payId);
	}

	public Map<Integer, Product> getProducts() {
		// Returns the live map itself, not a copy.
		return products;
	}
}
