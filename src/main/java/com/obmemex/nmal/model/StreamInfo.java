/*
 * Holds one playable stream: its URL, an int quality code, and optionally a skip time, a link URL,
 * two product-name fields, a type string, a program time and a video-type code. It is carried
 * across Android Parcels by writeToParcel and the Parcel constructor, which must keep the same
 * field order. CREATOR is the hook that rebuilds instances from a Parcel.
 */
package com.obmemex.nmal.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamInfo implements Parcelable {

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
        public StreamInfo createFromParcel(Parcel in) {
            return new StreamInfo(in);
        }

        public StreamInfo[] newArray(int size) {
            return new StreamInfo[size];
        }
    };
    private String url;
    /**
     * ProductDetail.parsePlayList stores StreamType.ADAPTIVE.ordinal(), which is 1, here.
     */
    private int quality;
    private int skipTime;
    private String linkUrl;
    private String productNameZh;
    private String productNameEn;
    private String vType;
    private String programTime;
    /**
     * Keeps -1 whenever a constructor without a streamVideoType argument is used; StreamVideoType
     * ordinals only run from 0 to 2.
     */
    private int streamVideoType = -1;

    public StreamInfo(String url, int quality) {
        super();
        this.url = url;
        this.quality = quality;
    }

    public StreamInfo(String url, int quality, int streamVideoType) {
        super();
        this.url = url;
        this.quality = quality;
        this.streamVideoType = streamVideoType;
    }

    /**
     * Leaves streamVideoType at its field default of -1 and programTime null; takes productNameEn
     * before productNameZh, the reverse of the parcel order.
     */
    public StreamInfo(String url, int quality, int skipTime, String linkUrl, String productNameEn, String productNameZh, String vType) {
        this.url = url;
        this.quality = quality;
        this.skipTime = skipTime;
        this.linkUrl = linkUrl;
        this.productNameEn = productNameEn;
        this.productNameZh = productNameZh;
        this.vType = vType;
    }

    public StreamInfo(String url, int quality, int skipTime, String linkUrl, String productNameEn, String productNameZh, String vType, int streamVideoType) {
        super();
        this.url = url;
        this.quality = quality;
        this.skipTime = skipTime;
        this.linkUrl = linkUrl;
        this.productNameEn = productNameEn;
        this.productNameZh = productNameZh;
        this.vType = vType;
        this.streamVideoType = streamVideoType;
    }

    public StreamInfo(String url, int quality, String vType) {
        super();
        this.url = url;
        this.quality = quality;
        this.vType = vType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, productNameZh before
     * productNameEn and programTime before vType; reordering either side, or adding a field to
     * only one, shifts every later value.
     */
    public StreamInfo(Parcel parcel) {
        url = parcel.readString();
        quality = parcel.readInt();
        skipTime = parcel.readInt();
        linkUrl = parcel.readString();
        productNameZh = parcel.readString();
        productNameEn = parcel.readString();
        programTime = parcel.readString();
        vType = parcel.readString();
        streamVideoType = parcel.readInt();
    }

    /**
     * Apart from the Parcel constructor, the only constructor that sets programTime.
     */
    public StreamInfo(String url, int quality, int skipTime, String linkUrl, String productNameEn, String productNameZh, String vType, int streamVideoType, String programTime) {
        this.url = url;
        this.quality = quality;
        this.skipTime = skipTime;
        this.linkUrl = linkUrl;
        this.productNameEn = productNameEn;
        this.productNameZh = productNameZh;
        this.vType = vType;
        this.streamVideoType = streamVideoType;
        this.programTime = programTime;
    }

    public String getProductNameZh() {
        return productNameZh;
    }

    public void setProductNameZh(String productNameZh) {
        this.productNameZh = productNameZh;
    }

    public String getProductNameEn() {
        return productNameEn;
    }

    public void setProductNameEn(String productNameEn) {
        this.productNameEn = productNameEn;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public String getVType() {
        return vType;
    }

    public void setVType(String type) {
        this.vType = type;
    }

    public String getProgramTime() {
        return programTime;
    }

    public void setProgramTime(String programTime) {
        this.programTime = programTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "StreamInfo [url=" + url + ", quality=" + quality + "], type=" + vType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(url);
        outParcel.writeInt(quality);
        outParcel.writeInt(skipTime);
        outParcel.writeString(linkUrl);
        outParcel.writeString(productNameZh);
        outParcel.writeString(productNameEn);
        outParcel.writeString(programTime);
        outParcel.writeString(vType);
        outParcel.writeInt(streamVideoType);
    }

    public int getStreamVideoType() {
        return streamVideoType;
    }

    public void setStreamVideoType(int streamVideoType) {
        this.streamVideoType = streamVideoType;
    }


    /**
     * Ordinals are stored as plain ints in quality, so reordering these constants changes the
     * meaning of codes already stored or parcelled.
     */
    public enum StreamType {
        FIXED, ADAPTIVE
    }

    public enum StreamVideoType {
        TARGET_VIDEO, SLATE_VIDEO, MAIN_VIDEO
    }


}
