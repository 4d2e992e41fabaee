/*
 * Stand-in for the store's receipt verification server (billing service): not the real server. A
 * small HTTP server on loopback; each posted receipt (JSON of appid, txid and signdata) is answered
 * as not paid, unless a test has called setConfirm(true). It uses the JDK alone, so it starts as
 *   java stubs/com/skplanet/dodo/ReceiptServer.java PORT
 */
package com.skplanet.dodo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiptServer {
	private static volatile boolean confirm = false;

	/** Only a test's own call makes receipts confirmed. */
	public static void setConfirm(boolean value) {
		confirm = value;
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String reply = "{\"status\":" + (confirm ? 0 : 1) + ",\"detail\":\"" + (confirm ? "0000" : "9177")
					+ "\",\"message\":\"" + (confirm ? "confirmed" : "not paid") + "\",\"appid\":\""
					+ field(request, "appid") + "\",\"txid\":\"" + field(request, "txid") + "\"}";
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("receipt server on " + start(Integer.parseInt(args[0])).getAddress());
	}
}
