package com.obmemex.HKTnowplayer.parentalLock;

/**
 * Response codes are compared with equals() against server responses, so they must match the
 * server text exactly.
 */
public class ParentalLockConstants {
    public static final String PARENTALLOCK_SUCCESS = "SUCCESS";
    public static final String PARENTALLOCK_INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final String PARENTALLOCK_INVALID_PIN = "INVALID_PIN";
    public static final String PARENTALLOCK_PIN_WRONG_FORMAT = "PIN_WRONG_FORMAT";
    /**
     * The constant name and its value differ; compare by value.
     */
    public static final String PARENTALLOCK_FORGETPIN_TOO_FREQUENT = "TOO_FREQUENT";


    public static final String PARENTALLOCK_PIN_ALREADY_REGISTERED = "ALREADY_REGISTERED";
    public static final String PARENTALLOCK_PIN_NOT_REGISTERED = "NOT_REGISTERED";
    /**
     * used by changepin,create pin
     * Exactly six ASCII letters or digits, with case kept; matches() applies it to the whole
     * string.
     */
    public static final String PIN_PATTERN = "[0-9A-Za-z]{6}";
    public static final String INVALID_CHECKOUT_PASSWORD = "INVALID_CHECKOUT_PASSWORD";

    public static final String PARENTALLOCK_PIN = "pin";

    public static final int PARENTALLOCK_REQUEST_CODE = 1;
    public static final int PARENTALLOCK_RESULT_CODE = 2;




    //two types has 1.the frowm page type==1 FROM_PAGE_TYPE_CHECKOUT(from the checkout) ,2.the from page type is FROM_PAGE_TYPE_SETTING(from settings)
    public static final int FROM_PAGE_TYPE_CHECKOUT = 1;
    public static final int FROM_PAGE_TYPE_SETTING = 2;
    /**
     * ParentalLockFirstTimeActivity falls back to FROM_PAGE_TYPE_CHECKOUT when the intent lacks
     * this extra.
     */
    public static final String FROM_PAGE_TYPE = "from_page_type";


    /***
     * parental lock pin options: ParentalLockNoPIN, ParentalLockFirstTimeSetup, ParentalLockInvalidPIN
     */
    public static final String ParentalLockNoPIN = "NO_PIN";
    public static final String ParentalLockFirstTimeSetup = "FIRST_TIME_SETUP";
    /**
     * Same string as PARENTALLOCK_INVALID_PIN, so equals() cannot tell these two apart.
     */
    public static final String ParentalLockInvalidPIN = "INVALID_PIN";

    //used to pass data (key: mobile number)
    public static final String PARENTALLOCK_PARAM_MOBILENUMBER = "parentallock_param_mobilenumber";


}
