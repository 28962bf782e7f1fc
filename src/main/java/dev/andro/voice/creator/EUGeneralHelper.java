package dev.andro.voice.creator;

/**
 * Ad unit ids and the flags the screens share while the app runs.
 */
public class EUGeneralHelper {
    public static String ad_mob_banner_ad_id = "";
    public static String ad_mob_banner_rectangle_ad_id = "";
    public static String ad_mob_interstitial_ad_id = "";
    public static String ad_mob_native_ad_id = "";

    public static boolean is_show_open_ad = true;
    public static boolean is_from_start = false;
}
