/*
 * Turns a catalogue response into a list of ProductDetail entries. Each entry carries SD and HD
 * prices, cash-point prices, formatted expiry times, paid, playable and free flags, machine names
 * and an optional trailer playlist. parseProductDetailJSON first adds at most one series-level
 * entry from the "seriesDetail" object, then one entry per element of the "ProductDetail" array,
 * in array order. Trailer objects go to parsePlayList, which wraps each adaptive HLS URL in a
 * StreamInfo. The parser is an instance method but never reads or changes the instance it runs on,
 * and every result is a fresh object.
 */
package com.obmemex.nmal.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {

    private static final String TAG = "ProductDetail";

    /**
     * Callback contract through which a list of parsed entries, or an error message in its place,
     * is passed back.
     */
    public interface ProductDetailCallback {
        void didGetProductDetail(ArrayList<ProductDetail> data);
        void onFailure(String errorMessage);
    }

    /**
     * Two-digit day, month, four-digit year, then 24-hour hours and minutes. Each use builds a new
     * SimpleDateFormat, so the default time zone and locale in effect at that call apply.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * The top-level object holds "seriesDetail" and "ProductDetail", most other keys are read from
     * inside those entries, and "hls" is read from inside the "trailerUrl" object.
     */
    private static final String RESPONSE_PARAM_PRODUCT_DETAIL = "ProductDetail";
    private static final String RESPONSE_PARAM_IS_FREE = "isFree";

    private static final String RESPONSE_PARAM_EXPIRY_TIME_HD = "expiryTimeHD";
    private static final String RESPONSE_PARAM_EXPIRY_TIME_SD = "expiryTimeSD";

    private static final String RESPONSE_PARAM_IS_PAID_HD = "isPaidHD";
    private static final String RESPONSE_PARAM_IS_PAID_SD = "isPaidSD";
    private static final String RESPONSE_PARAM_IS_PLAYABLE_HD = "isPlayableHD";
    private static final String RESPONSE_PARAM_IS_PLAYABLE_SD = "isPlayableSD";
    private static final String RESPONSE_PARAM_INITIAL_EPISODE_PID = "initialEpisodePid";

    private static final String RESPONSE_PARAM_PRODUCT_ID = "productId";
    private static final String RESPONSE_PARAM_PRICE_SD = "priceSD";
    private static final String RESPONSE_PARAM_PRICE_HD = "priceHD";
    private static final String RESPONSE_PARAM_CASH_POINT_PRICE_SD = "cashPointPriceSD";
    private static final String RESPONSE_PARAM_CASH_POINT_PRICE_HD = "cashPointPriceHD";
    private static final String RESPONSE_PARAM_TRAILER_URL = "trailerUrl";
    private static final String RESPONSE_PARAM_HLS = "hls";
    private static final String RESPONSE_PARAM_FIX = "fix";

    private static final String RESPONSE_PARAM_SERIES_DETAIL = "seriesDetail";
    private static final String RESPONSE_PARAM_SERIES_ID = "seriesId";
    private static final String RESPONSE_PARAM_MACHINE_NAME_HD = "machineNameHD";
    private static final String RESPONSE_PARAM_MACHINE_NAME_SD = "machineNameSD";

    /**
     * Set only on entries built from the "ProductDetail" array; the series entry gets null here.
     */
    private String productId;
    /**
     * Set only on the series entry; array entries get null here.
     */
    private String seriesId;
    /**
     * Prices start at -1, and parsing stores -1 again when a key is absent or not numeric, so -1
     * marks a price the response did not give.
     */
    private double priceSD = -1;
    private double priceHD = -1;
    private double cashPointPriceSD = -1;
    private double cashPointPriceHD = -1;
    /**
     * Holds already formatted text, not a timestamp; the series entry stores "-" when the raw
     * value is missing or not positive.
     */
    private String expiryTimeSD;
    private String expiryTimeHD;
    private boolean isPaidSD;
    private boolean isPaidHD;
    private boolean isPlayableSD;
    private boolean isPlayableHD;
    private boolean isFree;
    private String machineNameSD;
    private String machineNameHD;
    /**
     * Read only for the series entry; array entries leave it null.
     */
    private String initialEpisodePid;
    /**
     * Outer list of stream groups, each an inner list of StreamInfo; stays null when the response
     * entry has no "trailerUrl" object.
     */
    private List<List<StreamInfo>> trailerPlayList;


    /**
     * Returns an empty list when neither key is present, and null when any JSONException is
     * thrown, for example a missing required string or boolean key or a "trailerUrl" that is not
     * an object. In that case entries already parsed are dropped, so callers must handle null
     * apart from empty.
     */
    public ArrayList<ProductDetail> parseProductDetailJSON(JSONObject jsonObject) {
        JSONObject seriesDetailObject;
        JSONArray productDetailArray;
        ArrayList<ProductDetail> productDetailList = new ArrayList<>();

        JSONObject itemObj;
        try {
            // When present, the series entry is always the first element of the returned list.
            if (jsonObject.has(RESPONSE_PARAM_SERIES_DETAIL)) {
                seriesDetailObject = jsonObject
                        .getJSONObject(RESPONSE_PARAM_SERIES_DETAIL);
                if (seriesDetailObject != null) {
                    ProductDetail instance = new ProductDetail();
                    String expiryTimeHD = "-";
                    String expiryTimeSD = "-";
                    // optLong yields 0 for a missing or non-numeric value, so only a positive
                    // epoch-millisecond value is formatted; anything else keeps the "-"
                    // placeholder.
                    if (seriesDetailObject.optLong("expiryTimeHD") > 0) {
                        Date expiryHDDate = new Date(seriesDetailObject.optLong("expiryTimeHD"));
                        expiryTimeHD = new SimpleDateFormat(DATE_FORMAT).format(expiryHDDate);
                    }
                    if (seriesDetailObject.optLong("expiryTimeSD") > 0) {
                        Date expirySDDate = new Date(seriesDetailObject.optLong("expiryTimeSD"));
                        expiryTimeSD = new SimpleDateFormat(DATE_FORMAT).format(expirySDDate);
                    }
                    // The series entry has no product id and is identified by seriesId instead.
                    instance.setProductId(null);
                    instance.setSeriesId(seriesDetailObject.getString(RESPONSE_PARAM_SERIES_ID));
                    // optDouble falls back to -1 instead of throwing, so missing prices do not
                    // abort parsing, unlike the getBoolean and getString calls below.
                    instance.setPriceHD(seriesDetailObject.optDouble(RESPONSE_PARAM_PRICE_HD, -1));
                    instance.setPriceSD(seriesDetailObject.optDouble(RESPONSE_PARAM_PRICE_SD, -1));
                    instance.setCashPointPriceHD(seriesDetailObject.optDouble(
                            RESPONSE_PARAM_CASH_POINT_PRICE_HD, -1));
                    instance.setCashPointPriceSD(seriesDetailObject.optDouble(
                            RESPONSE_PARAM_CASH_POINT_PRICE_SD, -1));
                    instance.setExpiryTimeHD(expiryTimeHD);
                    instance.setExpiryTimeSD(expiryTimeSD);
                    // getBoolean throws JSONException when the key is missing, which sends the
                    // whole call to the catch block and a null result.
                    instance.setPaidHD(seriesDetailObject
                            .getBoolean(RESPONSE_PARAM_IS_PAID_HD));
                    instance.setPaidSD(seriesDetailObject
                            .getBoolean(RESPONSE_PARAM_IS_PAID_SD));
                    instance.setPlayableHD(seriesDetailObject
                            .getBoolean(RESPONSE_PARAM_IS_PLAYABLE_HD));
                    instance.setPlayableSD(seriesDetailObject
                            .getBoolean(RESPONSE_PARAM_IS_PLAYABLE_SD));
                    instance.setFree(seriesDetailObject
                            .getBoolean(RESPONSE_PARAM_IS_FREE));
                    instance.setMachineNameHD(seriesDetailObject.getString(RESPONSE_PARAM_MACHINE_NAME_HD));
                    instance.setMachineNameSD(seriesDetailObject.getString(RESPONSE_PARAM_MACHINE_NAME_SD));
                    instance.setInitialEpisodePid(seriesDetailObject.getString(RESPONSE_PARAM_INITIAL_EPISODE_PID));

                    // A trailer is optional, but when the key exists its value must be an object
                    // holding "hls" for parsePlayList to return streams.
                    if (seriesDetailObject.has(RESPONSE_PARAM_TRAILER_URL)) {
                        JSONObject playlistObject = seriesDetailObject
                                .getJSONObject(RESPONSE_PARAM_TRAILER_URL);
                        instance
                                .setTrailerPlayList(parsePlayList(playlistObject, null));
                    }
                    productDetailList.add(instance);
                }
            }

            if (jsonObject.has(RESPONSE_PARAM_PRODUCT_DETAIL)) {
                productDetailArray = jsonObject
                        .getJSONArray(RESPONSE_PARAM_PRODUCT_DETAIL);
                if (productDetailArray.length() > 0) {
                    for (int i = 0; i < productDetailArray.length(); i++) {
                        itemObj = productDetailArray.getJSONObject(i);

                        ProductDetail instance = new ProductDetail();
                        // There is no positive check on this path: a missing expiry yields 0 and
                        // is formatted as the epoch instant in the local time zone, not as "-".
                        Date expiryHDDate = new Date(itemObj.optLong("expiryTimeHD"));
                        Date expirySDDate = new Date(itemObj.optLong("expiryTimeSD"));
                        String expiryTimeHD = new SimpleDateFormat(DATE_FORMAT).format(expiryHDDate);
                        String expiryTimeSD = new SimpleDateFormat(DATE_FORMAT).format(expirySDDate);
                        // getString throws when productId is absent, which discards every entry
                        // parsed so far, including the series entry.
                        instance.setProductId(itemObj.getString(RESPONSE_PARAM_PRODUCT_ID));
                        instance.setSeriesId(null);
                        instance.setPriceHD(itemObj.optDouble(RESPONSE_PARAM_PRICE_HD, -1));
                        instance.setPriceSD(itemObj.optDouble(RESPONSE_PARAM_PRICE_SD, -1));
                        instance.setCashPointPriceHD(itemObj.optDouble(
                                RESPONSE_PARAM_CASH_POINT_PRICE_HD, -1));
                        instance.setCashPointPriceSD(itemObj.optDouble(
                                RESPONSE_PARAM_CASH_POINT_PRICE_SD, -1));
                        instance.setExpiryTimeHD(expiryTimeHD);
                        instance.setExpiryTimeSD(expiryTimeSD);
                        instance
                                .setPaidHD(itemObj.getBoolean(RESPONSE_PARAM_IS_PAID_HD));
                        instance
                                .setPaidSD(itemObj.getBoolean(RESPONSE_PARAM_IS_PAID_SD));
                        instance.setPlayableHD(itemObj
                                .getBoolean(RESPONSE_PARAM_IS_PLAYABLE_HD));
                        instance.setPlayableSD(itemObj
                                .getBoolean(RESPONSE_PARAM_IS_PLAYABLE_SD));
                        instance.setFree(itemObj
                                .getBoolean(RESPONSE_PARAM_IS_FREE));
                        // Array entries do not read initialEpisodePid, so it stays null on them.
                        instance.setMachineNameHD(itemObj.getString(RESPONSE_PARAM_MACHINE_NAME_HD));
                        instance.setMachineNameSD(itemObj.getString(RESPONSE_PARAM_MACHINE_NAME_SD));

                        if (itemObj.has(RESPONSE_PARAM_TRAILER_URL)) {
                            JSONObject playlistObject = itemObj
                                    .getJSONObject(RESPONSE_PARAM_TRAILER_URL);
                            instance
                                    .setTrailerPlayList(parsePlayList(playlistObject, null));
                        }
                        productDetailList.add(instance);
                    }
                }
            }
        } catch (JSONException e) {
            // The failure is reported only through the stack trace and the null return value.
            e.printStackTrace();
            return null;
        }
        return productDetailList;
    }

    /**
     * Expects hslObj to hold an "hls" object whose "adaptive" array lists URL strings. Each URL
     * becomes a StreamInfo whose quality is StreamType.ADAPTIVE's ordinal, 1. The result holds at
     * most one inner list: {"hls":{"adaptive":["a","b"]}} gives [[a, b]], and an empty "adaptive"
     * array gives [[]]. A null hslObj gives an empty outer list, and so does a JSONException,
     * because the inner list is added only after the loop completes.
     */
    public List<List<StreamInfo>> parsePlayList(JSONObject hslObj, JSONArray fixObj) {
        List<List<StreamInfo>> playList = new ArrayList<List<StreamInfo>>();
        JSONArray hslArray = null;
        try {
            if (hslObj != null) {
                JSONObject hlsJsonObject = hslObj.getJSONObject(RESPONSE_PARAM_HLS);
                hslArray = hlsJsonObject.getJSONArray("adaptive");
                if (hslArray != null) {
                    List<StreamInfo> streamInfoList = new ArrayList<StreamInfo>();
                    for (int i = 0; i < hslArray.length(); i++) {
                        String url = hslArray.getString(i);
                        StreamInfo streamInfo = new StreamInfo(url, StreamInfo.StreamType.ADAPTIVE.ordinal());
                        streamInfoList.add(streamInfo);
                    }
                    playList.add(streamInfoList);
                }
            }
        } catch (JSONException e) {
            // The exception is swallowed; the caller gets playList as it stands, which is still
            // empty whenever this block runs.
            e.printStackTrace();
        }
        return playList;
    }


    // setter and getter method
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    /**
     * Returns -1 when the response gave no usable SD price.
     */
    public double getPriceSD() {
        return priceSD;
    }

    public void setPriceSD(double priceSD) {
        this.priceSD = priceSD;
    }

    public double getPriceHD() {
        return priceHD;
    }

    public void setPriceHD(double priceHD) {
        this.priceHD = priceHD;
    }

    public double getCashPointPriceSD() {
        return cashPointPriceSD;
    }

    public void setCashPointPriceSD(double cashPointPriceSD) {
        this.cashPointPriceSD = cashPointPriceSD;
    }

    public double getCashPointPriceHD() {
        return cashPointPriceHD;
    }

    public void setCashPointPriceHD(double cashPointPriceHD) {
        this.cashPointPriceHD = cashPointPriceHD;
    }

    /**
     * Returns text in DATE_FORMAT, or "-" on a series entry without a positive expiry.
     */
    public String getExpiryTimeSD() {
        return expiryTimeSD;
    }

    public void setExpiryTimeSD(String expiryTimeSD) {
        this.expiryTimeSD = expiryTimeSD;
    }

    public String getExpiryTimeHD() {
        return expiryTimeHD;
    }

    public void setExpiryTimeHD(String expiryTimeHD) {
        this.expiryTimeHD = expiryTimeHD;
    }

    public boolean isPaidSD() {
        return isPaidSD;
    }

    public void setPaidSD(boolean isPaidSD) {
        this.isPaidSD = isPaidSD;
    }

    public boolean isPaidHD() {
        return isPaidHD;
    }

    public void setPaidHD(boolean isPaidHD) {
        this.isPaidHD = isPaidHD;
    }

    public boolean isPlayableSD() {
        return isPlayableSD;
    }

    public void setPlayableSD(boolean isPlayableSD) {
        this.isPlayableSD = isPlayableSD;
    }

    public boolean isPlayableHD() {
        return isPlayableHD;
    }

    public void setPlayableHD(boolean isPlayableHD) {
        this.isPlayableHD = isPlayableHD;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getMachineNameSD() {
        return machineNameSD;
    }

    public void setMachineNameSD(String machineNameSD) {
        this.machineNameSD = machineNameSD;
    }

    public String getMachineNameHD() {
        return machineNameHD;
    }

    public void setMachineNameHD(String machineNameHD) {
        this.machineNameHD = machineNameHD;
    }

    /**
     * Null when the parsed entry had no trailer; otherwise a list holding one group of adaptive
     * streams.
     */
    public List<List<StreamInfo>> getTrailerPlayList() {
        return trailerPlayList;
    }

    public void setTrailerPlayList(List<List<StreamInfo>> trailerPlayList) {
        this.trailerPlayList = trailerPlayList;
    }

    /**
     * Set only on series entries, whose parsing requires this key.
     */
    public String getInitialEpisodePid() {
        return initialEpisodePid;
    }

    public void setInitialEpisodePid(String initialEpisodePid) {
        this.initialEpisodePid = initialEpisodePid;
    }


}
