package com.skplanet.iap.unity;

/**
 * The calls that Unity makes on IapManager by name.
 */
public interface IapUnityInterface {
	boolean InitPlugin(boolean IsDebugMode);

	void PaymentRequest(String appid, String pid, String pname, String tid);

	void CommandRequest(String appid, String pid, String method, int cancel_flag);

	void requestReceiptVerify(String appId, String txid, String receipt);
}
