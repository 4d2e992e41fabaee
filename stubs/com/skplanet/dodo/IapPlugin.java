/*
 * Stand-in for the store payment plugin (billing service): not the real plugin, and no store is
 * reached. Each request gets a new id, returned under "req.id", and is answered later through the
 * callback on the main looper. A payment answers unpaid unless a test has called setPaid(true); a
 * command answers its query's method with code "0000" and nothing bought. An empty app id makes
 * no request and returns null; a payment for an empty product id is refused through onError.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private static final AtomicInteger lastId = new AtomicInteger();
	private static boolean paid = false;

	private final String server;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private IapPlugin(String server) {
		this.server = server;
	}

	public static IapPlugin getPlugin(Context context, String server) {
		return new IapPlugin(server);
	}

	/** Only a test's own call makes payments answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public Bundle sendPaymentRequest(String appid, String pid, String pname, String tid, String bpinfo,
			final RequestCallback callback) {
		if (appid == null || appid.isEmpty()) {
			return null;
		}
		final String id = server + "-" + lastId.incrementAndGet();
		if (pid == null || pid.isEmpty()) {
			mainHandler.post(() -> callback.onError(id, "9001", "no product id in the request"));
		} else {
			answer(id, "purchase", paid ? "0000" : "9100", (paid ? "paid: " : "not paid: ") + pname,
					paid ? "TX" + id + "-" + tid : "", paid ? appid + ":" + pid + ":" + id : "", paid ? 1 : 0, callback);
		}
		return bundle(id);
	}

	public Bundle sendCommandRequest(String query, final RequestCallback callback) {
		JsonObject request = JsonParser.parseString(query).getAsJsonObject();
		JsonElement appid = request.getAsJsonObject("param").get("appid");
		if (appid.isJsonNull() || appid.getAsString().isEmpty()) {
			return null;
		}
		String id = server + "-" + lastId.incrementAndGet();
		answer(id, request.get("method").getAsString(), "0000", "nothing bought", "", "", 0, callback);
		return bundle(id);
	}

	private void answer(String id, String method, String code, String message, String txid, String receipt, int count,
			final RequestCallback callback) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", message);
		result.addProperty("txid", txid);
		result.addProperty("receipt", receipt);
		result.addProperty("count", count);
		JsonObject content = new JsonObject();
		content.addProperty("api_version", "3");
		content.addProperty("identifier", id);
		content.addProperty("method", method);
		content.add("result", result);
		final IapResponse response = new IapResponse(content.toString());
		mainHandler.post(() -> callback.onResponse(response));
	}

	private static Bundle bundle(String id) {
		Bundle req = new Bundle();
		req.putString("req.id", id);
		return req;
	}
}
