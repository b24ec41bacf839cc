/*
 * Holds the request and reply models for a device check and a device change as static nested
 * classes, which are used without any DeviceControl state; the outer class only keeps one lazily
 * created shared instance. The two request classes and ChkDeviceResponse move between Android
 * components as Parcels. Each writes its fields in a fixed order, and its Parcel constructor reads
 * them back in that same order. Both reply classes can also be built from a JSON reply string with
 * optString, so absent keys become empty strings. A parse failure is only printed and leaves the
 * string fields not yet read as null.
 */
package com.obmemex.nmal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControl {
	/**
	 * Created on the first getInstance call, since only that method assigns it, and reused by
	 * every later call.
	 */
	private static DeviceControl instance = null;

	/**
	 * Static synchronized locks the class, so two threads calling at once can't both see null and
	 * build separate instances.
	 */
	public static synchronized DeviceControl getInstance()
	{
		if (instance == null) {
			instance = new DeviceControl();
		}
		return instance;
	}


    /**
     * Carries two identifiers for the device check call and has no JSON form here, only the Parcel
     * form used to pass it between components.
     */
    public static class ChkDeviceRequest implements Parcelable {

        private String nPID;
        private String appID;

        public ChkDeviceRequest(String nPID, String appID){
            this.nPID = nPID;
            this.appID = appID;
        }

        /**
         * Reads nPID and then appID, the order writeToParcel writes them; swapping either side
         * would put each value into the other field.
         */
        public ChkDeviceRequest(Parcel parcel) {
            nPID = parcel.readString();
            appID = parcel.readString();

        }

        /**
         * Zero means the Parcel holds no file descriptors, only strings.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(nPID);
            parcel.writeString(appID);

        }

        /**
         * Parcelable needs this public static field to rebuild instances; it delegates to the
         * Parcel constructor, and newArray only allocates a null-filled array of the requested
         * size.
         */
        public static final Creator<ChkDeviceRequest> CREATOR = new Creator<ChkDeviceRequest>() {
            @Override
            public ChkDeviceRequest createFromParcel(Parcel parcel) {
                return new ChkDeviceRequest(parcel);
            }

            @Override
            public ChkDeviceRequest[] newArray(int size) {
                return new ChkDeviceRequest[size];
            }
        };

        public String getnPID() {
            return nPID;
        }

        public void setnPID(String nPID) {
            this.nPID = nPID;
        }

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }
    }

    /**
     * Carries the eight values of a device change request, with the source device in
     * from_deviceID; every field is a plain string with no checks, so nulls pass through as set.
     */
    public static class ChgDeviceRequest implements Parcelable {
        private String nPid;
        private String appID;
        private String deviceID;
        private String deviceName;
        private String deviceType;
        private String from_deviceID;
        private String actionType;
        private String userID;

        public ChgDeviceRequest(String nPid, String appID, String deviceID, String deviceName,
                                String deviceType, String from_deviceID, String actionType, String userID) {

            this.nPid = nPid;
            this.appID = appID;
            this.deviceID = deviceID;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
            this.from_deviceID = from_deviceID;
            this.actionType = actionType;
            this.userID = userID;

        }

        /**
         * Reads the eight strings in exactly the order writeToParcel writes them (nPid, appID,
         * deviceID, deviceName, deviceType, from_deviceID, actionType, userID); a new field must
         * be added at the same position in both methods.
         */
        public ChgDeviceRequest(Parcel parcel) {
            nPid = parcel.readString();
            appID = parcel.readString();
            deviceID = parcel.readString();
            deviceName = parcel.readString();
            deviceType = parcel.readString();
            from_deviceID = parcel.readString();
            actionType = parcel.readString();
            userID = parcel.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(nPid);
            parcel.writeString(appID);
            parcel.writeString(deviceID);
            parcel.writeString(deviceName);
            parcel.writeString(deviceType);
            parcel.writeString(from_deviceID);
            parcel.writeString(actionType);
            parcel.writeString(userID);
        }

        public static final Creator<ChgDeviceRequest> CREATOR = new Creator<ChgDeviceRequest>() {
            @Override
            public ChgDeviceRequest createFromParcel(Parcel parcel) {
                return new ChgDeviceRequest(parcel);
            }

            @Override
            public ChgDeviceRequest[] newArray(int size) {
                return new ChgDeviceRequest[size];
            }
        };

        /**
         * The accessor pair is spelled getnPID/setnPID, as in ChkDeviceRequest, while the field
         * here is nPid.
         */
        public String getnPID() {
            return nPid;
        }

        public void setnPID(String nPid) {
            this.nPid = nPid;
        }

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getFrom_deviceID() {
            return from_deviceID;
        }

        public void setFrom_deviceID(String from_deviceID) {
            this.from_deviceID = from_deviceID;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }
    }

    /**
     * Reply to a device change; unlike the other models here it is not Parcelable, so it is only
     * built from values or from the JSON reply text.
     */
    public static class ChgDeviceResponse {
        private String status;
        private String respCode;
        private String respMessage;
        private String nextChangeDate;

        public ChgDeviceResponse(String status, String respCode, String respMessage,
                                 String nextChangeDate) {
            this.status = status;
            this.respCode = respCode;
            this.respMessage = respMessage;
            this.nextChangeDate = nextChangeDate;
        }

        /**
         * Parses the reply as one JSON object, and missing keys give empty strings; for example,
         * {"status":"OK"} yields status "OK" with empty respCode, respMessage and nextChangeDate.
         * If the text is not valid JSON the exception is only printed and all four fields stay
         * null, so callers see either empty or null values.
         */
        public ChgDeviceResponse(String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);

                this.status = response.optString("status");
                this.respCode = response.optString("respCode");
                this.respMessage = response.optString("respMessage");
                this.nextChangeDate = response.optString("nextChangeDate");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRespCode() {
            return respCode;
        }

        public void setRespCode(String respCode) {
            this.respCode = respCode;
        }

        public String getRespMessage() {
            return respMessage;
        }

        public void setRespMessage(String respMessage) {
            this.respMessage = respMessage;
        }

        public String getNextChangeDate() {
            return nextChangeDate;
        }

        public void setNextChangeDate(String nextChangeDate) {
            this.nextChangeDate = nextChangeDate;
        }

    }

    /**
     * Reply to a device check: codes, a change indicator, a next change date and the devices
     * currently registered, each held as a CurrDevice.
     */
    public static class ChkDeviceResponse implements Parcelable {

        private String respCode;
        private String respMessage;
        private String allowChangeInd;
        private String nextChangeDate;
        /**
         * Starts as an empty list because the JSON and Parcel constructors append into it instead
         * of assigning a new one.
         */
        private ArrayList<CurrDevice> currentdeviceList = new ArrayList<CurrDevice>();

        /**
         * Replaces the default list with the given one by assignment, so the caller's list object
         * is shared with this response.
         */
        public ChkDeviceResponse(String respCode, String respMessage, String allowChangeInd,
                                  String nextChangeDate, ArrayList<CurrDevice> currentdeviceList){
            this.respCode = respCode;
            this.respMessage = respMessage;
            this.allowChangeInd = allowChangeInd;
            this.nextChangeDate = nextChangeDate;
            this.currentdeviceList = currentdeviceList;
        }

        /**
         * Devices are read first and the four string fields after them. If any "currDevice"
         * element is not a JSON object, the exception skips those reads: respCode and the others
         * stay null, while devices parsed before the bad element stay in the list. For example,
         * {"respCode":"00","currDevice":[{"deviceID":"d1","deviceName":"Tab"}]} gives one
         * CurrDevice(d1, Tab) and an empty allowChangeInd.
         */
        public ChkDeviceResponse(String responseString) {

            try {
                JSONObject response = new JSONObject(responseString);

                JSONArray currDeviceListResponseArr = response.optJSONArray("currDevice");
                // A missing "currDevice" key, or one whose value is not an array, leaves the list
                // empty rather than null.
                if(currDeviceListResponseArr != null){
                    for (int i = 0; i < currDeviceListResponseArr.length(); i++) {
                        JSONObject temp = currDeviceListResponseArr.getJSONObject(i);
                        // The reply keys deviceID and deviceName map onto currDeviceId and
                        // currDeviceName; a missing key becomes an empty string.
                        CurrDevice currdevice = new CurrDevice(temp.optString("deviceID"), temp.optString("deviceName"));
                        this.currentdeviceList.add(currdevice);
                    }
                }

                this.respCode = response.optString("respCode");
                this.respMessage = response.optString("respMessage");
                this.allowChangeInd = response.optString("allowChangeInd");
                this.nextChangeDate = response.optString("nextChangeDate");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads the four strings and then the typed list, matching writeToParcel; readTypedList
         * fills the list created when the field was initialised.
         */
        public ChkDeviceResponse(Parcel parcel) {

            respCode = parcel.readString();
            respMessage = parcel.readString();
            allowChangeInd = parcel.readString();
            nextChangeDate = parcel.readString();
            parcel.readTypedList(currentdeviceList, CurrDevice.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(respCode);
            parcel.writeString(respMessage);
            parcel.writeString(allowChangeInd);
            parcel.writeString(nextChangeDate);
            // Written last, after the four strings, because the Parcel constructor reads it last
            // through CurrDevice.CREATOR.
            parcel.writeTypedList(currentdeviceList);
        }

        public static final Creator<ChkDeviceResponse> CREATOR = new Creator<ChkDeviceResponse>() {
            @Override
            public ChkDeviceResponse createFromParcel(Parcel parcel) {
                return new ChkDeviceResponse(parcel);
            }

            @Override
            public ChkDeviceResponse[] newArray(int size) {
                return new ChkDeviceResponse[size];
            }
        };

        public String getRespCode() {
            return respCode;
        }

        public void setRespCode(String respCode) {
            this.respCode = respCode;
        }

        public String getRespMessage() {
            return respMessage;
        }

        public void setRespMessage(String respMessage) {
            this.respMessage = respMessage;
        }

        public String getAllowChangeInd() {
            return allowChangeInd;
        }

        public void setAllowChangeInd(String allowChangeInd) {
            this.allowChangeInd = allowChangeInd;
        }

        public String getNextChangeDate() {
            return nextChangeDate;
        }

        public void setNextChangeDate(String nextChangeDate) {
            this.nextChangeDate = nextChangeDate;
        }

        /**
         * Returns the held list itself, so changes made by the caller show up in this response.
         */
        public ArrayList<CurrDevice> getCurrentdeviceList() {
            return currentdeviceList;
        }

        public void setCurrentdeviceList(ArrayList<CurrDevice> currentdeviceList) {
            this.currentdeviceList = currentdeviceList;
        }


        /**
         * One registered device as an id and name pair; it is Parcelable so the enclosing response
         * can write it as a typed list.
         */
        public static class CurrDevice  implements Parcelable {
            private String currDeviceId;
            private String currDeviceName;

            public CurrDevice(String currDeviceId, String currDeviceName){
                this.currDeviceId = currDeviceId;
                this.currDeviceName = currDeviceName;
            }

            /**
             * Reads the id before the name, mirroring writeToParcel.
             */
            public CurrDevice(Parcel parcel) {
                this.currDeviceId = parcel.readString();
                this.currDeviceName = parcel.readString();
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(currDeviceId);
                parcel.writeString(currDeviceName);
            }

            public static final Creator<CurrDevice> CREATOR = new Creator<CurrDevice>() {
                @Override
                public CurrDevice createFromParcel(Parcel parcel) {
                    return new CurrDevice(parcel);
                }

                @Override
                public CurrDevice[] newArray(int size) {
                    return new CurrDevice[size];
                }
            };


            public String getCurrDeviceId() {
                return currDeviceId;
            }

            public void setCurrDeviceId(String currDeviceId) {
                this.currDeviceId = currDeviceId;
            }

            public String getCurrDeviceName() {
                return currDeviceName;
            }

            public void setCurrDeviceName(String currDeviceName) {
                this.currDeviceName = currDeviceName;
            }
        }
    }




}
