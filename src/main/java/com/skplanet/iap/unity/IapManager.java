/*
 * Bridges Unity script calls to an in-app payment plugin and to Naver OAuth login. Outcomes go
 * back through UnityPlayer.UnitySendMessage or as messages posted to requestHandler. The
 * constructor stores the activity and app id. InitPlugin must run next: it creates the payment
 * plugin on the UI thread and initialises the shared OAuthLogin instance used by NaverRequest, the
 * login handler and both tasks. The context, debug flag, OAuth instance and last payment arguments
 * are static, so every instance shares them.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;

public class IapManager implements IapUnityInterface {
	
	/**
	 * Set by InitPlugin; it picks the plugin server and turns on debug logging in the tasks.
	 */
	private static boolean IS_DEBUG = false;
	
	/**
	 * Static so the static login handler and the tasks can reach it; each constructor call
	 * overwrites it.
	 */
	private static Context mContext;
	private IapPlugin mPlugin = null;
	private Activity mActivity = null;
	private String appId = null;
	/**
	 * Bound to the main looper, so messages posted from plugin callbacks or other threads are
	 * handled on the main thread.
	 */
	private Handler requestHandler;
	private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
	private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();
	
	/**
	 * Query built by CommandRequest and read later by its UI-thread runnable.
	 */
	private static String queryParam;
	/**
	 * Copies of PaymentRequest's arguments, read later by its UI-thread runnable.
	 */
	private static String mAppid;
	private static String mPid;
	private static String mPname;
	private static String mTid;
	
	private static OAuthLogin mOAuthLoginInstance;
    private static String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";
    private static String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";
    private static String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";
    
	
	public IapManager(Activity activity, String appId) {
		this.mActivity = activity;
		requestHandler = new RequestHandler(activity.getMainLooper());
		this.appId = appId;
		mContext = activity;
	}
	
	@Override
	public boolean InitPlugin(boolean IsDebugMode) {
		boolean ret = false;
		if(appId == null || mActivity == null) {
			ret = false;
		} else {
			IS_DEBUG = IsDebugMode;
			
			if (mPlugin == null) {
				// runOnUiThread runs the runnable at once on the UI thread but only posts it from
				// any other thread, so mPlugin can still be null when this method returns true.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// IsDebugMode true selects the development server, and false selects the
						// release server.
						String server = IS_DEBUG ? "development" : "release";
						mPlugin = IapPlugin.getPlugin(mActivity,server);
					}
				});
			}
	        
			// Copies the same debug choice into the login library before it is initialised.
			OAuthLoginDefine.DEVELOPER_VERSION = IsDebugMode;

	        // OAuthLogin 초기화
	        mOAuthLoginInstance = OAuthLogin.getInstance();
	        mOAuthLoginInstance.init(mContext, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
	        
			ret = true;
		}
		
		return ret;
	}

    public void NaverRequest(int nRequestType)
	{
		switch (nRequestType) {
		case 0: //OAuth 요청
			mOAuthLoginInstance.startOauthLoginActivity(mActivity, mOAuthLoginHandler);
			break;
		case 1: //회원정보 요청
			new RequestApiTask().execute();
			break;
		case 3: // Logout
            mOAuthLoginInstance.logout(mContext);
			break;
		case 4: // Clear token (삭제)
            // Runs synchronously on the calling thread. The result is always sent as NaverError,
            // with text such as "bCheck:true", so Unity must read the flag to tell success from
            // failure.
            boolean bCheck = mOAuthLoginInstance.logoutAndDeleteToken(mContext);

            UnityPlayer.UnitySendMessage("OneStoreIapManager", "NaverError", "bCheck:" + bCheck);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static callback passed to startOauthLoginActivity. Success sends NaverComplete with "S";
	 * failure sends NaverError as "code:description", taken from the library's last error.
	 */
	private static OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                UnityPlayer.UnitySendMessage("OneStoreIapManager", "NaverComplete", "S");
                
            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);

                UnityPlayer.UnitySendMessage("OneStoreIapManager", "NaverError", errorCode + ":" + errorDesc);
            }
        }
	};
   	
    /**
     * doInBackground calls the profile endpoint on a worker thread with the stored access token.
     * onPostExecute then parses the reply on the UI thread and reports the user id to Unity.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }
 
        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }
        
        protected void onPostExecute(String content) {
        	try {
	        	if(IS_DEBUG) {
	        		Log.d("Unity", "content --> " + content);
	        	}

	        	JsonElement jelement = new JsonParser().parse(content);
	        	JsonObject jobject = jelement.getAsJsonObject();
	        	String id = "";
	    		// Only resultcode "00" fills id. Any other code still sends NaverComplete, but
	    		// with an empty id. Null content or a missing field throws, and the catch logs it
	    		// and sends it to Unity as NaverError.
	    		String resultcode = jobject.get("resultcode").getAsString();
	
	        	if(IS_DEBUG) {
	        		Log.d("Unity", "resultcode --> " + resultcode);
	        	}
	        	
	    		// For example, {"resultcode":"00","response":{"id":"abc"}} sends "abc". The
	    		// response object is read only under that code.
	    		if(resultcode.equals("00")) {
	    			JsonObject res = jobject.get("response").getAsJsonObject();
	    			id = res.get("id").getAsString();
	    		}
	
	            UnityPlayer.UnitySendMessage("OneStoreIapManager", "NaverComplete", id);
        	} catch (Exception e) {
                // The exception's toString is both logged and sent to Unity as the error text.
                Log.e("Unity", "" + e);
                UnityPlayer.UnitySendMessage("OneStoreIapManager", "NaverError", "" + e);
        	}
        }
    }
    
    /**
     * Logs out and deletes the token on a worker thread. In debug mode a failure logs the last
     * error code and description; onPostExecute does nothing.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(mContext);

            if (!isSuccessDeleteToken && IS_DEBUG) {
                Log.d("Unity", "errorCode:" + mOAuthLoginInstance.getLastErrorCode(mContext));
                Log.d("Unity", "errorDesc:" + mOAuthLoginInstance.getLastErrorDesc(mContext));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }

	@Override
	public void PaymentRequest(final String appid, final String pid, final String pname,
			final String tid) {
		mAppid = appid;
		mPid = pid;
		mPname = pname;
		mTid = tid;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle req = mPlugin.sendPaymentRequest(mAppid, mPid, mPname, mTid, "", new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						// Content is parsed only when non-empty; null data or zero length falls to
						// the "response data is null" error.
						if(data != null && data.getContentLength() > 0) {
							Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

							if(response == null) {
								// Every error built locally has this shape: api_version "3", an
								// empty identifier, method "purchase", and a result holding code
								// "ffff", a message, an empty txid and receipt, and count 0.
								JsonObject jsonObject = new JsonObject();
								jsonObject.addProperty("api_version", "3");
								jsonObject.addProperty("identifier", "");
								jsonObject.addProperty("method", "purchase");

								JsonObject jsonResult = new JsonObject();
								jsonResult.addProperty("code", "ffff");
								jsonResult.addProperty("message", "invalid response data");
								jsonResult.addProperty("txid", "");
								jsonResult.addProperty("receipt", "");
								jsonResult.addProperty("count", 0);
								jsonObject.add("result", jsonResult);

								UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
							} else if(!response.result.code.equals("0000")) {
								JsonObject jsonObject = new JsonObject();
								jsonObject.addProperty("api_version", "3");
								jsonObject.addProperty("identifier", "");
								jsonObject.addProperty("method", "purchase");

								JsonObject jsonResult = new JsonObject();
								jsonResult.addProperty("code", "ffff");
								jsonResult.addProperty("message", "Failed to request to purchase a item");
								jsonResult.addProperty("txid", "");
								jsonResult.addProperty("receipt", "");
								jsonResult.addProperty("count", 0);
								jsonObject.add("result", jsonResult);

								UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
							} else {
								// Success forwards the plugin's content string unchanged, not the
								// parsed Response.
								UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseComplete", data.getContentToString());
							}
						} else {
							JsonObject jsonObject = new JsonObject();
							jsonObject.addProperty("api_version", "3");
							jsonObject.addProperty("identifier", "");
							jsonObject.addProperty("method", "purchase");

							JsonObject jsonResult = new JsonObject();
							jsonResult.addProperty("code", "ffff");
							jsonResult.addProperty("message", "response data is null");
							jsonResult.addProperty("txid", "");
							jsonResult.addProperty("receipt", "");
							jsonResult.addProperty("count", 0);
							jsonObject.add("result", jsonResult);

							UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
						}
					}
	
					@Override
					public void onError(String reqid, String errcode, String errmsg) {
						// Plugin-reported errors keep the request id as identifier and pass the
						// plugin's code and message through.
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("api_version", "3");
						jsonObject.addProperty("identifier", reqid);
						jsonObject.addProperty("method", "purchase");
	
						JsonObject jsonResult = new JsonObject();
						jsonResult.addProperty("code", errcode);
						jsonResult.addProperty("message", errmsg);
						jsonResult.addProperty("txid", "");
						jsonResult.addProperty("receipt", "");
						jsonResult.addProperty("count", 0);
						jsonObject.add("result", jsonResult);
	
						UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
					}
				});
				
				// The returned Bundle only confirms that the request was sent. A null Bundle, or a
				// missing or empty "req.id", is reported at once as PurchaseError; the two
				// messages differ only by one or two final full stops. A valid id sends nothing
				// here, and the result arrives through the callback.
				if(req == null) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("api_version", "3");
					jsonObject.addProperty("identifier", "");
					jsonObject.addProperty("method", "purchase");

					JsonObject jsonResult = new JsonObject();
					jsonResult.addProperty("code", "ffff");
					jsonResult.addProperty("message", "Payment request was failure.");
					jsonResult.addProperty("txid", "");
					jsonResult.addProperty("receipt", "");
					jsonResult.addProperty("count", 0);
					jsonObject.add("result", jsonResult);

					UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
				} else {
					String requestId = req.getString("req.id");

					if(requestId == null || requestId.length() == 0) {
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("api_version", "3");
						jsonObject.addProperty("identifier", "");
						jsonObject.addProperty("method", "purchase");

						JsonObject jsonResult = new JsonObject();
						jsonResult.addProperty("code", "ffff");
						jsonResult.addProperty("message", "Payment request was failure..");
						jsonResult.addProperty("txid", "");
						jsonResult.addProperty("receipt", "");
						jsonResult.addProperty("count", 0);
						jsonObject.add("result", jsonResult);

						UnityPlayer.UnitySendMessage("OneStoreIapManager", "PurchaseError", jsonObject.toString());
					}
				}
			}
		});
	}

	@Override
	public void CommandRequest(final String appid, final String pid, final String method, final int cancel_flag) {
		queryParam = mCommandRequestUtil.makeCommandRequest(appid, pid, method, cancel_flag);
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle req = mPlugin.sendCommandRequest(queryParam, new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						// A null or empty response posts nothing, so that case produces no message
						// at all.
						if(data != null && data.getContentLength() != 0) {
							Response rp = ConverterFactory.getConverter().fromJson(data.getContentToString());

							// The text holds the raw content and the parsed Response's string
							// form, for example "onResponse() \nFrom:{...}\nTo:...".
							StringBuffer sb = new StringBuffer("onResponse() \n");
							sb.append("From:" + data.getContentToString()).append("\n");
							sb.append("To:" + rp);
	
							requestHandler.obtainMessage(200, sb.toString()).sendToTarget();
						}
					}
	
					@Override
					public void onError(String reqid, String errcode, String errmsg) {
						requestHandler.obtainMessage(200, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
					}
				});
				if(req == null) {
					requestHandler.obtainMessage(1, "Query request was failure.").sendToTarget();
					// Returns early because req.getString would throw on a null Bundle.
					return;
				}
				String id = req.getString("req.id");
				if(id == null || id.length() == 0) {
					requestHandler.obtainMessage(1, "Query request was failure.").sendToTarget();
				}
			}
		});
	}

	@Override
	public void requestReceiptVerify(String appId, String txid, String receipt) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("appid", appId);
		jsonObject.addProperty("txid", txid);
		jsonObject.addProperty("signdata", receipt);
		
		requestHandler.obtainMessage(300, jsonObject.toString()).sendToTarget();
	}
}
