/*
 * Shared checkout constants: a time unit, format parameter names, service ids, HTTPS URL templates
 * for token, binding, keep-alive and subscription actions, and enums for payment method and video
 * type.
 */
package com.obmemex.nmal.checkout;

public class CheckoutConstants {
    /**
     * Holds 1000, so 5 * ONE_SECOND gives 5000.
     */
    public static final int     ONE_SECOND                          = 1000;

    public static final String  PARAM_XML                           = "xml";
    public static final String  PARAM_JSON                          = "json";
    
    public static final String SERVICE_ID_FTA = "FTA";
    public static final String SERVICE_ID_FSA = "FSA";
    
    /******** Proxy server url ********/
    public static final String  URL_PROXY_ACUQIRE_PPV_TOKEN        =   "https://[ccDomain]/proxy/pool/acquirePPVToken.action";
    
    public static final String  URL_PROXY_ACUQIRE_TOKEN             =   "https://[ccDomain]/proxy/pool/acquireToken.action";
    
    public static final String  URL_PROXY_ACUQIRE_SVOD_TOKEN        =   "https://[ccDomain]/proxy/pool/acquireSVODToken.action";

    public static final String  URL_PROXY_TERM_TOKEN                =   "https://[ccDomain]/proxy/pool/termToken.action";

    public static final String  URL_PROXY_CHECK_BINDING             =   "https://[ccDomain]/proxy/pool/checkBinding.action";
    
    public static final String  URL_PROXY_KEEPALIVE                 =   "https://[ccDomain]/proxy/pool/keepAlive.action";

    public static final String  URL_PROXY_CHECK_SUB                 =	"https://[ccDomain]/proxy/pool/checkSubscription.action";

    /**
     * Nested enums are implicitly static, so the modifier changes nothing.
     */
    public static enum VEPaymentMethod {
        PREPAID, POSTPAID, FREE
    }
    
    public static enum VideoType {
        VideoTypeVEPPV, VideoTypeVESVOD, VideoTypeTrailer, VideoTypeLive, VideoTypeOnDemand
    }
}
