/*
 * Hosts the native game engine and passes its purchase requests on to a payment SDK. Native code
 * calls the static helper, which posts a message to the handler built in onCreate. That handler
 * builds a signed order string and starts or cancels a payment through SdkPayServer. The SDK
 * replies to PayHandler, which parses the reply, shows a toast and, on success, queues a native
 * callback on the GL thread chosen by mBuyType. mBuyType and mAddGold carry state from a request
 * to its later reply, so a second request before the first reply overwrites them.
 */
package cn.evnefen.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lyhtgh.pay.SdkPayServer;
import com.lyhtgh.pay.application.PayApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GhostRun extends Cocos2dxActivity {
	private PayHandler mPayHandler;
	private Handler mJniHandler;
	/**
	 * Gold amount of the latest purchase request, set by SDKServerPay and passed to the package
	 * callback after a successful payment.
	 */
	public int mAddGold = 0;
	/**
	 * Purchase kind of the latest request: 1 selects the gold wording and PayCallBack, 2 the
	 * package wording and BuyPackageCallBack; any other value gives empty order text and no native
	 * callback.
	 */
	public int mBuyType = 0;

	private String mFileName = "GhostRun/";
	private PayApplication mPayApplication = new PayApplication();
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;

	/**
	 * Sent as cpChannelId in every order and given to analytics as the channel; channelName is
	 * sent as sdkChannelId.
	 */
	private String channelId = "XiaoQian1";
	private String channelName = "20001";

	static {
		// Loads the native library when the class is first loaded, so it is present before any
		// JniPlayBallHelper native method is called.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);

		initSDPath();

		// Writes a fixed user value with a synchronous commit; ret is only logged.
		SharedPreferences SharedPref = PreferenceManager.getDefaultSharedPreferences(GhostRun.this);
		SharedPreferences.Editor editor = SharedPref.edit();
		editor.putString("user", "111111111");
		boolean ret = editor.commit();
		Log.d("commit ====", "commit ==== " + ret);

		Log.d("commit ====", "commit ==== " + ret);

		mPayApplication.a(getApplicationContext());

		// The handler is created on the main thread in onCreate, so pay calls reach the SDK on
		// that thread whichever thread native code posts from.
		mJniHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if (msg.what == 1) {
					int iPointNum = msg.arg1;
					// A purchase price arrives in whole yuan and is turned into fen, e.g. 2
					// becomes 200, which getorderInfo matches for the first package description.
					int iPayPrice = msg.arg2*100;//rmb to fen
					int iPayType = msg.getData().getInt("ipayType");
					int iGetGold = msg.getData().getInt("iGetGold");
					mBuyType = msg.getData().getInt("buyType");

					SDKServerPay(iPayPrice, iPointNum, iGetGold, iPayType);

					Log.d("handleMessage ====", "handleMessage ==== 1");
				} else {
					// Any what other than 1 is a cancel; its price goes on unscaled and mBuyType
					// keeps its previous value.
					int iPointNum = msg.arg1;
					int iPayPrice = msg.arg2;
					int iPayType = msg.getData().getInt("ipayType");
					int iGetGold = msg.getData().getInt("iGetGold");

					SDKServerCancelPay(iPayPrice, iPointNum, iGetGold, iPayType);

					Log.d("handleMessage ====", "handleMessage ==== 0");
				}

				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		});

		// Kept so PayHandler can queue native callbacks on the GL thread.
		mGLSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		mPayHandler = new PayHandler();

		// Until this registration runs, helper requests from native code are dropped.
		JniPlayBallHelper.mHandler = mJniHandler;

		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", channelId);

		// pay
		SdkPayServer.getInstance().initSdkPayServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the static handler only if it is still this activity's, so a newer instance's
		// registration is not wiped.
		if (JniPlayBallHelper.mHandler == mJniHandler) {
			JniPlayBallHelper.mHandler = null;
		}

		// pay
		SdkPayServer.getInstance().unInitSdkPayServer();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Red 5, green 6, blue 5 bits, no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	private boolean existSDCard() {
		// 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
		boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");

		return sdCardExist;
	}

	private void initSDPath() {

		String SDCardPath = "" + Environment.getExternalStorageDirectory();

		// Without mounted storage native code gets an empty path; otherwise it gets <storage
		// root>/GhostRun/, created first when missing.
		if (!existSDCard()) {
			JniPlayBallHelper.setSaveFolderPath("");
		} else {

			String parentFolerPath = SDCardPath + File.separator + mFileName;

			File file = new File(parentFolerPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			JniPlayBallHelper.setSaveFolderPath(parentFolerPath);
		}
	}

	/**
	 * Joins key=value pairs with & in the same key order given to getSignature and appends the
	 * signature as merchantSign; orderId is the pay app id plus milliseconds since boot.
	 */
	private String getorderInfo(int ipayPrice, int ipointNum, int iGetGold, int ipayType) {

		String merchantId = "YOUR_MERCHANT_ID";
		String payAppId = "YOUR_PAY_APP_ID";
		String payPrice = String.valueOf(ipayPrice);

		SdkPayServer mSkyPayServer = SdkPayServer.getInstance();

		String orderId = payAppId + "-" + SystemClock.elapsedRealtime();
		String merchantPasswd = "YOUR_MERCHANT_PASSWORD";

		String appVer = "1";
		String appName = "cn.lanrifen.evnefen";
		String pointNum = String.valueOf(ipointNum);
		String orderDesc = "";
		String productName = "";
		if (mBuyType == 1) {
			orderDesc = "立即获得" + iGetGold + "元宝，仅需X.XX元，即可拥有！";
			productName = "购买元宝";
		} else if (mBuyType == 2) {
			// Only 200 and 1200 fen have a package description; other package prices leave
			// orderDesc empty.
			if (ipayPrice == 200) {
				orderDesc = "立即获得新手礼包，仅需X.XX元，即可拥有！";
			} else if (ipayPrice == 1200) {
				orderDesc = "立即获得蝶恋礼包，仅需X.XX元，即可拥有！";
			}

			productName = "购买礼包";
		}

		String payType = String.valueOf(ipayType);
		String gameType = "0";

		String sig = mSkyPayServer.getSignature(merchantPasswd, "orderId", orderId, "merchantId", merchantId,
				"appId", payAppId, "appVersion", appVer, "appName", appName, "payPointNum", pointNum, "price",
				payPrice, "productName", productName, "orderDesc", orderDesc, "cpChannelId", channelId,
				"sdkChannelId", channelName, "payType", payType, "gameType", gameType);
		Log.i("lyhtghpay", "sig:" + sig);

		// showUIKey=false follows the signature and is not among the signed fields.
		String orderInfo = "orderId=" + orderId + "&" + "merchantId" + "=" + merchantId + "&" + "appId" + "="
				+ payAppId + "&" + "appVersion" + "=" + appVer + "&" + "appName" + "=" + appName + "&" + "payPointNum"
				+ "=" + pointNum + "&" + "price" + "=" + payPrice + "&" + "productName" + "=" + productName + "&"
				+ "orderDesc" + "=" + orderDesc + "&" + "cpChannelId" + "=" + channelId + "&" + "sdkChannelId" + "="
				+ channelName + "&" + "payType" + "=" + payType + "&" + "gameType" + "=" + gameType + "&"
				+ "merchantSign" + "=" + sig + "&" + "showUIKey" + "=" + "false"
		;

		return orderInfo;
	}

	private void SDKServerCancelPay(int ipayPrice, int ipointNum, int iGetGold, int ipayType) {

		String orderInfo = getorderInfo(ipayPrice, ipointNum, iGetGold, ipayType);

		Log.i("lyhtghpay", "orderInfo:" + orderInfo);
		SdkPayServer.getInstance().cancelSdkServerPay(this, orderInfo);
	}

	private void SDKServerPay(int ipayPrice, int ipointNum, int iGetGold, int ipayType) {

		// Stored before the SDK call so the package callback can still read it when the reply
		// arrives.
		mAddGold = iGetGold;

		String orderInfo = getorderInfo(ipayPrice, ipointNum, iGetGold, ipayType);
		Log.i("lyhtghpay", "orderInfo:" + orderInfo);

		// The SDK's reply is delivered to mPayHandler; the returned code is only logged.
		int result = SdkPayServer.getInstance().startSdkServerPay(this, mPayHandler, orderInfo);
		Log.i("lyhtghpay", "pay result : " + result);

	}

	/**
	 * 主要为支付回调处理手机支付方式及错误信息
	 * 
	 * iResult : 回调支付结果，0为成功，-1为失败
	 */
	private class PayHandler extends Handler {

		/**
		 * Hold the latest reply and are read later by the runnable queued on the GL thread.
		 */
		String priceStr = "";
		int iResult = 0;

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg.what == 1000) {
				// 返回的订单信息为 key=value&key=value 形式，切割成键值对
				String[] args = ((String) msg.obj).split("&|=");
				Map<String, String> argMap = new HashMap<String, String>();
				for (int i = 0; i < args.length;) {
					argMap.put(args[i], args[i + 1]);
					i += 2;
				}
				String resultCode = argMap.get("result_status");

				// A missing result_status counts as a failure.
				if ((resultCode != null && Integer.parseInt(resultCode) == 0)) {
					priceStr = argMap.get("pay_price");
					int realyPrice = Integer.parseInt(priceStr);
					// Integer division turns fen into whole yuan for the toast, e.g. 650 shows 6.
					realyPrice = realyPrice / 100;
					Toast.makeText(getApplicationContext(), "付费成功：" + realyPrice + "元", Toast.LENGTH_SHORT).show();
					String s = argMap.get("pay_price");
					// 支付成功，进行游戏的逻辑处理

					iResult = 0;

					PayCallBack();

				} else {
					// 支付失败，提示错误信息
					Toast.makeText(getApplicationContext(), "付费失败：" + (String) argMap.get("failed_code"),
							Toast.LENGTH_SHORT).show();

					// On failure the fields are updated but no native callback is queued.
					priceStr = argMap.get("pay_price");
					iResult = -1;
				}

			}

		}

		private void PayCallBack() {

			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Log.i("lyhtghpay", "mBuyType:" + mBuyType);
					// The gold branch passes the price string and result; the package branch
					// passes the gold stored when the request was made.
					if (mBuyType == 1) {
						JniPlayBallHelper.PayCallBack(priceStr, iResult);
					} else if (mBuyType == 2) {
						JniPlayBallHelper.BuyPackageCallBack(mAddGold);
					}

				}
			});
		}
	}
}
