/*
 * Shows a pushed NotificationMessage as an AlertDialog hosted by a dialog-style Activity that can
 * appear over the lock screen and wake the display. A caller uses a static showDialog, which puts
 * the messages in an Intent extra and starts the configured dialog class. onCreate reads that list
 * back, and the private showDialog overloads apply the configured dialog limit and build one
 * dialog for the first message. Static collections shared by every instance track open dialogs and
 * live activities, so the view button, cancel handling and destroyActivity can close them
 * together. Two queues carry a reason string from the code that dismisses a dialog or finishes the
 * activity to the onDismiss listener and onDestroy, which log it.
 */
package com.obmemex.common.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationDialogActivity extends Activity {
    /** Class used for logging */
	private static final String TAG = NotificationDialogActivity.class.getName();
	/** boolean for disable phone's key guard or not*/
	private boolean isDisableKeyguard = false;
	/** KeyguardLock used to disable phone key guard */
	private KeyguardManager.KeyguardLock keyguardLock;

	/** ArrayList used for containing all the dialog activity */
	private static ArrayList<Dialog> dialogActivityList = new ArrayList<Dialog>();
	/** ArrayList used for containing all the activities */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	/** Dialog activities and Dialog instances key/value pair */
	private static Map<Activity, Dialog> hashMapOfActivityDialog = new HashMap<Activity, Dialog>();

	/** Context of this activity */
	private Activity context;

	/** Reasons for dismissing the dialog, consumed by the dialog's dismiss listener */
	private final Queue<String> dismissReasonChan = new ConcurrentLinkedQueue<String>();

	/** Reasons for stopping the activity, consumed in onDestroy */
	private final Queue<String> actStopReasonChan = new ConcurrentLinkedQueue<String>();

	/** Whether this is the first onStop event */
	private boolean isFirstStopEvent = false;
	
	/** Tag of the wake lock used to turn the screen on */
	private static final String WAKELOCK_KEY = "PUSH_LIB";
	/**
	 * This static method is only used for compatible with the APP developed in
	 * the older version While using this method, the popup dialog may be
	 * blocked when the screen is locked and no editText has focus
	 * 
	 * @param context
	 *            activity context
	 * @param message
	 *            message to be shown on notification dialog
	 */
	public static void showDialog(Context context, NotificationMessage message) {
		// The flag is a bitmask with PFLAG_SHOW_DIALOG equal to 2. A flag of 29 (16+8+4+1) gives
		// 29 & 2 == 0, so the message is skipped. A missing or unparsable flag makes
		// getPresentationFlag return PFLAG_DEFAULT (31), so the message is shown.
		if ((message.getPresentationFlag() & NotificationMessage.PFLAG_SHOW_DIALOG) == 0) {
			Log.i(TAG,  "Message " + message.getContent() + " not shown due to not having the SHOW_DIALOG flag.");
			return;
		}
		Log.i(TAG,  "Message " + message.getContent() + " will be shown due to having the SHOW_DIALOG flag.");
		// Wraps the single message in a list so it takes the same Intent path as the list
		// overload.
		ArrayList<NotificationMessage> messageList = new ArrayList<NotificationMessage>();
		messageList.add(message);
		showDialog(context, messageList);
	}

	/**
	 * This static method is only used for compatible with the APP developed in
	 * the older version While using this method, the popup dialog may be
	 * blocked when the screen is locked and no editText has focus
	 * 
	 * @param context
	 *            activity context
	 * @param messageList
	 *            messageList to be shown on notification dialog
	 */
	@Deprecated
	public static void showDialog(Context context,
			ArrayList<NotificationMessage> messageList) {

		Bundle bundle = new Bundle();
		// The key "messageList" must match the one onCreate reads back; the list and its
		// NotificationMessage items are Serializable.
		bundle.putSerializable("messageList", messageList);
		Intent dialog;
		// The target class comes from settings rather than this class. FLAG_ACTIVITY_NEW_TASK lets
		// a non-Activity context, such as a service, start it.
		dialog = new Intent(context, NotificationServiceSetting.getDialogClass());
		dialog.putExtras(bundle);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(dialog);
	}

	private void showDialog(final NotificationMessage aMessage) {
		final String METH_TAG = TAG + ".<showDialog/NotificationMessage>";
		Log.i(METH_TAG, "Method entry.");
		logWindowFlags(getWindow());

		final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		// isDisableKeyguard records whether this lock was really disabled, so the view button,
		// cancel and onDestroy re-enable it only in that case.
		this.keyguardLock = km.newKeyguardLock("INFO");
		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// At API levels up to HONEYCOMB_MR2 with the lock screen active, the keyguard is disabled
		// outright. At later levels it stays in place, and the window flags set in onCreate let
		// the dialog show over it.
		if (km.inKeyguardRestrictedInputMode() == true && checkAndroidVersionIsHighThan13(context) == false) {
			System.out.println("test- kl.disableKeyguard();");
			keyguardLock.disableKeyguard();
			isDisableKeyguard = true;
		} else if (km.inKeyguardRestrictedInputMode() == true && checkAndroidVersionIsHighThan13(context) == true) {
			// onStop reads and clears isFirstStopEvent to tell the first stop after this point
			// from later ones.
			if (pm.isScreenOn()) {
				Log.i(METH_TAG, "Set isFirstStopEvent to true since screen is on");
				isFirstStopEvent = true;
			} else {
				Log.i(METH_TAG, "Don't set isFirstStopEvent since screen is off");
			}
		}
		
		// The wake lock is taken only when the screen is off or locked, and ACQUIRE_CAUSES_WAKEUP
		// makes it turn the screen on. wl is assigned exactly once on each branch, so the
		// anonymous thread can capture it.
		if (!pm.isScreenOn() || km.inKeyguardRestrictedInputMode()) {
        	PowerManager.WakeLock wl;
        	if (checkAndroidVersionIsHighThan16(context) == false) {
        		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_KEY);
        	} else {
        		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_KEY);
        	}
        	wl.acquire();
        	
        	new Thread() {
        		public void run() {
        			try {
        				Thread.sleep(1500);
        			} catch (java.lang.InterruptedException i) {
        				// Do nothing.
        			} finally {
        				// Release sits in finally, so the lock is freed after about 1500 ms even
        				// if the sleep is interrupted.
        				wl.release();
        			}
        		};
        	}.start();
		}

		final AlertDialog.Builder builder;
		// This condition is the same one tested before setType further down. The base-context
		// builder and the TYPE_SYSTEM_ALERT window belong together, so change both tests together.
		if (km != null && km.inKeyguardRestrictedInputMode() == true && checkAndroidVersionIsHighThan13(context) == false) {
			builder = new AlertDialog.Builder(this.getBaseContext());
		} else {
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setTitle(NotificationServiceSetting.getContentTitle());
		builder.setIcon(NotificationServiceSetting.getIcon());
		builder.setMessage(aMessage.getContent());

		// The positive button carries the cancel label. It runs the optional listener and then
		// dialog.cancel(), which fires the OnCancelListener below, so cleanup for this button and
		// for back-press lives in one place.
		builder.setPositiveButton(NotificationServiceSetting.getCancelBtnString(), new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				Log.d(TAG, "dialog.positiveButton.onClick entry.");
				NotificationDialogOnCancelButtonClickListener clickListener = NotificationServiceSetting
						.getNotificationDialogOnCancelButtonClickListener();
				if (clickListener != null) {
					Log.d(TAG, "CancelClickListener in effect: " + clickListener);
					clickListener.onClick(context, aMessage);
				}
				dialog.cancel();
			};
		});
		builder.setNegativeButton(NotificationServiceSetting.getViewBtnText(), new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				Log.d(TAG, "dialog.negativeButton.onClock entry.");
				// Re-enabling comes first because destroyActivity below finishes the activity.
				if (isDisableKeyguard) {
					keyguardLock.reenableKeyguard();
				}

				NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// A failure to clear the notification bar entry is caught so the view action still
				// runs.
				try {
					mgr.cancel(aMessage.getNotificationBarID());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (NotificationServiceSetting.getNotificationDialogOnViewButtonClickListener() != null)
				{
					NotificationServiceSetting.getNotificationDialogOnViewButtonClickListener().onClick(context, aMessage);
				}
				else
				{

					// The default action opens the starting class with viewNotification=true and
					// the message, so that screen can show what was tapped.
					Bundle bundle = new Bundle();
					bundle.putBoolean("viewNotification", true);
					bundle.putSerializable("message", aMessage);
					Class<?> startingClass = NotificationServiceSetting.getStartingClass(context.getApplicationContext());
					Log.i(METH_TAG, "startActivity for " + startingClass + " by ViewBtn.onClick.");
					Intent intent = new Intent(context, startingClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// destroyActivity cancels every tracked dialog and finishes every tracked
				// activity, not just this one.
				destroyActivity();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				Log.d(TAG, "ViewBtn.onClick end");
			};

		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (isDisableKeyguard) {
					keyguardLock.reenableKeyguard();
				}
				// The reason is queued before dismiss() because the OnDismissListener polls it
				// during that call.
				dismissReasonChan.add("dialog.onCancel event");
				dialog.dismiss();
				if (dialogActivityList.size() > 0)
				{
					dialogActivityList.remove(dialog);
				}
				// destroyActivity runs before finish() because it does nothing once this activity
				// is finishing. It runs only when this was the last tracked dialog.
				if (dialogActivityList.size() <= 0)
				{
					destroyActivity();
				}
				actStopReasonChan.add("dialog.onCancel event");
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		final Dialog dialog = builder.create();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String meth_tag = TAG + ".<dialog.onDismiss/DialogInterface>";
				// poll() returns null when nothing queued a reason for this dismissal.
				String reason = dismissReasonChan.poll();
				Log.i(meth_tag, "Method entry. Reason = " + reason);
			}
		});
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				String meth_tag = TAG + ".<dialog.onShow/DialogInterface>";
				Log.i(meth_tag, "Method entry.");
			}
		});

		// The map entry lets onDestroy, onStop and onRestart find this activity's dialog, and a
		// second put replaces any earlier one. The shared list is what the limit check and
		// destroyActivity walk.
		hashMapOfActivityDialog.put(NotificationDialogActivity.this, dialog);
		dialogActivityList.add(dialog);

		// Exceptions from show() are caught here, so onCreate's fallback only sees failures from
		// earlier steps.
		try {

			if (km != null && km.inKeyguardRestrictedInputMode() == true
					&& checkAndroidVersionIsHighThan13(context) == false) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}

			Log.i(METH_TAG, "Before showing the popup dialog.");
			logWindowFlags(getWindow());
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * getShowDialogNum: -1 means no limit and 0 means show nothing. A positive N caps open
	 * dialogs: with N=3 and three open, the one at index 0 is removed and cancelled before the new
	 * one is added, leaving three.
	 */
	private void showDialog(ArrayList<NotificationMessage> messageList) {

		int maxDialogSize = NotificationServiceSetting.getShowDialogNum();
		if (maxDialogSize == -1) // Default
		{
			// Do nothing.
		} else if (maxDialogSize == 0) // zero so don't show
		{
			return;
		} else {
			int posStart, posEnd;
			// posEnd:the last one of whole Dialog size
			posStart = Math.max(0, dialogActivityList.size() - maxDialogSize);
			posEnd = messageList.size();
			System.out.println("posStart=" + posStart);
			System.out.println("posEnd=" + posEnd);
			System.out.println("Current Dialog Size=" + dialogActivityList.size());
			System.out.println("Display Size=" + (posEnd - posStart));
			int removeSize = Math.min(dialogActivityList.size(), (posEnd - posStart));
			System.out.println("Remove Size=" + removeSize);

			// Drop the oldest dialog when the limit is reached
			if (dialogActivityList.size() >= maxDialogSize) {

				try {

					Dialog dialog = dialogActivityList.get(0);

					dialogActivityList.remove(0);

					// cancel() runs that dialog's OnCancelListener, which finishes the activity
					// that owns it.
					dialog.cancel();

				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		}

		// Only the first message is shown. An empty list throws here, and the exception reaches
		// onCreate's fallback.
		showDialog(messageList.get(0)); // Always show one dialog for all
										// notification
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setTheme(int resid) {
		// Ignores resid. It uses a translucent theme when the screen is on and unlocked so the app
		// beneath shows around the dialog, and a black theme otherwise.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (pm.isScreenOn() && (!km.inKeyguardRestrictedInputMode())) {
			super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		} else {
			super.setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
	}
	
	private static int getFlagsFromWindow(Window window) throws Exception {
		Field winAttrField;

	   // Reads Window's private mWindowAttributes by reflection. If the field is absent or
	   // inaccessible this throws, and logWindowFlags logs the failure instead.
	   winAttrField = Window.class.getDeclaredField("mWindowAttributes");
	   winAttrField.setAccessible(true);
	   WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) winAttrField.get(window);
	   return layoutParams.flags;
	   }
	
	   private static void logWindowFlags(Window window) {
	       String METH_TAG = TAG + ".<logWindowFlags/Window>";
	       try {
	           int flags = getFlagsFromWindow(window);
	           Log.i(METH_TAG, "Current window flags = " + flags);
	       } catch (Exception e) {
	           Log.i(METH_TAG, "Get window flags using reflection failed: " + e.getMessage());
	       }
	   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String METH_TAG = TAG + ".<onCreate/Bundle>";
		Log.i(METH_TAG, "Entry");
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// These flags ask the system to show the window over the lock screen, turn the screen on
		// and dismiss the keyguard.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		Log.i(METH_TAG,  "Set flag (SHOW_WHEN_LOCKED | FULLSCREEN | TURN_SCREEN_ON | DISMISS_KEYGUARD) on getWindow()");
		logWindowFlags(window);
		// Registered before showDialog so that destroyActivity, started from any dialog, also
		// finishes this instance.
		activities.add(this);
		this.context = this;
		if (AppSettings.IS_DEBUG) {
			Log.i("ShowNotificationDialog", "Dialog onCreate......starting");
		}
		if (!isFinishing()) {
			Intent intent = this.getIntent();

			@SuppressWarnings("unchecked")
			ArrayList<NotificationMessage> messageList = (ArrayList<NotificationMessage>) intent
					.getExtras().getSerializable("messageList");
			Log.i(METH_TAG, "Old dialog = " + hashMapOfActivityDialog.get(this));
			Log.i(METH_TAG, "intent.extras.messageList = " + messageList);
			// If showDialog throws, for example on an empty or missing list, settings are
			// initialised and the starting class is opened so the user still reaches the app.
			try {
				showDialog(messageList);

			} catch (Exception e) {
				Log.e(METH_TAG, "Failed to show dialog, exn = " + e.getMessage());
				// Fall back to opening the starting activity
				NotificationServiceSetting.init(context);
				Class<?> startingClass = NotificationServiceSetting.getStartingClass(context.getApplicationContext());
				Log.i(METH_TAG, "startActivity for " + startingClass + " by showDialog failure.");
				Intent fillInTheMissActivityIntent = new Intent(context, startingClass);
				fillInTheMissActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(fillInTheMissActivityIntent);
				} 
			}
	}

	@Override
	protected void onDestroy() {
		String meth_tag = TAG + ".<onDestroy>";
		String reason = actStopReasonChan.poll();
		// A null reason means nothing queued one before this destroy, as when the system recreates
		// the activity.
		Log.i(meth_tag, "Method entry. Reason = " + (reason == null ? "null -- might be orientationChanged" : reason));
		
		/* Check if 'this' already has a dialog. If so, destroy the dialog too. */
		Dialog dialog = hashMapOfActivityDialog.get(this);
		Log.i(meth_tag, "Checks for dialog: dialog = " + dialog);
		if (dialog != null)
		{
			// The reason is queued before dismiss() for the dismiss listener. Removing the dialog
			// from the shared list keeps the limit count in showDialog accurate.
			dismissReasonChan.add("Activity onDestroy");
			dialog.dismiss();
			dialogActivityList.remove(dialog);
		}
		if (isDisableKeyguard) {
			keyguardLock.reenableKeyguard();
		}
		// Dropping this instance from the static map and list stops them from holding the
		// destroyed activity.
		hashMapOfActivityDialog.remove(this);
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * Cancels every dialog in the shared list, finishes every tracked activity, then empties the
	 * list, the activities and the map. It does nothing if this activity is already finishing.
	 * Per-item try blocks keep one failure from stopping the rest.
	 */
	protected void destroyActivity() {

		String meth_tag = TAG + ".<destroyActivity>";
		Log.i(meth_tag, "Entry, isFinishing = " + isFinishing());
		if (!isFinishing()) {

			try {
				for (int i = 0; i < dialogActivityList.size(); i++) {
					try {
						dialogActivityList.get(i).cancel();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialogActivityList.clear();

				int activitySize = activities.size();
				for (int i = 0; i < activitySize; i++) {
					Activity activity = activities.get(i);
					Log.d(meth_tag,
							"finish activity #" + i + ", which is: " + activity);
					try {
						actStopReasonChan.add("destroyActivity");
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				for (int i = activitySize - 1; i >= 0; i--) {
					try {
						activities.remove(i);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				activities.clear();
				hashMapOfActivityDialog.clear();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStop() {
		final String METH_TAG = TAG + ".<onStop>";
		Log.i(METH_TAG, "Method entry.");
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		Log.i(METH_TAG, String.format("pm.screenOn = %s, km.inRestricted = %s", pm.isScreenOn(), km.inKeyguardRestrictedInputMode()));
		// At JELLY_BEAN and later a stop never finishes the activity; it only logs and clears
		// isFirstStopEvent. At earlier levels, a stop with the screen on dismisses the dialog and
		// finishes, and a stop with the screen off leaves both in place.
		if (checkAndroidVersionIsNotLowerThan16(this)) {
			if ((pm.isScreenOn() == false) || this.isFirstStopEvent) {
				Log.i(METH_TAG, "Stopping for the first time -- just do nothing");
				this.isFirstStopEvent = false;
			} else {
				Log.i(METH_TAG, "Stopping for the second or more time");
			}
		} else {
			Log.i(METH_TAG, "Android version is too low, using compat mode (stop immediately)");
			if (pm.isScreenOn()) {
				// The dialog's reason is queued before dismiss(), and the activity's reason before
				// finish(), for the listener and onDestroy.
				Dialog curDialog = hashMapOfActivityDialog.get(this);
				if (curDialog != null) {
					this.dismissReasonChan.add("Activity onStop (low android version path)");
					curDialog.dismiss();
				} 
				this.actStopReasonChan.add("Activity onStop (low android version path)");
				this.finish();
			}
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		final String METH_TAG = TAG + ".<onRestart>";
		Log.i(METH_TAG, "Method entry.");
		super.onRestart();
		// Re-show the dialog if it was dismissed while the activity was stopped
		Dialog dialog = hashMapOfActivityDialog.get(this);
		if (dialog != null) {
			if (!dialog.isShowing()) {
				Log.i(METH_TAG, "Has a dismissed dialog -- try to show it.");
				dialog.show();
			} else {
				Log.i(METH_TAG, "Has a dialog, but was already showing. Just do nothing on it.");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * Sets FLAG_KEEP_SCREEN_ON and a brightness of 0.0 on the given activity's window. The change
	 * applies only when setAttributes writes the params back.
	 */
	private void turnScreenBrightnessToOff(Activity activity) {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
		wlp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wlp.screenBrightness = 0.0f;
		activity.getWindow().setAttributes(wlp);
	}

	/**
	 * Adds FLAG_KEEP_SCREEN_ON without touching brightness, so the window keeps the brightness
	 * already in its params.
	 */
	private void turnScreenBrightnessToOn(Activity activity) {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
		wlp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		activity.getWindow().setAttributes(wlp);
	}

	private boolean checkAndroidVersionIsHighThan13(Context context) {
		int version = android.os.Build.VERSION.SDK_INT;
		// Strictly above HONEYCOMB_MR2. The context argument is not read.
		return version > android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	private boolean checkAndroidVersionIsHighThan16(Context context) {
		int version = android.os.Build.VERSION.SDK_INT;
		System.out.println("test- version=" + version);
		// Strictly above JELLY_BEAN, so it returns false at JELLY_BEAN itself.
		return version > android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	private boolean checkAndroidVersionIsNotLowerThan16(Context context) {
		int version = android.os.Build.VERSION.SDK_INT;
		System.out.println("test- version=" + version);
		// At or above JELLY_BEAN. This is the only check of the three that is true at JELLY_BEAN
		// exactly.
		return version >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}	
}
