package com.norvinex.helper;

import com.norvinex.model.InfoLocation;
import com.norvinex.model.UserInfo;
import com.norvinex.model.UserLogin;

import java.util.ArrayList;

/**
 * The app's settings and the state that its screens share while it runs.
 */
public class QTSConstrains {
    // The key and chain that the gym server knows this app by.
    public static String APIkey = "nvx-members-7f3c9a";
    /**
     * Sent as query text with APIkey; the tests set both back before each run.
     */
    public static String ChainId = "412";
    // The category of group classes, the ones that members book.
    public static String FilterByCategoryId = "3";

    /**
     * Starts empty, never null; its ids stay null until set.
     */
    public static UserLogin userLogin = new UserLogin();
    /**
     * Null until something sets it.
     */
    public static UserInfo userInfo;
    // The name of the home club (one entry) and all the chain's clubs.
    public static ArrayList<String> arrLocationName = new ArrayList<>();
    public static ArrayList<InfoLocation> arrLocation = new ArrayList<>();
    public static InfoLocation infoLocation;

    /**
     * Paths inside the app's assets, as setFontTV takes them.
     */
    public static String ProximaNova_Regular = "fonts/ProximaNova-Regular.ttf";
    public static String ProximaNova_Semibold = "fonts/ProximaNova-Semibold.ttf";
    public static String ProximaNova_Light = "fonts/ProximaNova-Light.ttf";
    public static String ProximaNova_Bold = "fonts/ProximaNova-Bold.ttf";

    // Whether Details was opened from My Schedule, and the index of its class in that screen's list.
    public static boolean checkBook = false;
    public static int IdArr;
    // The club picked in More, -1 until one is picked.
    public static int positionMore = -1;
}
