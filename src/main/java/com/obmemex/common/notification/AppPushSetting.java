package com.obmemex.common.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnViewButtonClickListener;
import com.obmemex.common.notification.eventlistener.ReceiveNotificationListener;
import com.obmemex.java.serialization.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * The Class AppPushSetting.
 */
public final class AppPushSetting  implements Serializable{

    /**
     * The Constant TAG.
     */
    private static String TAG = AppPushSetting.class.getName();

    /**
     * the long type of serialVersionUID for [Serializable] .
     */
    private static final long serialVersionUID = 133514969700639928L;

    /**
     * The is auto clear. Whether the notification will be removed automatically when it is selected.
     */
    private boolean flagAutoClear = true;
    /**
     * The ticker text. The text that flashes in the notification bar when the notification first appears.
     */
    @JsonIgnore
    private String tickerText = "Notification";
    /**
     * The icon. The icon of the notification bar.
     */
    private int icon;
    /**
     * The large icon. The large icon of the status bar(expanded version).
     */
    private Bitmap largeIcon;
    /**
     * The is display num. Whether showing the number of notices.
     */
    private boolean displayNum = false;
    /**
     * The content title. The Text of the title field when shown in the expanded notification.
     */
    @JsonIgnore
    private String contentTitle = "Notification";
    /**
     * The view btn text.
     */
    @JsonIgnore
    private String viewBtnText = "View";
    /**
     * The cancel btn text.
     */
    @JsonIgnore
    private String cancelBtnText = "Cancel";
    /**
     * The number of notices.
     */

    private int numOfNotice = 1;
    /**
     * The starting class . This is the activity which will be activated when click on the notification.
     */
    private Class<?> startingClass;
    /**
     * The service class .
     */
    private Class<?> serviceClass;

    /**
     * The application package name .
     */
    private String appPackageName;
    /**
     * The number of notices should be shown as a dialog.
     */
    private int showDialogNum = -1;

    /**
     * The notification sound setting.
     */
    private int notificationSoundSetting = -1;

    /**
     * The received notification listener that is invoked
     * when a device receives a notice (not including last notice when clearing
     * all notices).
     */
    @JsonIgnore
    private ReceiveNotificationListener receivedNotificationListener = null;

    /**
     * The received notification listener that is invoked
     * when a device receives a last notice after getting back from all notices
     * page.
     */
    @JsonIgnore
    private ReceiveNotificationListener receivedLastNotificationListener = null;

    /*
     * Dialog buttons click listener.
     * @see NotificationMessage.
     */

    @JsonIgnore
    private NotificationDialogOnViewButtonClickListener notificationDialogOnViewButtonClickListener = null ;

    @JsonIgnore
    private NotificationDialogOnCancelButtonClickListener notificationDialogOnCancelButtonClickListener = null ;



    /**
     * Customized RemoteView class used for the last notification.
     */
    @JsonIgnore
    private Class<?> remoteViewClass = null;


    /**
     * The watchdog setting.
     */
    private WatchdogSetting watchdogSetting;

    /**
     * The gcm setting.
     */
    private GcmSetting gcmSetting;
    /**
     * The application Id
     */
    private String appId;

    /**
     * Gets the ticker text of the notification.
     *
     * @return the current contents for the notification bar.
     */
    public String getTickerText() {
        // "Notification" until the setter changes it.
        return tickerText;
    }

    /**
     * <p>
     * Sets the ticker text of the notification, shown in the
     * status bar when the notification first appears.
     * </p>
     *
     * @param tickerText
     *          the new contents for the notification bar.
     */
    public void setTickerText(String tickerText) {
        // Stored as given, with no null check.
        this.tickerText = tickerText;
    }

    /**
     * Gets the icon of the notification bar.
     *
     * @return the small icon resource for displaying in the status bar
     */
    public int getIcon() {
        return icon;
    }

    /**
     * <p>
     * Sets the small icon that will be shown in the status bar and the expanded
     * notification.
     * </p>
     *
     * @param icon
     *          the new small icon resource.
     *
     * @see #icon
     *
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Sets both small icon and the large icon that will be shown in the
     * notification bar and the expanded notification.
     *
     * @param icon
     *          the small icon that will be shown in the notification bar.
     * @param largeIcon
     *          the large icon that will be shown in the expanded notification.
     *
     * @see #setIcon(int)
     */
    public void setBothIcons(int icon, Bitmap largeIcon) {
        // Both fields are overwritten together. A null largeIcon is stored as given.
        this.icon = icon;
        this.largeIcon = largeIcon;
    }

    /**
     * <p>
     * Gets the large icon that will be shown in the ticker and
     * notification.
     * </p>
     *
     * @return the large icon that displayed in the ticker and notification.
     * @see #getIcon()
     */
    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    /**
     * Checks whether if a number is displayed in the notification bar
     *
     * @return <b>true</b>, number displayed.<br>
     *         <b>false</b>, number not displayed.
     */
    public boolean isDisplayNum() {
        // False by default.
        return displayNum;
    }

    /**
     *
     * <p>
     * Sets whether if a number is displayed in the notification bar after
     * receiving a new notification. If <b>displayNum</b> is <b>true</b>,
     * the number of notifications will be displayed in the notification bar,
     * and update this number after receiving a new notification.
     * Otherwise, the number wouldn't be updated when receiving a new
     * notification, and remain the same.
     * </p>
     *
     * <p>
     * Default: <b>false</b>
     * </p>
     *
     * @param displayNum
     *          whether the display number in the icon or not.
     * @see #isDisplayNum()
     * @see #setIcon(int)
     */
    public void setDisplayNum(boolean displayNum) {
        this.displayNum = displayNum;
    }

    /**
     * Gets the AppPush starting class. This is the activity which will be
     * activated when click on the notification. And it will receive the data
     * inside the {@code Intent}
     *
     * @return the starting class.
     */
    public Class<?> getStartingClass() {
        // Unlike getStartingClass(Context), this never resolves a default. It returns null until a
        // class has been set.
        return this.startingClass;
    }

    /**
     * Gets the AppPush starting class. If none is set, the main class
     * configured for the context is loaded and stored.
     *
     * @param context
     *          the context
     * @return the starting class.
     */
    public Class<?> getStartingClass(Context context) {

        // Tag for the debug line below. It extends the class-wide TAG with the method name.
        String tag = TAG + ".<getStartingClass/Context>";
        String className = null;
        // The class is resolved only while startingClass is null. Once it is set, here or through
        // setStartingClass, later calls return it without reading the context again.
        if (this.startingClass == null) {
            // The name comes from NotificationServiceSetting for this context and is passed to
            // Class.forName unchanged.
            className =  NotificationServiceSetting
                    .mainClassNameFor(context);

            try {
                // Class.forName loads and initialises the named class. Storing it through the
                // setter caches it for every later call of either getter.
                setStartingClass(Class.forName(className));
            } catch (ClassNotFoundException e) {
                // The failure is only printed and not rethrown. startingClass stays null, so the
                // next call tries the lookup again.
                e.printStackTrace();

            }
        }

        Log.d(tag,String.valueOf(startingClass));

        return this.startingClass;
    }

    /**
     * The setter of Java Class of the direct start activity.
     *
     * <p>
     * You SHOULD call this function with your own Activity class to specify which
     * Activity of yours will be able to receive the request in most of time.
     * </p>
     *
     * @param startingClass
     *          the activity
     * @see #getStartingClass(Context)
     * @see NotificationMessage
     */
    public void setStartingClass(Class<?> startingClass) {
        // Passing null clears the cached class, so the next getStartingClass(Context) call
        // resolves the configured main class again.
        this.startingClass = startingClass;
    }

    /**
     * Gets the AppPush service class.
     *
     * @return the app push service class
     */
    public Class<?> getServiceClass() {
        return this.serviceClass;
    }
    /**
     * Sets the AppPush service class.
     *
     * Ex: setServiceClass(HelloWorld.class);
     *
     * @param serviceClass
     *          the service class
     */
    public void setServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * gets the application package name which will be packaged with the intent
     * and passed to Android system.
     *
     * @return the package name
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * sets the application package name which will be packaged with the intent
     * and passed to Android system.
     *
     * @param appPackageName
     *          the package name
     */
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * The text shown in the expanded notification,
     * "Notification" by default.
     *
     * @return the contentTitle
     */
    public String getContentTitle() {
        // "Notification" until the setter changes it.
        return contentTitle;
    }

    /**
     * <p>set contentTitle. Please don't use this method inside
     * onReceivedNotification() listener. Modifying contentTitle in the
     * listener would afftect the content title of subsequent notification.</p>
     *
     * <p>contentTitle is the title of the notification bar...</p>
     *
     * @param contentTitle
     *          the contentTitle to set
     */
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * Gets the view btn text.
     *
     * @return the view btn text
     */
    public String getViewBtnText() {
        // "View" until the setter changes it.
        return viewBtnText;
    }

    /**
     * <p>
     * set viewText. For example: "View", "Checkout", "Read more"...
     * This text is required for notification dialog.
     * </p>
     *
     * @param viewBtnText
     *          the viewBtnText to set
     */
    public void setViewBtnText(String viewBtnText) {
        this.viewBtnText = viewBtnText;
    }

    /**
     * Gets the cancel btn text .
     *
     * @return the cancel btn text
     */
    public String getCancelBtnText() {
        // "Cancel" until the setter changes it.
        return cancelBtnText;
    }


    /**
     * <p>
     * Set the cancelBtnText property. For example: "Cancel", "Close down", "Never mind"...
     * This text is required for notification dialog.
     * </p>
     *
     * @param cancelBtnText
     *          the cancelBtnText
     */
    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    /**
     * Gets the number of notifications.
     *
     * @return the numOfNotice
     */
    public int getNumOfNotice() {
        // Starts at 1 until the setter changes it.
        return numOfNotice;
    }

    /**
     *
     * <p>Set the number of notifications.</p>
     *
     * @param numOfNotice
     *          the numOfNotice to set
     */
    public void setNumOfNotice(int numOfNotice) {
        // Stored as given, with no lower or upper bound.
        this.numOfNotice = numOfNotice;
    }

    /**
     * Gets the show dialog number.
     *
     * @return the showDialogNum
     */
    public int getShowDialogNum() {
        // Holds -1 until setShowDialogNum is called.
        return showDialogNum;
    }

    /**
     * Set the maximum number of notices which will be shown as a dailog.
     *
     * @param   showDialogNum
     *          the showDialogNum to set
     */
    public void setShowDialogNum(int showDialogNum) {
        // No range check is made, so negative values are stored as given.
        this.showDialogNum = showDialogNum;
    }

    /**
     * Gets the notification sound setting.
     *
     * @return the notification sound setting
     */
    @Deprecated
    public int getNotificationSoundSetting() {
        // Every call prints the value to standard output. The value is -1 until the setter changes
        // it.
        System.out.println("AppPushSetting getNotificationSoundSetting = "+notificationSoundSetting);
        return notificationSoundSetting;
    }


    /**
     * Sets the notification sound setting.
     *
     * @param flags
     *          the notification sound setting
     */
    @Deprecated
    public void setNotificationSoundSetting(int flags){
        // The flags are stored without any check of their bits, and every call also prints them to
        // standard output.
        System.out.println("AppPushSetting setNotificationSoundSetting = "+flags);
        notificationSoundSetting = flags;
    }

    /**
     * The setter of ReceiveNotificationListener which implements of what to
     * do when receiving a notification.
     *
     * @param receivedNotificationListener
     *          the received notification listener to set
     */
    public void setReceivedNotificationListener(
            ReceiveNotificationListener receivedNotificationListener) {
        this.receivedNotificationListener = receivedNotificationListener;
    }

    /**
     * Gets the ReceiveNotificationListener instance for implementing what to
     * do when receiving a given last notification.
     *
     * @return the receivedLastNotificationListener
     */
    public ReceiveNotificationListener getReceivedLastNotificationListener() {
        // Null until a listener is set, so callers must check before invoking it.
        return receivedLastNotificationListener;
    }

    /**
     * The setter of ReceiveNotificationListener which implements of what to
     * do when receiving a "last" notification.
     *
     * @param receivedLastNotificationListener
     *          the received last notification listener to set
     */
    public void setReceivedLastNotificationListener(
            ReceiveNotificationListener receivedLastNotificationListener) {
        this.receivedLastNotificationListener = receivedLastNotificationListener;
    }
    /**
     * Gets the ReceiveNotificationListener instance for implementing what to
     * do when receiving a notification.
     *
     * @return the receivedNotificationListener
     */
    public ReceiveNotificationListener getReceivedNotificationListener() {
        // Null until a listener is set, so callers must check before invoking it.
        return receivedNotificationListener;
    }

    /**
     * Gets the Java Class of the customized "remote view" the application you
     * have.
     *
     * @return the remote view class
     */
    public Class<?> getRemoteViewClass() {
        // Null unless a class has been set.
        return remoteViewClass;
    }

    /**
     *
     * <p>
     * setter of customized Remote view in the last notification.
     * </p>
     *
     * <p>
     * EX : AppPushSetting.setRemoteViewClass(CustomRemoteView.class);</p>
     *
     * @param remoteViewClass
     *          the new remote view class
     */
    public void setRemoteViewClass(Class<?> remoteViewClass) {
        this.remoteViewClass = remoteViewClass;
    }

    /**
     * <p>
     * Gets the isAutoClear property.
     * </p>
     *
     *
     * @return the auto clear
     *
     * @see #setFlagAutoClear(boolean)
     */
    public boolean isFlagAutoClear() {
        // True by default, so a selected notification is removed unless this is turned off.
        return flagAutoClear;
    }

    /**
     * <p>
     * Sets whether the notification would be removed when it is selected.
     * </p>
     *
     * <p>
     * Default: <b>true</b>.
     * </p>
     *
     *
     * @param flagAutoClear
     *          whether the notification would be removed when the last
     *          notification has been clicked
     */
    public void setFlagAutoClear(boolean flagAutoClear) {
        this.flagAutoClear = flagAutoClear;
    }

    /**
     * Gets the WatchdogSetting, created on first use.
     *
     * @return the watchdog setting
     *
     * @see WatchdogSetting
     */
    public WatchdogSetting getWatchdogSetting() {
        // Created lazily, so this getter never returns null. The same instance is returned
        // afterwards, so changes made on it are kept in this setting.
        if(watchdogSetting == null) {
            watchdogSetting = new WatchdogSetting();
        }
        return watchdogSetting;
    }

    public GcmSetting getGcmSetting() {
        // Same lazy creation as getWatchdogSetting. The returned GcmSetting is the one held here,
        // so callers configure it in place.
        if(gcmSetting == null){
            gcmSetting = new GcmSetting();
        }
        return gcmSetting;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Gets the view button onclick listener on notification dialog.
     * @return notification view button onclick listener
     */
    public NotificationDialogOnViewButtonClickListener getNotificationDialogOnViewButtonClickListener() {
        // Null unless a listener has been set.
        return notificationDialogOnViewButtonClickListener;
    }

    /**
     * Sets the view button onclick listener on notification dialog.
     * @param notificationDialogOnViewButtonClickListener implements NotificationDialogOnViewButtonClickListener
     */
    public void setNotificationDialogOnViewButtonClickListener(NotificationDialogOnViewButtonClickListener notificationDialogOnViewButtonClickListener) {
        this.notificationDialogOnViewButtonClickListener = notificationDialogOnViewButtonClickListener;
    }

    /**
     * Sets the cancel button onclick listener on notification dialog.
     * @param notificationDialogOnCancelButtonClickListener implements NotificationDialogOnCancelButtonClickListener
     */
    public void setNotificationDialogOnCancelButtonClickListener(NotificationDialogOnCancelButtonClickListener notificationDialogOnCancelButtonClickListener){
        this.notificationDialogOnCancelButtonClickListener = notificationDialogOnCancelButtonClickListener;
    }

    /**
     * Gets the cancel button onclick listener on notification dialog.
     * @return cancelButtonOnClickListener
     */
    public NotificationDialogOnCancelButtonClickListener getNotificationDialogOnCancelButtonClickListener() {
        // Null unless a listener has been set.
        return notificationDialogOnCancelButtonClickListener;
    }

    /**
     * The Class GcmSetting contains the GCM sender id, sender name and support flag.
     */
    public static final class GcmSetting implements Serializable {

        /**
         * The sender id used in GCM register.
         */
        private String senderId = "";

        /**
         * The appName which is suggested to set, so that can know who send this message.
         */
        private String senderName;
        /**
         * Whether to register this device with Google GCM Server or not, default is false
         */
        private boolean isGCMSupport = false;

        /**
         * Gets the sender id.
         *
         * @return the senderId
         */
        public String getSenderId() {
            return senderId;
        }

        /**
         * Sets the sender id which is used in GCM register.
         *
         * @param senderId the senderId to set
         */
        public void setSenderId(String senderId) {
            // Stored as given, null included, with no validation here.
            this.senderId = senderId;
        }

        /**
         * Gets the sender name.
         *
         * @return the senderName
         */
        public String getSenderName() {
            // Null until setSenderName is called.
            return senderName;
        }

        /**
         * Sets the sender name.
         *
         * @param senderName the senderName to set
         */
        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        /**
         * @return whether it is set to use GCM or not
         */
        public boolean isGCMSupport() {
            // False by default.
            return isGCMSupport;
        }

        /**
         * @param isGCMSupport set true/false to whether to set use of GCM
         */
        public void setGCMSupport(boolean isGCMSupport) {
            this.isGCMSupport = isGCMSupport;
        }
    }

    /**
     * The watchdog setting holds the on/off status and check interval
     * of the watchdog.
     */
    public static final class WatchdogSetting implements Serializable {

        /**
         * <p>
         * The time interval which is measured in milliseconds.
         * </p>
         */
        private int timeInterval = 60000; // unit: ms

        /**
         *
         * <p>
         * An "on" or "off" value of the Watchdog service.
         * </p>
         */
        private boolean watchdogOnOff = true;

        /**
         * Gets the timeInterval.
         *
         * @return the timeInterval
         */
        public int getTimeInterval() {
            // 60000 ms, which is one minute, until changed.
            return timeInterval;
        }

        /**
         * Sets the time interval.
         *
         * @param timeInterval
         *          the time interval
         */
        public void setTimeInterval(int timeInterval) {
            // The value is in milliseconds and is not checked. As an int it is capped at
            // 2147483647 ms, about 24.8 days.
            this.timeInterval = timeInterval;
        }

        /**
         * Checks if is watchdog on off.
         *
         * @return watchdog's on/off status
         */
        public boolean isWatchdogOnOff() {
            // True by default.
            return watchdogOnOff;
        }

        /**
         * Sets the on/off status of watchdog.
         *
         * @param watchdogOnOff
         *          the on/off status
         */
        public void setWatchdogOnOff(boolean watchdogOnOff) {
            this.watchdogOnOff = watchdogOnOff;
        }
    }
}
