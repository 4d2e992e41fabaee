/*
 * Drives IapManager against the stub store plugin, receipt server and Unity player, and checks
 * each outcome by what reached Unity. The stub switches are static, so tearDown resets them to
 * unpaid and unconfirmed before the next test.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {
	private static final String APP = "OA00000001";
	private static final String PID = "0000000020";

	private IapManager manager;

	@Before
	public void setUp() {
		manager = new IapManager(UnityHost.start(), APP);
		assertTrue(manager.InitPlugin(true));
	}

	@After
	public void tearDown() {
		IapPlugin.setPaid(false);
		ReceiptServer.setConfirm(false);
	}

	/** Checks that what reached Unity since the last look is one message of this method, holding each part. */
	private static void assertSent(String method, String... parts) {
		// sent() waits for the main looper and background tasks, then clears, so each call sees
		// only output since the previous one.
		String sent = UnityHost.sent();
		assertTrue(sent, sent.startsWith("OneStoreIapManager." + method + ": "));
		for (String part : parts) {
			assertTrue(sent, sent.contains(part));
		}
	}

	@Test
	public void initNeedsAnAppIdAndPicksTheServerByDebugMode() {
		assertFalse(new IapManager(UnityHost.start(), null).InitPlugin(true));
		IapManager release = new IapManager(UnityHost.start(), APP);
		assertTrue(release.InitPlugin(false));
		assertFalse(OAuthLoginDefine.DEVELOPER_VERSION);
		release.CommandRequest(APP, PID, "request_product_info", 0);
		// The stub plugin prefixes request ids with its server name, so "release-" shows that
		// release mode picked the release server.
		assertSent("CommandComplete", "identifier:release-");
	}

	@Test
	public void unpaidPurchaseIsAnError() {
		manager.PaymentRequest(APP, PID, "Iron sword", "tid-1");
		// An unpaid answer reaches Unity as PurchaseError with code ffff, not the stub's own code.
		assertSent("PurchaseError", "\"code\":\"ffff\",\"message\":\"Failed to request to purchase a item\"");
	}

	@Test
	public void paidPurchaseSendsTheContent() {
		IapPlugin.setPaid(true);
		manager.PaymentRequest(APP, PID, "Iron sword", "tid-1");
		assertSent("PurchaseComplete", "\"identifier\":\"development-");
	}

	@Test
	public void purchaseFailuresReachUnity() {
		// An empty app id gets no request, only this failure text; an empty product id gets a
		// request id and the plugin's 9001 error.
		manager.PaymentRequest("", PID, "Iron sword", "tid-1");
		assertSent("PurchaseError", "\"message\":\"Payment request was failure.\"");
		manager.PaymentRequest(APP, "", "Iron sword", "tid-1");
		assertSent("PurchaseError", "\"identifier\":\"development-", "\"code\":\"9001\",\"message\":\"no product id in the request\"");
		// Text that isn't JSON makes the converter return null rather than throw.
		assertNull(ConverterFactory.getConverter().fromJson("<html>not a response</html>"));
	}

	@Test
	public void commandResultReachesUnity() {
		manager.CommandRequest(APP, PID, "request_purchase_history", 0);
		// The result arrives as Response.toString text behind "To:", with the stub's api_version
		// 3.
		assertSent("CommandComplete", "To:api_version:3 identifier:development-");
	}

	@Test
	public void commandQueryCarriesTheActionOfAPropertyChange() {
		CommandRequestUtil util = new CommandRequestUtil();
		// Only change_product_properties gets an action: flag 1 cancels, flag 0 subscribes, and
		// any other method ignores the flag.
		assertEquals("{\"method\":\"change_product_properties\",\"param\":{\"appid\":\"a\",\"product_id\":[\"p\"],\"action\":\"cancel_subscription\"}}",
				util.makeCommandRequest("a", "p", "change_product_properties", 1));
		assertEquals("{\"method\":\"change_product_properties\",\"param\":{\"appid\":\"a\",\"product_id\":[\"p\"],\"action\":\"subscription\"}}",
				util.makeCommandRequest("a", "p", "change_product_properties", 0));
		assertEquals("{\"method\":\"request_product_info\",\"param\":{\"appid\":\"a\",\"product_id\":[\"p\"]}}",
				util.makeCommandRequest("a", "p", "request_product_info", 1));
	}

	@Test
	public void commandWithoutAppIdIsAnError() {
		manager.CommandRequest("", PID, "request_product_info", 0);
		assertSent("CommandError", "Query request was failure.");
	}

	@Test
	public void receiptReplyReachesUnity() throws Exception {
		HttpServer server = ReceiptServer.start(0);
		// Port 0 takes any free port, and the property points the receipt task at this loopback
		// server.
		System.setProperty(RequestHandler.RECEIPT_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			manager.requestReceiptVerify(APP, "tx-1", "r-1");
			// Both replies arrive as ReceiptComplete with the raw body: status 1 means not paid,
			// and status 0 means confirmed.
			assertSent("ReceiptComplete", "{\"status\":1,");
			ReceiptServer.setConfirm(true);
			manager.requestReceiptVerify(APP, "tx-2", "r-2");
			assertSent("ReceiptComplete", "{\"status\":0,");
		} finally {
			server.stop(0);
		}
		// With the server stopped, the post fails and the exception reaches Unity as ReceiptError.
		manager.requestReceiptVerify(APP, "tx-3", "r-3");
		assertSent("ReceiptError");
	}
}
