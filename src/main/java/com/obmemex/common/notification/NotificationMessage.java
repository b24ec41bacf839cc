package com.obmemex.common.notification;

import android.util.Log;

import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.java.serialization.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is used to maintain a structure of a message
 * ----------------------------------------------------------------------------
 * Messages can be presented in various ways. Each message has a presentation flag, 
 * which serves as a user preference hints (i.e., determining what the user wants
 * to see). This flag follows the following schema:
 * 
 * bit 4: 1 to see smalltext notification in thenotification bar
 * bit 3: 1 to see light notification in the notification bar
 * bit 2: 1 to see vibrate notification in the notification bar
 * bit 1: 1 to see dialog
 * bit 0: 1 to see normal notification in the notification bar
 * 
 */
public class NotificationMessage implements Serializable {

	private static final String TAG = NotificationMessage.class.getName();
	private static final long serialVersionUID = -5170897439846535706L;

	private long messageId;
	private Date sendDate;
	private String content;
	private HashMap<String, String> arguments;
	private int notificationBarID;
	
	public static final int PFLAG_NOTHING = 0;
	public static final int PFLAG_SHOW_BAR = 1;
	/**
	 * Each constant is one bit of the schema above.
	 */
	public static final int PFLAG_SHOW_DIALOG = 2;
	public static final int PFLAG_BAR_VIBRATE = 4;
	public static final int PFLAG_BAR_LIGHT = 8;
	public static final int PFLAG_BAR_SMALLTEXT = 16;
	/**
	 * 31 = 1|2|4|8|16, so the default enables all five presentations.
	 */
	public static final int PFLAG_DEFAULT = 31;
	public static final int PFLAG_ALL = 31;

	/**
	 * Returns the current time on every call, independent of sendDate.
	 */
	public Date getDateTime() {
		return new Date();
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HashMap<String, String> getArguments() {
		return this.arguments;
	}
	
	public String getArgument(String key) {
		return arguments == null ? null : arguments.get(key);
	}
	
	private static final String kSoundTag = "mqclient-XXX-sound";
	
	public String getSound() {
		return getArgument(kSoundTag);
	}
	
	private static final String kPFlagTag = "mqclient-XXX-pFlag";

	/**
	 * A missing flag gives parseInt(null), and that throws NumberFormatException too. Both cases
	 * fall back to 31.
	 */
	public int getPresentationFlag() {
		try {
			return Integer.parseInt(getArgument(kPFlagTag));
		} catch (NumberFormatException e) {
			Log.e(TAG, "get and parse presentation flag: " + e);
			return PFLAG_DEFAULT;
		}
	}
	
	/**
	 * True only when every bit of the mask is set. For example, a mask of 6 needs both vibrate and
	 * dialog.
	 */
	public boolean hasPresentationFlag(int presentationFlag) {
		return (getPresentationFlag() & presentationFlag) == presentationFlag;
	}
	// Concrete list type used as the JSON deserialization target
	private static class MessageList extends ArrayList<NotificationMessage> {
		private static final long serialVersionUID = -6062569644338161802L;
		
	}
		
 	/**
 	 * Any exception, malformed JSON included, yields a new empty list.
 	 */
 	protected static ArrayList<NotificationMessage> parse(String json) {
		try {			
        	return Serializer.deserializeJson(json, MessageList.class);			
		} catch (Exception e) {
			Log.e("Notification Service", "Message Parsing Failure!\n" + e.toString());
			if (AppSettings.IS_DEBUG){
			System.out.println("invalid json=" +  json);
			e.printStackTrace();
			}
			return new ArrayList<NotificationMessage>();
		}
	}

	public int getNotificationBarID() {
		return notificationBarID;
	}

	public void setNotificationBarID(int notificationBarID) {
		this.notificationBarID = notificationBarID;
	}
	
	/**
	 * Builds count messages with ids 0..count-1 and content "Test Content0", "Test Content1" and
	 * so on. No arguments map or bar id is set.
	 */
	public static ArrayList<NotificationMessage> testNotificationMsg(int count)
	{
		ArrayList<NotificationMessage> messageList = new ArrayList<NotificationMessage>();
		for (int i = 0; i < count; i++) 
		{
			NotificationMessage message = new NotificationMessage();
			message.setContent("Test Content" + i);
			message.setMessageId(i);
			message.setSendDate(new Date());
			messageList.add(message);
		}
		return messageList;
	}
}
