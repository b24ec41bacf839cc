/*
 * String constants naming separate image-cache categories for channel logos, program listings and
 * episode details.
 */
package com.obmemex.HKTnowplayer.res;

public class ImageCachePath {

    public static final String CHANNEL_LOGO = "channel_logo";
    public static final String PROGRAM_HIGHTLIGHT = "program_hightlight";
    public static final String PROGRAM_SESSION = "program_session";
    public static final String PROGRAM_ALL = "program_all";

    public static final String EPISODE_DETAIL = "episode_detail";

}
