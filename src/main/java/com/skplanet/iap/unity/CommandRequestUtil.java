package com.skplanet.iap.unity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the query of a store command: {"method": method, "param": {"appid": appid, "product_id": [pid]}}.
 */
public class CommandRequestUtil {

	public String makeCommandRequest(String appid, String pid, String method, int cancel_flag) {
		JsonArray products = new JsonArray();
		products.add(pid);

		JsonObject param = new JsonObject();
		param.addProperty("appid", appid);
		param.add("product_id", products);
		// Only a change of product properties carries an action; cancel_flag 1 cancels the subscription.
		if ("change_product_properties".equals(method)) {
			param.addProperty("action", cancel_flag == 1 ? "cancel_subscription" : "subscription");
		}

		JsonObject query = new JsonObject();
		query.addProperty("method", method);
		query.add("param", param);
		return query.toString();
	}
}
