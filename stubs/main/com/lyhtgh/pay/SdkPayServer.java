// Stand-in for the lyhtgh pay SDK's server; no billing service is reached. Every order is answered
// unpaid unless a test's own call to setPaid(true) says otherwise. The answer goes to the handler
// as a Message, what 1000, obj "result_status=..&pay_price=..", with "&failed_code=.." when unpaid.
package com.lyhtgh.pay;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkPayServer {

	public static final String FAILED_CODE = "unpaid";

	private static final SdkPayServer mSdkPayServer = new SdkPayServer();

	private boolean mInited = false;
	private boolean mPaid = false;

	public static SdkPayServer getInstance() {
		return mSdkPayServer;
	}

	public void initSdkPayServer() {
		mInited = true;
		mPaid = false;
	}

	public void unInitSdkPayServer() {
		mInited = false;
	}

	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public String getSignature(String key, String... pairs) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			text.append(pairs[i]).append('=').append(pairs[i + 1]).append('&');
		}
		text.append("key=").append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int startSdkServerPay(Activity activity, Handler handler, String orderInfo) {
		if (!mInited) {
			return -1;
		}
		String price = "0";
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith("price=")) {
				price = pair.substring("price=".length());
			}
		}
		String answer = "result_status=" + (mPaid ? "0" : "-1") + "&pay_price=" + price;
		if (!mPaid) {
			answer += "&failed_code=" + FAILED_CODE;
		}
		handler.obtainMessage(1000, answer).sendToTarget();
		return 0;
	}

	public void cancelSdkServerPay(Activity activity, String orderInfo) {
		if (mInited) {
			Log.i("SdkPayServer", "cancel " + orderInfo);
		}
	}
}
