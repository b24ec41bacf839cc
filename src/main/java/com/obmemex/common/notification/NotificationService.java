/*
 * Delivers push messages to the status bar, using GCM when the device supports it and otherwise
 * polling a push server from a chain of one-shot alarms. onCreate loads settings and the stored
 * registration id, then refreshes the settings from the server on a background thread. Each
 * onStart either schedules the next alarm and runs one poll, or cancels the alarm when GCM is
 * available. A poll thread holds a shared partial wake lock, fetches this device's outbox and
 * hands the parsed list to a handler, which passes it to the static showNotification. That method
 * picks the messages to post through addNotify, which builds each one with makeNotification, and
 * may also open a dialog per message.
 */
package com.obmemex.common.notification;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.common.notification.gcm.GCMIntentService;
import com.obmemex.common.notification.gcm.GCMRegistrationHelper;
import com.obmemex.common.notification.layout.NotificationRemoteView;
import com.obmemex.common.notification.log.PLog;
import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.serialization.Serializer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Message polling service
 */
public abstract class NotificationService extends GCMIntentService {

	/**
	 * Points at the service itself; the anonymous threads and the handler use it as their Context.
	 */
	private Context context = this;

	private static final String TAG = NotificationService.class.getName();

	/**
	 * Sent as the platform parameter of each outbox request.
	 */
	private static final String PLATFORM = "android";
	
	//for alarmmanager
	private AlarmManager alarmMgr;
	/**
	 * Static, so every instance of the service shares one wake lock; createWakeLock builds it once
	 * and destroyWakeLock clears it.
	 */
	private static PowerManager.WakeLock wakeLock;
	
	/**
	 * Register the notifications
	 */
	protected abstract void registerServiceSetting();

	/**
	 * Schedules a single RTC_WAKEUP alarm that restarts this service class after the configured
	 * interval, which is in milliseconds since it is added to the current time; an interval of
	 * 60000 fires one minute from now. Because onStart calls this again on each start, the
	 * one-shot alarms form a repeating poll loop, and a failure here ends that loop after logging.
	 */
	private void startAlarmManager() {
		try {
			PLog.d(context, TAG, "alarmMgr start begin");
			Log.d(TAG, "NotificationServiceSetting.getTimeInterval()="
					+ NotificationServiceSetting.getTimeInterval());
			final Intent intent = new Intent(this, this.getClass());
			// Request code 0 and the same target class give one PendingIntent per service, so
			// FLAG_CANCEL_CURRENT replaces any earlier one rather than adding a second alarm.
			final PendingIntent pendingIntent = PendingIntent.getService(
					context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// alarmMgr is non-null only after an earlier schedule in this instance, so the first
			// call skips the cancel.
			if (alarmMgr != null) {
				alarmMgr.cancel(pendingIntent);
			}
			alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			Date d = new Date();
			d.setTime(System.currentTimeMillis()
					+ NotificationServiceSetting.getTimeInterval());
			// set(int type, long triggerAtTime, PendingIntent operation)
			alarmMgr.set(AlarmManager.RTC_WAKEUP, d.getTime(), pendingIntent);
			PLog.d(context, TAG, "alarmMgr start end");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "test- Here alarmanager something wrong.");
		}
	}

	/**
	 * Cancels the polling alarm; nulling alarmMgr marks polling as off, which onRegistered checks.
	 * Any exception is discarded without logging.
	 */
	private void stopAlarmManager(Context context) {
		try {
			// getServiceClass() is set to this class in onCreate, so this intent matches the one
			// scheduled in startAlarmManager and the cancel takes effect.
			final Intent intent = new Intent(context, NotificationServiceSetting.getServiceClass());
			final PendingIntent pendingIntent = PendingIntent.getService(
					context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(pendingIntent);
			alarmMgr = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Settings must be initialised and this class registered before the subclass hook runs, since
	 * stopAlarmManager later builds its intent from the registered class. The stored registration
	 * id is applied at once, before the server settings arrive.
	 */
	public void onCreate() {
		PLog.d(context, TAG, "NotificationService onCreate");
		NotificationServiceSetting.init(this);
		NotificationServiceSetting.registerServiceClass(this.getClass());
		this.registerServiceSetting();
		final String regId = GCMRegistrationHelper.getRegistrationId(context);
		GCMIntentService.setRegistrationId(context, regId);
		// Get the NotificationServiceSetting.ini path
		try {
			// Copies the server's notice count, dialog count, sender, watchdog interval and
			// auto-clear flag into the local setting instance, forces displayNum off, and writes
			// the result to the ini file in app storage.
			Thread settingLoader = new Thread() {
				public void run() {
					File ini = context.getFileStreamPath("NotificationServiceSetting.ini");
					AppPushSetting setting = NotificationServiceSetting.getServerServiceSetting();
					if (setting != null && !setting.equals("")) {
						// Read before being overwritten, so a sender change can be detected below
						// and the registration id fetched again.
						String senderId = NotificationServiceSetting.getNotificationServiceSettingInstance().getGcmSetting().getSenderId();
						NotificationServiceSetting.getNotificationServiceSettingInstance().setNumOfNotice(setting.getNumOfNotice());
						NotificationServiceSetting.getNotificationServiceSettingInstance().setShowDialogNum(setting.getShowDialogNum());
						NotificationServiceSetting.getNotificationServiceSettingInstance().setDisplayNum(false);
						NotificationServiceSetting.getNotificationServiceSettingInstance().getGcmSetting().setSenderId(setting.getGcmSetting().getSenderId());
						NotificationServiceSetting.getNotificationServiceSettingInstance().getGcmSetting().setSenderName(setting.getGcmSetting().getSenderName());
						NotificationServiceSetting.getNotificationServiceSettingInstance().getWatchdogSetting().setTimeInterval(setting.getWatchdogSetting().getTimeInterval());
						NotificationServiceSetting.getNotificationServiceSettingInstance().setFlagAutoClear(setting.isFlagAutoClear());
						NotificationServiceSetting.saveServiceSetting(ini);
						try {
							if(!setting.getGcmSetting().getSenderId().equals(senderId)){
								final String regId = GCMRegistrationHelper.getRegistrationId(context);
								GCMIntentService.setRegistrationId(context, regId);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					} else {
						PLog.d(context, TAG, "Server no data for AppPushSetting");
					}
				}

			};
			settingLoader.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	public void onDestroy() {
		PLog.d(context, TAG, "NotificationService onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Looks up startForeground(int, Notification) on this class by reflection and invokes it with
	 * id 0 and no notification; any exception, including one thrown by the call itself, is only
	 * printed.
	 */
	@SuppressWarnings("unchecked")
	private void startForeground(){
		try {
			System.out.println("Start in foreground...");
			Method method = this.getClass().getMethod("startForeground", new Class[]{Integer.TYPE,Notification.class});
			method.invoke(this, 0, null);
			System.out.println("Start in foreground success!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Builds the shared partial wake lock, which keeps the CPU running with the screen off, only
     * when none exists yet; it is not acquired here.
     */
    private void createWakeLock() {
    	PLog.d(context, TAG, "create push wake lock");
    	if(wakeLock != null){
    		PLog.d(context, TAG, "wakeLock is defined");
    		return;
    	}
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName() + "WakeLock");
        
    }

    /**
     * Called at the start of each poll thread with no timeout; the matching releaseWakeLock at the
     * end of that thread lets the CPU sleep again. Does nothing if the lock was never created.
     */
    private void acquireWakeLock() {
    	PLog.d(context, TAG, "acquire wake lock for push");
    	if (wakeLock != null)
    		wakeLock.acquire();
    }

    /**
     * Releases one hold, and only while the lock is held, so a call after destroyWakeLock or an
     * extra call does nothing.
     */
    private void releaseWakeLock() {
    	PLog.d(context, TAG, "release push wake lock");
    	if (wakeLock != null && wakeLock.isHeld()){
    		wakeLock.release();
    	}
    }
    
    /**
     * Used when switching to GCM: drops one hold if any and discards the lock, so a later
     * createWakeLock builds a new one.
     */
    private void destroyWakeLock() {
    	PLog.d(context, TAG, "destroy push wake lock");
    	if (wakeLock != null) {
    		if(wakeLock.isHeld()){
    			wakeLock.release();
    		}
			wakeLock = null;
		}
    }

	/**
	 * Both outbox URLs hang off the push server chosen for the current environment; this one
	 * returns the device's outbox as JSON.
	 */
	private static final String getReadOutboxUrl() {
		return AppSettings.getPushServerFor(AppSettings.getEnvironment()) + "/PNSC_OutBox.asmx/ReadOutboxJSON";
	}

	private static final String getReturnOutboxUrl() {
		return AppSettings.getPushServerFor(AppSettings.getEnvironment()) + "/PNSC_OutBox.asmx/ReturnOutbox";
	}

	/**
	 * run watch dog
	 */
	private void runWatchdog() {
		// Device id, type and app id are read on the calling thread and captured by the poll
		// thread.
		final String deviceToken = NotificationServiceSetting.getDeviceInfoWithInit(context).getDeviceId();
		final String deviceType = NotificationServiceSetting.getDeviceInfoWithInit(context).getDeviceType();
		final String appId = NotificationServiceSetting.getAppId();
		PLog.d(context, TAG, "Get Notification Setting............Starting");
		PLog.d(context, TAG, "NotificationServiceSetting.getStartingClass:" + NotificationServiceSetting.getStartingClass());
		PLog.d(context, TAG, "NotificationServiceSetting.getAppId:" + NotificationServiceSetting.getAppPackageName());
		// Polling runs only when the starting class and package name are configured; otherwise
		// nothing is fetched, though the alarm set in onStart still fires.
		if (NotificationServiceSetting.getStartingClass() != null && NotificationServiceSetting.getAppPackageName() != null){
			if (AppSettings.IS_DEBUG) Log.i(TAG, "Get device ID..." + deviceToken + ".................Starting");
			// Run another thread to poll the service
			new Thread(new Runnable() {
				public void run() {
					acquireWakeLock();
					try {
						PLog.d(context, TAG, "request begin");
						// The watchdog switch and working-hour window are checked on each poll, so
						// a poll outside them only takes and releases the wake lock.
						if (NotificationServiceSetting.getWatchdogOnOff() && NotificationServiceSetting.isInWorkingHour()) {
							Message m = new Message();
							m.obj = getNotificationMsg(deviceToken, deviceType,
									appId);
							// The network work stays on this thread; the handler carries the
							// result to the thread that built the service for display.
							showNotificationHandler.sendMessage(m);
						}
						PLog.d(context, TAG, "request end");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after normal completion or a caught exception, so each acquire above
					// is paired with one release.
					releaseWakeLock();
				}
			}).start();
		} else {
			Log.e(TAG, "Notification Setting not initialised!!");
		}
		if (AppSettings.IS_DEBUG) Log.i(TAG, "Get Notification Setting............Success");
	}

	/**
	 * Start the polling service
	 */
	public void onStart(Intent intent, int startId) {
		try {
			PLog.d(context, TAG, "NotificationService onStart");
			// Without GCM the service goes foreground, makes sure the wake lock exists, schedules
			// the next alarm and polls once; with GCM both the alarm and the wake lock are
			// removed.
			if(!NotificationServiceSetting.isGCMSupport(this)){
				startForeground();
				createWakeLock();
				startAlarmManager();
				runWatchdog();
			} else {
				stopAlarmManager(this);
				destroyWakeLock();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Sevice OnStart Error!");
		}
		super.onStart(intent, startId);
	}

	/**
	 * Get the notification message from push server
	 * @param deviceToken
	 * @param deviceType
	 * @param appId
	 * @return ArrayList<NotificationMessage> msg
	 */
	private ArrayList<NotificationMessage> getNotificationMsg(String deviceToken, String deviceType, String appId) {
		// The four parameters identify the device and app to the outbox service; the GET blocks
		// until the response arrives, and runWatchdog calls this from its own thread.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("deviceToken", deviceToken);
		paramMap.put("deviceType", deviceType);
		paramMap.put("platform", PLATFORM);
		paramMap.put("appId", appId);
		String requestUrl = HttpRequest.buildRequestUrl(getReadOutboxUrl(),
				paramMap);

		if (AppSettings.IS_DEBUG) Log.d(TAG, "url=" + requestUrl);

		String json = HttpRequest.getUrl(requestUrl).getContent();
		Log.d(TAG, "PNSCOutbox json=" + json);

		// The parsed list is returned unfiltered; which entries reach the status bar is decided in
		// showNotification.
		ArrayList<NotificationMessage> msg = NotificationMessage.parse(json);
		Log.d(TAG, "msg.size()=" + msg.size());
		return msg;
	}

	/**
	 * Tell the push server that the client has gotten the message.
	 * Deprecated.
	 * @param msgLst
	 */
	@Deprecated
	private void returnGetted(final ArrayList<NotificationMessage> msgLst) {
		// Does nothing for a null or empty list; otherwise sends all message ids as one JSON array
		// on the shared single-thread executor, so reports go out one at a time in submission
		// order.
		if (msgLst != null && msgLst.size() > 0) {
			if (AppSettings.IS_DEBUG) Log.i(TAG, "ReturnGetted()........Starting");

			EXECUTOR.execute(new Runnable() {
				public void run() {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					ArrayList<Object> ids = new ArrayList<Object>();
					for (int i = 0; i < msgLst.size(); i++) {
						ids.add(msgLst.get(i).getMessageId());
					}
					paramMap.put("messageIDs", Serializer.serializeToJson(ids));
					HttpRequest.requestUrl(getReturnOutboxUrl(),
							"GET", paramMap, null);
					if (AppSettings.IS_DEBUG) Log.i(TAG,
							"ReturnGetted()........finished");
				}
			});

		}
	}

	// - check the notices
	final boolean SHOW_ALL = true;
	/**
	 * One background thread for all instances; tasks queue behind each other.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * Created with the service, so messages are handled on the thread that constructed it; only
	 * non-null message lists are passed on to showNotification.
	 */
	private Handler showNotificationHandler = new Handler() {
		public void handleMessage(android.os.Message m) {
			if(m.obj != null){
				ArrayList<NotificationMessage> haveMsg = (ArrayList<NotificationMessage>) m.obj;
				PLog.d(context, TAG, "haveMsg value: " + haveMsg.size());
				showNotification(haveMsg);
			}
			super.handleMessage(m);
		};
	};

	/*
	 * Determine if the user disabled notifications from this app.
	 */
	public static boolean userDisabledNotification(Context context) {
		// Asks the app-ops service through reflection whether this package may post notifications;
		// any mode other than MODE_ALLOWED counts as disabled. If the method cannot be found or
		// the call fails, the result is false, so notifications are treated as enabled.
		final String packageName = context.getPackageName();
		// Outside a binder call this is the app's own uid.
		final int uid = Binder.getCallingUid();
		Object appOpsService;
		Class<?> appOpsClass;
		int op;
		int mode;
		try {
			appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
			appOpsClass = appOpsService.getClass();
			final Class<?>[] intIntStringClasses = new Class<?>[]{Integer.TYPE, Integer.TYPE, String.class};
			final Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", intIntStringClasses);
			op = 11; // AppOpsManager.OP_POST_NOTIFICATION
			mode = ((Integer) checkOpNoThrow.invoke(appOpsService, Integer.valueOf(op), Integer.valueOf(uid), packageName)).intValue();
			Log.d(TAG, "userDisabledNotification(): checkOpNoThrow => " + mode);
			return (mode != AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			Log.w(TAG, "userDisabledNotification(): got exception: " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sound is always included; light and vibration are added per presentation bit. A flag with
	 * both PFLAG_BAR_LIGHT and PFLAG_BAR_VIBRATE set gives DEFAULT_SOUND | DEFAULT_LIGHTS |
	 * DEFAULT_VIBRATE.
	 */
	private static int getNotificationDefaults(int presentationFlag) {
		final String logTag = TAG + ".<getNotificationDefaults>";
		int rc = Notification.DEFAULT_SOUND;
		if ((presentationFlag & NotificationMessage.PFLAG_BAR_LIGHT) != 0) {
			Log.i(logTag, "with default light");
			rc |= Notification.DEFAULT_LIGHTS;
		}
		if ((presentationFlag & NotificationMessage.PFLAG_BAR_VIBRATE) != 0) {
			Log.i(logTag, "with default vibration");
			rc |= Notification.DEFAULT_VIBRATE;
		}
		return rc;
	}

	/**
	 * presentationFlags is a one-element array so this can clear DEFAULT_SOUND in the caller's
	 * defaults while returning the sound Uri. A null or "default" name returns null and keeps the
	 * default sound; any other name clears it, so an empty name, an unmapped name or a lookup
	 * error leaves the notification without sound.
	 */
	private static Uri resolveMessageSound(String messageSoundName,
			int[] presentationFlags) {
		final String logTag = TAG + ".<resolveMessageSound>";
		if (messageSoundName == null
				|| messageSoundName.equals("default")) {
			// the Android framework NotificationManager is to use
			// the default sound

			// if the default sound is specified, we should apply the sound
			// onto the phone dialog and apply the default ringtone
			// to the Notification bar
			return null;
		} else {
			// remove the Notification.DEFAULT_SOUND
			presentationFlags[0] &= ~Notification.DEFAULT_SOUND;

			if (!messageSoundName.equals("")) {
				try {
					// The configured sound mapper turns the name into a Uri; IMapper.NoSuchMapping
					// marks a name it does not know.
					Uri ringtone = NotificationServiceSetting.getSoundMapper().lookup(messageSoundName);
					Log.i(logTag, "soundMapper.lookup => " + ringtone);
					return ringtone;
				} catch (IMapper.NoSuchMapping ex) {
					Log.e(TAG, "no such mapping for sound name: "
							+ messageSoundName);
					return null;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the status-bar notification from global settings (icon, ticker, title, large icon,
	 * auto-cancel) and from the message (text, sound, presentation flags); tapping it fires the
	 * PendingIntent from addNotify.
	 */
	private static Notification makeNotification(Context context, NotificationMessage message, int numMsg, PendingIntent contentIntent) {
		// Defaults are computed first because resolveMessageSound may strip DEFAULT_SOUND from the
		// array before setDefaults reads it.
		final int[] presentationFlags = { NotificationService.getNotificationDefaults(message.getPresentationFlag()) };
		final String messageSound = message.getSound();
		final Uri ringtone = NotificationService.resolveMessageSound(messageSound, presentationFlags);
		final CharSequence title = NotificationServiceSetting.getContentTitle();
		final CharSequence summary = message.getContent();
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(NotificationServiceSetting.getIcon())
				.setTicker(NotificationServiceSetting.getTickerText())
				.setDefaults(presentationFlags[0])
				.setContentIntent(contentIntent)
				.setContentTitle(title)
				.setContentText(summary)
				.setSound(ringtone);
		
		/* set large icon only when available */
		final Bitmap largeIcon = NotificationServiceSetting.getLargeIcon();
		if (largeIcon != null)
			builder.setLargeIcon(largeIcon);
		
		/* set auto cancel */
		boolean autoClear = NotificationServiceSetting.isFlagAutoClear();
		builder.setAutoCancel(autoClear);
		
		/* use big text unless the message disables it */
		if (!message.hasPresentationFlag(NotificationMessage.PFLAG_BAR_SMALLTEXT)) {
			// Big text shows the whole message when expanded; PFLAG_BAR_SMALLTEXT keeps the
			// single-line layout.
			NotificationCompat.Style bigTextStyle = (new NotificationCompat.BigTextStyle())
					.setBigContentTitle(title)
					.bigText(summary);
			
			builder.setStyle(bigTextStyle);
		}
		
		/* set num */
		if (numMsg > 0) {
			// A count of 0, as passed in the one-entry-per-message mode, leaves the number off.
			builder.setNumber(numMsg);
		}
		
		return builder.build();
	}

	/**
	 * Last id handed out by addNotify; static so ids keep rising across calls within the process.
	 */
	private static long lastNotificationTime;

	/**
	 * Posts one message unless its presentation flag lacks PFLAG_SHOW_BAR. Tapping the entry
	 * starts the configured starting class with extras viewNotification=true and the message
	 * itself, which has been tagged with its notification id.
	 */
	public static void addNotify(Context context, NotificationMessage message, int numMsg) {
		final String logTag = TAG + ".<addNotify/Ctx;NMsg;I>";
		if ((message.getPresentationFlag() & NotificationMessage.PFLAG_SHOW_BAR) == 0) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		Bundle bundle = new Bundle();
		Intent intent = new Intent(context, NotificationServiceSetting.getStartingClass(context));
		
		bundle.putBoolean("viewNotification", true);
		
		// This value is both the notification id and the PendingIntent request code, so each
		// posted message keeps its own extras. Only the low 32 bits of the time are kept; a message
		// posted in the same millisecond as the one before takes the next millisecond.
		lastNotificationTime = Math.max(System.currentTimeMillis(), lastNotificationTime + 1);
		int notificationId = (int) lastNotificationTime;
		message.setNotificationBarID(notificationId);
		bundle.putSerializable("message", message);
		
		intent.putExtras(bundle);
		// NEW_TASK is needed because the context may be a service rather than an activity;
		// CLEAR_TOP clears activities above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		Class<?> remoteViewClass = NotificationServiceSetting.getRemoteViewClass();
		Notification notification = NotificationService.makeNotification(context, message, numMsg, contentIntent);
		// An optional layout class replaces the content view; it needs a no-argument constructor
		// and must be both a NotificationRemoteView and a RemoteViews. If creating or casting it
		// fails, the builder's layout is kept.
		if (remoteViewClass != null) {
			try {
				NotificationRemoteView view = (NotificationRemoteView) remoteViewClass.newInstance();
				view.setTitle(NotificationServiceSetting.getContentTitle());
				view.setIcon(NotificationServiceSetting.getIcon());
				view.setContent(message.getContent());
				view.setDateTime(message.getDateTime());
				notification.contentView = (RemoteViews) view;
			
				notification.when = System.currentTimeMillis();
				notification.contentIntent = contentIntent;
			} catch (Exception e) {
				Log.e(logTag, "not using remoteView because of exception: " + e.getMessage());
			}
		}
		
		

		// Each message has its own id, so it gets its own entry instead of replacing the previous
		// one.
		nm.notify(notificationId, notification);
	}

	/**
	 * numOfNotice caps how many messages are posted, with -1 meaning no cap, and the last entries
	 * are taken. With displayNum off, 5 messages and numOfNotice 3 give i = 3 and j running 2 to
	 * 4, so the three last messages get separate entries; with displayNum on only the last message
	 * is posted, numbered with the full list size. A null or empty list does nothing.
	 */
	public static void showNotification(Context context, ArrayList<NotificationMessage> msgList) {
		if (msgList != null && msgList.size() > 0) {
			Log.d(TAG, "msgList.size()=" + msgList.size());
			int i = 0;
			int numOfNotice = NotificationServiceSetting.getNumOfNotice();

			// There are two method: displayNum=true or false
			if (msgList.size() <= numOfNotice || numOfNotice == -1) {
				i = msgList.size();
			} else {
				i = numOfNotice;
			}
			if (!NotificationServiceSetting.isDisplayNum()) {
				// old verions that display only latest notices on status bar.
				for (int j = msgList.size() - i; j < msgList.size(); j++) {
					final NotificationMessage msg = msgList.get(j);
					NotificationService.addNotify(context, msg, 0);
				}
			} else {
				// New versions that display the number of new message on status bar.
				final NotificationMessage msg = msgList.get(msgList.size()-1);
				NotificationService.addNotify(context, msg, msgList.size());
			}

			if (AppSettings.IS_DEBUG) {
				Log.i(TAG, "Try to call Dialog.........starting, NotificationServiceSetting.getShowDialogNum()" + NotificationServiceSetting.getShowDialogNum());
			}
			// Dialogs are not capped by numOfNotice: when showDialogNum is positive or -1, every
			// message in the list gets one, unless app ops report notifications disabled for this
			// app.
			if (NotificationServiceSetting.getShowDialogNum() >0 || NotificationServiceSetting.getShowDialogNum() == -1) {
				for (final NotificationMessage msg : msgList) {
					boolean isUserDisabled = userDisabledNotification(context);
					if (isUserDisabled) {
						Log.w(TAG, "showNotification: also suppress the notification dialog since the user disabled it");
					} else {
						Log.i(TAG, "showNotification: not suppressing the notification dialog.");
						NotificationDialogActivity.showDialog(context, msg);
					}
				}
			}
			if (AppSettings.IS_DEBUG) {
				Log.i(TAG, "Call Dialog ..............finished");
			}
		}
	}

	/**
	 * used by the message handler of this service
	 * @param msgList
	 */
	private void showNotification(ArrayList<NotificationMessage> msgList) {
		showNotification(this, msgList);
		
	}
	
	/**
	 * GCM registration succeeded: the id is stored and, if this instance had scheduled polling,
	 * the alarm is cancelled and the wake lock dropped.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		GCMIntentService.setRegistrationId(context, registrationId);
		System.out.println("GCMIntentService.getRegistrationId() "+GCMIntentService.getRegistrationId());
		if (alarmMgr != null) {
			stopAlarmManager(this);
			destroyWakeLock();
		}
	}

	/**
	 * On a GCM error, polling starts when GCM is unsupported or no id is stored; the stored id is
	 * cleared first, then the same steps as the polling branch of onStart run.
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		try {
			PLog.d(context, TAG, "NotificationService onStart");
			if(!NotificationServiceSetting.isGCMSupport(this) || getRegistrationId() == null){
				setRegistrationId(context, "");
				startForeground();
				createWakeLock();		
				startAlarmManager();
				runWatchdog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Sevice OnStart Error!");
		}
	}
	
	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
