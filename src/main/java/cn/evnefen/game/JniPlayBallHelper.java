/*
 * Static bridge between native game code and the activity. The native methods are implemented in
 * the loaded library, while the two Java methods pack purchase arguments into a Message, what 1
 * for a purchase and 0 for a cancel, and post it to mHandler. While mHandler is null, requests are
 * dropped without notice.
 */
package cn.evnefen.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class JniPlayBallHelper {

	/**
	 * Set by the activity in onCreate and cleared in its onDestroy.
	 */
	public static Handler mHandler = null;

	public static native void setSaveFolderPath(String path);

	public static native void PayCallBack(String priceStr, int result);
	public static native void BuyPackageCallBack(int GoldAdded);

	/**
	 * Bundle keys must match those the activity's handler reads; buyType is sent only on a
	 * purchase.
	 */
	public static void BuyGoldPayRMB(int iPointNum, int iPayPrice,
			int iGetGold, int ipayType, int buyType) {

		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = iPointNum;
			msg.arg2 = iPayPrice;
			Bundle bundle = new Bundle();
			bundle.putInt("ipayType", ipayType);
			bundle.putInt("iGetGold", iGetGold);
			bundle.putInt("buyType", buyType);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	public static void CancelBuyGoldPayRMB(int iPointNum, int iPayPrice,
			int iGetGold, int ipayType) {

		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = iPointNum;
			msg.arg2 = iPayPrice;
			Bundle bundle = new Bundle();
			bundle.putInt("ipayType", ipayType);
			bundle.putInt("iGetGold", iGetGold);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
