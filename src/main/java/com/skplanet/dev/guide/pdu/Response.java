package com.skplanet.dev.guide.pdu;

/**
 * The store's response to a payment or a command, as converted from its JSON content.
 */
public class Response {
	public String api_version;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public int count;

		@Override
		public String toString() {
			return "code:" + code + " message:" + message + " txid:" + txid + " receipt:" + receipt + " count:" + count;
		}
	}

	@Override
	public String toString() {
		return "api_version:" + api_version + " identifier:" + identifier + " method:" + method + " result:{" + result + "}";
	}
}
