/*
 * Holds string keys for checkout and playback errors, prompts and server response codes, plus one
 * numeric limit and a dialog-type enum. The PARAM_CHECKOUT_ constants hold the exact codes a
 * server response may carry. Several names share a value, so comparing a code against either name
 * gives the same result.
 */
package com.obmemex.nmal.checkout;

public class ErrorCodeString {
    
    public static final String CheckBindingTimeout              = "CheckBindingTimeout";
    public static final String CheckSubscriptionTimeout         = "CheckSubscriptionTimeout";
    public static final String AcquireTokenTimeout              = "AcquireTokenTimeout";
    /**
     * Unlike most keys here, this value is not the same as the constant's name.
     */
    public static final String NXPPlayerErrorRooted             = "N0001";
    public static final String RootCheckFailed                  = "RootCheckFailed";
    public static final String GeneralError                     = "GeneralError";
    public static final String ParseJsonError                   = "ParseJsonError";
    public static final String INVALID_CHECKOUT_PASSWORD        = "INVALID_CHECKOUT_PASSWORD";
    /**
     * Same value as INVALID_CHECKOUT_PASSWORD.
     */
    public static final String PARAM_CHECKOUT_INVALID_CHECKOUT_PASSWORD = "INVALID_CHECKOUT_PASSWORD";
    /**
     * Same value as PARAM_CHECKOUT_INVALID_PIN, and the next two also match their PARAM_CHECKOUT_
     * counterparts (NO_PIN and FIRST_TIME_SETUP).
     */
    public static final String ParentalLockInvalidPIN           = "INVALID_PIN";
    public static final String ParentalLockNoPIN                = "NO_PIN";
    public static final String ParentalLockFirstTimeSetup       = "FIRST_TIME_SETUP";
    
    public static final String VodIdleTooLong                   = "VodIdleTooLong";
    public static final String VodNormalEnd                     = "VodNormalEnd";
    
    /**
     * This is the only double in the class; all the other values are strings.
     */
    public static final double VOD_LIMIT_MULTIPLIER             = 1.5;
    
    public static final String ProxyServerRequestTimeout        = "ProxyServerRequestTimeout";
    public static final String NowPlayerRequestTimeout          = "NowPlayerRequestTimeout";
    
    
    /**
     * Same value as PARAM_CHECKOUT_GEO_CHECK_FAIL.
     */
    public static final String GeoCheckFail                     = "GEO_CHECK_FAIL";
    
    public static final String	ParentalLockRequestTimeout      = "ParentalLockRequestTimeout";
    
    public static final String SharpCut                         = "SharpCut";
    
    public static final String UnableOpenMedia                  = "UnableOpenMedia";
    
    public static final String MoviePlayerError                 = "MoviePlayerError";
    
    public static final String NoConnection                     = "NoConnection";
    
    public static final String FlashVersionNotAccept            = "FlashVersionNotAccept";
    
    public static final
    String InitializePlaylist                                   = "InitializePlaylist" ;
    
    public static final 
    String SearchRequestTimeout                                 = "SearchRequestTimeout";
    
    public static final String EPGDataTimeout                   = "EPGDataTimeout";
    
    /**
     * The constants keep their lowercase spelling as shown, so their name() strings are, for
     * example, "dupicate".
     */
    public static enum MachineNameDialogType {
        normal, dupicate, misformat
    }
    
    private static final String ALERT_PROMPT_FOR_R18 = "aR18";
    
    private static final String ALERT_PROMPT_FOR_MATURE = "aMature";
    
    private static final String ALERT_SUBSCRIBE = "aSubscribe";
    
    public static final String Prompt3GEnableMessage = "Prompt3GEnableMessage";
    
    public static final String Prompt3GEnableDuringPlayback = "Prompt3GEnableDuringPlayback";
    
    /**
     * B2BCheckoutFlowController compares against the literal "SUCCESS" rather than this constant,
     * so changing this value would not change that comparison. The same holds for NEED_SUB,
     * NOT_LOGIN and SYSTEM_MAINTENANCE.
     */
    public static final String PARAM_CHECKOUT_SUCCESS                   = "SUCCESS";
    
    public static final String PARAM_CHECKOUT_BUY_PLAN                  = "BUY_PLAN";
    
    public static final String PARAM_CHECKOUT_NEED_SUB                  = "NEED_SUB";
    
    /**
     * The value ends in "REGISTER", so incoming codes must be matched against the value, not the
     * constant's name.
     */
    public static final String PARAM_CHECKOUT_DEVICE_NOT_REGISTERED     = "DEVICE_NOT_REGISTER";
    
    public static final String    PARAM_CHECKOUT_PERMIT_EXPIRED               = "PERMIT_EXPIRED";
    public static final String    PARAM_CHECKOUT_GEO_CHECK_FAIL               = "GEO_CHECK_FAIL";
    public static final String    PARAM_CHECKOUT_INVALID_PRICE                = "INVALID_PRICE";
    public static final String    PARAM_CHECKOUT_VERIMATRIX_ERROR             = "VERIMATRIX_ERROR";
    public static final String    PARAM_CHECKOUT_NOT_CURRENT_SVOD_CLIENT      = "NOT_CURRENT_SVOD_CLIENT";
    public static final String    PARAM_CHECKOUT_BINDING_NOT_FOUND            = "BINDING_NOT_FOUND";
    public static final String    PARAM_CHECKOUT_NOT_ACTIVATED                = "NOT_ACTIVATED";
    public static final String    PARAM_CHECKOUT_PRODUCT_NOT_FOUND            = "PRODUCT_NOT_FOUND";
    public static final String    PARAM_CHECKOUT_ACCOUNT_NOT_REGISTERED       = "ACCOUNT_NOT_REGISTER";
    public static final String    PARAM_CHECKOUT_CONCURRENT_PLAYING           = "CONCURRENT_PLAYING";
    /**
     * Same value as the literal that makes B2BCheckoutFlowController call onSystemMaintenance.
     */
    public static final String    PARAM_CHECKOUT_SYSTEM_MAINTENANCE           = "SYSTEM_MAINTENANCE";
    public static final String    PARAM_CHECKOUT_INTERNAL_ERROR               = "INTERNAL_ERROR";
    
    /**
     * Same value as the literal that makes B2BCheckoutFlowController call onNotLoggedIn.
     */
    public static final String    PARAM_CHECKOUT_NOT_LOGIN                    = "NOT_LOGIN";
    public static final String    PARAM_CHECKOUT_NO_MACHINE_NAME              = "NO_MACHINE_NAME";
    public static final String    PARAM_CHECKOUT_CONCURRENT_PURCHASE          = "CONCURRENT_PURCHASE";
    public static final String    PARAM_CHECKOUT_DUPLICATE_MACHINE_NAME       = "DUPLICATE_MACHINE_NAME";
    public static final String    PARAM_CHECKOUT_INVALID_PIN                  = "INVALID_PIN";
    public static final String    PARAM_CHECKOUT_NO_PIN                       = "NO_PIN";
    public static final String    PARAM_CHECKOUT_SD_PROFILE_PLAY_HD           = "SD_PROFILE_PLAY_HD";
    /**
     * Codes such as HOME_WIFI_ONLY, INVALID_TOKEN and SERVICE_FORBIDDEN, which
     * B2BCheckoutFlowController handles, have no constant in this class.
     */
    public static final String    PARAM_CHECKOUT_FIRST_TIME_SETUP             = "FIRST_TIME_SETUP";
}
