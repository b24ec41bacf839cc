/*
 * Runs the push notification library inside the app's service under Robolectric. A created service
 * writes its server settings to NotificationServiceSetting.ini, and only after that file exists
 * does the test send a start command and wait for the notifications it posts. Before each test,
 * the static settings instance and the static wake lock are reset by reflection, as in a fresh
 * process; after each test, a system property is cleared. The tests check the entries built from
 * each message's flags and its tap intent, the single wake lock, the keyguard handling of a dialog
 * below API 14, and settings read back from the saved file.
 */
package com.obmemex.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.obmemex.HKTnowplayer.AppRun;
import com.obmemex.HKTnowplayer.SplashActivity;
import com.obmemex.HKTnowplayer.notification.PushNotificationService;
import com.obmemex.java.serialization.Serializer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** The push service library, as the app's own service runs it, polling the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void standardData() {
		// System properties outlive a test in the JVM, so this one is cleared for the tests that
		// follow.
		System.clearProperty("backend.data");
	}

	/** Each test is a new app process: the settings facade starts empty and no wake lock is kept. */
	@Before
	public void newProcess() throws Exception {
		// The settings facade's static instance is set to null so that no instance from an earlier
		// test remains.
		Field instance = NotificationServiceSetting.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The static wake lock is cleared too, so lock checks see only locks taken during the
		// current test.
		ReflectionHelpers.setStaticField(NotificationService.class, "wakeLock", null);
	}

	/** Created, given the server settings (once the .ini is written), then started as Android starts it. */
	private void startService() throws Exception {
		// The settings file appears some time after create, so the test waits for it before
		// sending the start command.
		ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class).create();
		File ini = service.get().getFileStreamPath("NotificationServiceSetting.ini");
		assertTrue(AppRun.until(() -> ini.exists()));
		// Flags 0 and start id 1, as in a first start from the system.
		service.startCommand(0, 1);
	}

	@Test
	public void pollPostsOneBarEntryPerMessageWithItsFlags() throws Exception {
		// Each text is paired with a flag bitmask. 1|4|8|16 gives sound, lights and vibration with
		// no big-text style; 1 alone gives sound with big text; 2 alone gives a dialog and no bar
		// entry, as the asserts below show.
		String[] pushed = AppRun.pushed("Lights and vibration, small text", 1 | 4 | 8 | 16, "Plain", 1, "Dialog only", 2);
		String lit = pushed[0], plain = pushed[1], dialogOnly = pushed[2];
		startService();
		// Waits for the two bar entries; the dialog-only message is checked afterwards for having
		// none.
		assertTrue(AppRun.until(() -> AppRun.bar(lit) != null && AppRun.bar(plain) != null));
		Notification n = AppRun.bar(lit);
		assertEquals("TV Player", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("TV Player", n.tickerText.toString());
		assertEquals(com.obmemex.HKTnowplayer.R.drawable.ic_launcher, n.icon);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
		assertTrue("auto cancel, from the server settings", (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// No template in the extras means no style was set, unlike the plain entry, which has big
		// text.
		assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
		Notification p = AppRun.bar(plain);
		assertEquals(Notification.DEFAULT_SOUND, p.defaults);
		assertNotNull("big text", p.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertNull(AppRun.bar(dialogOnly));
		// Tapping the entry opens SplashActivity with viewNotification set to true.
		Intent tap = shadowOf(p.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("viewNotification", false));
		// Ten flag-1 messages with ids 900 to 909 are built as one JSON array and shown in a
		// single call.
		StringBuilder batch = new StringBuilder("[");
		for (int i = 0; i < 10; i++) {
			batch.append(i == 0 ? "" : ",").append("{\"messageId\":" + (900 + i) + ",\"content\":\"batch\",\"arguments\":{\"mqclient-XXX-pFlag\":\"1\"}}");
		}
		int before = nm.getActiveNotifications().length;
		NotificationService.showNotification(app, NotificationMessage.parse(batch + "]"));
		// Each message gets its own entry, so the active count grows by exactly ten and no entry
		// replaces another.
		assertEquals("one entry per message of a batch", before + 10, nm.getActiveNotifications().length);
		NotificationService.showNotification(app, NotificationMessage.parse("[{\"messageId\":910,\"content\":\"No arguments\"}]"));
		assertEquals("no arguments: the default flag", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
				AppRun.bar("No arguments").defaults);
	}

	@Test
	public void aSecondStartKeepsTheOneWakeLockAndThePollsReleaseIt() throws Exception {
		startService();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// A second service instance, started with start id 2, takes no new lock: the latest lock
		// is still the same object.
		Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 2);
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
		// The wait ends only once the lock is no longer held.
		assertTrue(AppRun.until(() -> !lock.isHeld()));
	}

	@Test
	public void aDialogOnALockedDeviceBelowApi14LocksItAgainOnCancelViewAndLeaving() throws Exception {
		Robolectric.buildService(PushNotificationService.class).create();
		ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
		// SDK_INT is lowered to 13 to take the below-API-14 keyguard path; finally restores it
		// because the static field outlives the test.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
		try {
			// Cancel, View, then Home (the activity stops with the screen on and finishes).
			for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 }) {
				// The keyguard reads as locked before each dialog, so the activity disables it on
				// start.
				keyguard.setinRestrictedInputMode(true);
				NotificationDialogActivity.showDialog(app, NotificationMessage.parse("[{\"messageId\":920,\"content\":\"Locked\",\"arguments\":{\"mqclient-XXX-pFlag\":\"2\"}}]").get(0));
				// The activity is built from the exact intent that showDialog started and is taken
				// through create, start and resume.
				ActivityController<NotificationDialogActivity> dialog = Robolectric.buildActivity(NotificationDialogActivity.class,
						shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
				// The activity's private keyguardLock field holds the lock it disabled; that
				// lock's shadow reports whether it is enabled.
				ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(ReflectionHelpers.getField(dialog.get(), "keyguardLock"));
				assertFalse(lock.isEnabled());
				keyguard.setinRestrictedInputMode(false); // as the device reads while its keyguard is off
				if (button != 0) {
					((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
					ShadowLooper.idleMainLooper();
				} else {
					dialog.pause().stop();
					assertTrue(dialog.get().isFinishing());
					dialog.destroy();
				}
				// Each of the three ways out leaves the keyguard enabled again.
				assertTrue(lock.isEnabled());
			}
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void serverSettingsAreSavedAndReadBackByANewProcess() throws Exception {
		// The service is only created, never started. The wait retries until the .ini deserializes
		// with a notice count of -1, treating a missing or unreadable file as not ready yet.
		File ini = Robolectric.buildService(PushNotificationService.class).create().get().getFileStreamPath("NotificationServiceSetting.ini");
		assertTrue(AppRun.until(() -> {
			try {
				return Serializer.deserializeFile(ini, AppPushSetting.class).getNumOfNotice() == -1;
			} catch (Exception e) {
				return false;
			}
		}));
		// Resetting the statics again, as a new process would, means the settings instance that
		// init builds must come from the saved file.
		newProcess();
		NotificationServiceSetting.init(app);
		assertEquals(-1, NotificationServiceSetting.getNumOfNotice());
		assertEquals(3, NotificationServiceSetting.getShowDialogNum());
		assertEquals(900000, NotificationServiceSetting.getTimeInterval());
		assertEquals(SplashActivity.class, NotificationServiceSetting.getStartingClass());
		NotificationServiceSetting.getNotificationServiceSettingInstance().setAppId("unknown");
		assertNull("an app the push server does not know keeps its own settings", NotificationServiceSetting.getServerServiceSetting());
	}
}
