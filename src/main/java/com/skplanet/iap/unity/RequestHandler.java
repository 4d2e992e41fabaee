package com.skplanet.iap.unity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Takes IapManager's results on the main looper: what 200 is a command result, what 1 a command
 * failure, and what 300 a receipt (JSON of appid, txid and signdata) to have verified.
 */
public class RequestHandler extends Handler {

	/** The system property that names the receipt verification address. */
	public static final String RECEIPT_URL_PROPERTY = "iap.receipt.url";
	private static final String RECEIPT_URL = "https://iap.tstore.co.kr/digitalsignconfirm.iap";

	public RequestHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			UnityPlayer.UnitySendMessage("OneStoreIapManager", "CommandComplete", (String) msg.obj);
			break;
		case 1:
			UnityPlayer.UnitySendMessage("OneStoreIapManager", "CommandError", (String) msg.obj);
			break;
		case 300:
			new ReceiptVerifyTask().execute((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the receipt off the main thread; onPostExecute sends the reply body as ReceiptComplete,
	 * or the failure as ReceiptError.
	 */
	private static class ReceiptVerifyTask extends AsyncTask<String, Void, String> {
		private Exception error;

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(System.getProperty(RECEIPT_URL_PROPERTY, RECEIPT_URL));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setDoOutput(true);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(params[0].getBytes(StandardCharsets.UTF_8));
				}
				try (InputStream is = conn.getInputStream()) {
					return new String(is.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String body) {
			if (error != null) {
				UnityPlayer.UnitySendMessage("OneStoreIapManager", "ReceiptError", "" + error);
			} else {
				UnityPlayer.UnitySendMessage("OneStoreIapManager", "ReceiptComplete", body);
			}
		}
	}
}
