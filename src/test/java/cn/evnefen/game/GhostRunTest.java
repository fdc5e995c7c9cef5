package cn.evnefen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.lyhtgh.pay.SdkPayServer;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.lanrifen.evnefen.R;

@RunWith(RobolectricTestRunner.class)
public class GhostRunTest {

	@Before
	public void clearNativeCalls() {
		// The recorded list is static, so without clearing it would still hold calls from earlier
		// tests and break the index and size checks below.
		ShadowJniPlayBallHelper.calls.clear();
	}

	private static String lastLog(String tag) {
		// Returns the newest message for the tag; if the tag has no log, get(-1) throws
		// IndexOutOfBoundsException.
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	private static void fromNative(Runnable call) {
		call.run();
		// The pay server replies with a Message (what 1000) posted to the handler, so the main
		// looper must run before the toast or callback exists.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startPreparesTheSaveFolderAndTheGame() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GhostRun activity = Robolectric.buildActivity(GhostRun.class).setup().get();

		String folder = Environment.getExternalStorageDirectory() + File.separator + "GhostRun/";
		// The save-folder path is the only native call expected from startup, which is why the pay
		// tests read their callback at index 1.
		assertEquals(Arrays.asList("setSaveFolderPath(" + folder + ")"), ShadowJniPlayBallHelper.calls);
		assertTrue(new File(folder).isDirectory());
		assertEquals("111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("user", null));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertEquals("GhostRun", activity.getTitle().toString());
		assertEquals(R.style.AppTheme, activity.getThemeResId());
		assertTrue(ShadowLog.getLogsForTag("TalkingDataGA").get(0).msg.endsWith("XiaoQian1"));
	}

	@Test
	public void startWithoutStorageHandsAnEmptySaveFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(GhostRun.class).setup();

		assertEquals(Arrays.asList("setSaveFolderPath()"), ShadowJniPlayBallHelper.calls);
	}

	@Test
	public void buyGoldPaidHandsThePaidPriceBack() {
		Robolectric.buildActivity(GhostRun.class).setup();
		// This must follow setup, because initSdkPayServer resets mPaid to false.
		SdkPayServer.getInstance().setPaid(true);

		fromNative(() -> JniPlayBallHelper.BuyGoldPayRMB(1, 6, 60, 0, 1));

		assertEquals("付费成功：6元", ShadowToast.getTextOfLatestToast());
		assertEquals("PayCallBack(600, 0)", ShadowJniPlayBallHelper.calls.get(1));
	}

	@Test
	public void buyGoldUnpaidShowsTheFailedCodeAndCallsNothingBack() {
		Robolectric.buildActivity(GhostRun.class).setup();

		fromNative(() -> JniPlayBallHelper.BuyGoldPayRMB(1, 6, 60, 0, 1));

		assertEquals("付费失败：" + SdkPayServer.FAILED_CODE, ShadowToast.getTextOfLatestToast());
		// Only the save-folder call is present, so an unpaid answer reaches no native callback.
		assertEquals(1, ShadowJniPlayBallHelper.calls.size());
	}

	@Test
	public void buyGiftPackageHandsTheGoldBack() {
		Robolectric.buildActivity(GhostRun.class).setup();
		SdkPayServer.getInstance().setPaid(true);

		fromNative(() -> JniPlayBallHelper.BuyGoldPayRMB(2, 2, 100, 0, 2));

		assertTrue(ShadowLog.getLogsForTag("lyhtghpay").stream()
				.anyMatch(l -> l.msg.contains("&price=200&productName=购买礼包&orderDesc=立即获得新手礼包")));
		assertEquals("BuyPackageCallBack(100)", ShadowJniPlayBallHelper.calls.get(1));
	}

	@Test
	public void cancelHandsTheOrderToThePayServer() {
		Robolectric.buildActivity(GhostRun.class).setup();

		fromNative(() -> JniPlayBallHelper.CancelBuyGoldPayRMB(1, 6, 60, 0));

		// Unlike a purchase order, the cancelled order carries the unscaled price of 6.
		assertTrue(lastLog("SdkPayServer").contains("&price=6&"));
	}

	@Test
	public void pauseAndResumeFollowTheAnalyticsSession() {
		ActivityController<GhostRun> controller = Robolectric.buildActivity(GhostRun.class).setup();

		controller.pause();
		assertTrue(lastLog("TalkingDataGA").startsWith("onPause"));
		controller.resume();
		assertTrue(lastLog("TalkingDataGA").startsWith("onResume"));
	}

	@Test
	public void quitShutsThePayServerDown() {
		Robolectric.buildActivity(GhostRun.class).setup().pause().resume().destroy();
		assertNull(JniPlayBallHelper.mHandler);
		// After destroy the server is uninitialised, so it returns -1 before touching the null
		// handler or the order text.
		assertEquals(-1, SdkPayServer.getInstance().startSdkServerPay(null, null, ""));

		fromNative(() -> JniPlayBallHelper.BuyGoldPayRMB(1, 6, 60, 0, 1));

		// With the server shut down no message is sent, so no toast appears and nothing reaches
		// native.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, ShadowJniPlayBallHelper.calls.size());
	}
}
