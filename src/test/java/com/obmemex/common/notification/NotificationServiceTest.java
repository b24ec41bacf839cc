package com.obmemex.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.serialization.Serializer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The push service, set up as the app sets up its own, polling the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	public static class Home extends Activity {
	}

	public static class AppPushService extends NotificationService {
		@Override
		protected void registerServiceSetting() {
			AppPushSetting s = NotificationServiceSetting.getNotificationServiceSettingInstance();
			s.setStartingClass(Home.class);
			s.setIcon(com.obmemex.HKTnowplayer.R.drawable.ic_launcher);
			s.setContentTitle("Now TV");
			s.setTickerText("New on Now TV");
			s.setViewBtnText("View");
			s.setCancelBtnText("Close");
			s.setAppPackageName(getPackageName());
			s.setAppId("p3");
			s.getGcmSetting().setGCMSupport(false);
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Each test is a new app process: the settings facade starts empty. */
	@Before
	public void newProcess() throws Exception {
		Field instance = NotificationServiceSetting.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static String post(String content, int pFlag) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("appId", "p3");
		p.put("content", content + " " + System.nanoTime());
		p.put("mqclient-XXX-pFlag", String.valueOf(pFlag));
		assertNotNull(HttpRequest.requestUrl("https://push.example/PNSC_OutBox.asmx/PostMessage", "POST", p, null).getContent());
		return p.get("content");
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("in time", done.call());
	}

	/** Created, given the server settings (once the .ini is written), then started as Android starts it. */
	private void startService() throws Exception {
		ServiceController<AppPushService> service = Robolectric.buildService(AppPushService.class).create();
		File ini = service.get().getFileStreamPath("NotificationServiceSetting.ini");
		waitFor(() -> ini.exists());
		service.startCommand(0, 1);
	}

	private Notification bar(String text) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void pollPostsOneBarEntryPerMessageWithItsFlags() throws Exception {
		String lit = post("Lights and vibration, small text", 1 | 4 | 8 | 16), plain = post("Plain", 1), dialogOnly = post("Dialog only", 2);
		startService();
		waitFor(() -> bar(lit) != null && bar(plain) != null);
		Notification n = bar(lit);
		assertEquals("Now TV", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New on Now TV", n.tickerText.toString());
		assertEquals(com.obmemex.HKTnowplayer.R.drawable.ic_launcher, n.icon);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
		assertTrue("auto cancel, from the server settings", (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
		Notification p = bar(plain);
		assertEquals(Notification.DEFAULT_SOUND, p.defaults);
		assertNotNull("big text", p.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertNull(bar(dialogOnly));
		Intent tap = shadowOf(p.contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("viewNotification", false));
		StringBuilder batch = new StringBuilder("[");
		for (int i = 0; i < 10; i++) {
			batch.append(i == 0 ? "" : ",").append("{\"messageId\":" + (900 + i) + ",\"content\":\"batch\",\"arguments\":{\"mqclient-XXX-pFlag\":\"1\"}}");
		}
		int before = nm.getActiveNotifications().length;
		NotificationService.showNotification(app, NotificationMessage.parse(batch + "]"));
		assertEquals("one entry per message of a batch", before + 10, nm.getActiveNotifications().length);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dialogMessageOffersCloseAndViewAndViewClearsTheEntryAndOpensTheApp() throws Exception {
		String text = post("Dialog and bar", 1 | 2);
		startService();
		waitFor(() -> bar(text) != null);
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !(NotificationDialogActivity.class.getName().equals(started.getComponent().getClassName())
						&& text.equals(((ArrayList<NotificationMessage>) started.getSerializableExtra("messageList")).get(0).getContent()))) {
		}
		assertNotNull("dialog started", started);
		ActivityController<NotificationDialogActivity> dialogActivity = Robolectric.buildActivity(NotificationDialogActivity.class, started).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("View", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull("bar entry cleared", bar(text));
		Intent opened = shadowOf(dialogActivity.get()).getNextStartedActivity();
		assertEquals(Home.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("viewNotification", false));
		assertEquals(text, ((NotificationMessage) opened.getSerializableExtra("message")).getContent());
		assertTrue(dialogActivity.get().isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void serverSettingsAreSavedAndReadBackByANewProcess() throws Exception {
		File ini = Robolectric.buildService(AppPushService.class).create().get().getFileStreamPath("NotificationServiceSetting.ini");
		waitFor(() -> {
			try {
				return Serializer.deserializeFile(ini, AppPushSetting.class).getNumOfNotice() == -1;
			} catch (Exception e) {
				return false;
			}
		});
		newProcess();
		NotificationServiceSetting.init(app);
		assertEquals(-1, NotificationServiceSetting.getNumOfNotice());
		assertEquals(3, NotificationServiceSetting.getShowDialogNum());
		assertEquals(900000, NotificationServiceSetting.getTimeInterval());
		assertEquals("100200300400", NotificationServiceSetting.getNotificationServiceSettingInstance().getGcmSetting().getSenderId());
		assertEquals("Now TV", NotificationServiceSetting.getContentTitle());
		assertEquals("Close", NotificationServiceSetting.getCancelBtnString());
		assertEquals(Home.class, NotificationServiceSetting.getStartingClass());
		assertFalse(NotificationServiceSetting.isGCMSupport(app));
		NotificationServiceSetting.getNotificationServiceSettingInstance().setAppId("unknown");
		assertNull("an app the push server does not know keeps its own settings", NotificationServiceSetting.getServerServiceSetting());
		assertNull("no content from a 404", HttpRequest.getUrl("https://push.example/PNSC_OutBox.asmx/ReadAppSettingJSON?appId=unknown").getContent());
	}
}
