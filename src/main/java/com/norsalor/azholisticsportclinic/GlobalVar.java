package com.norsalor.azholisticsportclinic;

/**
 * Values shared by the screens: the server address and the device and member settings.
 */
public class GlobalVar {
    /// base address of the clinic's server, ending in '/'
    public static String URL = "https://clinic-site.example/app/";

    public static String deviceLang = "";
    public static String deviceNotification = "";
    public static String deviceTokenString = "";
    public static String deviceNotificationTokenString = "";
    public static String deviceUsername = "";
    public static String devicePassword = "";
    public static String deviceID = "";

    /// set by the home screen when the subscription has ended
    public static boolean end_sub = false;
}
