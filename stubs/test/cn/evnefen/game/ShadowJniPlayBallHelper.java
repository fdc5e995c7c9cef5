// Stand-in for the game's native library (libcocos2dcpp): a shadow of JniPlayBallHelper's
// natives that keeps each call it is handed.
package cn.evnefen.game;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniPlayBallHelper.class)
public class ShadowJniPlayBallHelper {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void setSaveFolderPath(String path) {
		calls.add("setSaveFolderPath(" + path + ")");
	}

	@Implementation
	protected static void PayCallBack(String priceStr, int result) {
		calls.add("PayCallBack(" + priceStr + ", " + result + ")");
	}

	@Implementation
	protected static void BuyPackageCallBack(int GoldAdded) {
		calls.add("BuyPackageCallBack(" + GoldAdded + ")");
	}
}
