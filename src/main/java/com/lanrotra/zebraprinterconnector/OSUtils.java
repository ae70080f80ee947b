package com.lanrotra.zebraprinterconnector;

import android.os.Build;

/**
 * Each flag is computed once, at class load, from the running SDK level.
 */
public class OSUtils {
    public static final boolean IS_ANDROID_13_ONWORDS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    public static final boolean IS_ANDROID_13_BELOW = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;

    public static final boolean IS_ANDROID_12_ONWORDS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    public static final boolean IS_ANDROID_11_ONWORDS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    /**
     * Includes R itself, unlike IS_ANDROID_11_BELOW. On API 30 this is true and that one is false.
     */
    public static final boolean IS_ANDROID_11_AND_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R;

    public static final boolean IS_ANDROID_11_BELOW = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;

    /**
     * Same test as IS_Q_AND_BELOW.
     */
    public static final boolean IS_ANDROID_10_AND_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;

    public static final boolean IS_ANDROID_10_ONWORDS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean IS_ANDROID_10 = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;

    public static final boolean IS_OREO_BELOW = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    public static final boolean IS_OREO_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Includes API 26 (O) but not API 27 (O_MR1).
     */
    public static final boolean IS_OREO_AND_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O;

    public static final boolean IS_PIE = Build.VERSION.SDK_INT == Build.VERSION_CODES.P;

    /**
     * True for both API 24 and API 25.
     */
    public static final boolean IS_NAUGUT = Build.VERSION.SDK_INT == Build.VERSION_CODES.N ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;

    public static final boolean IS_NOUGAT_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public static final boolean IS_PIE_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static final boolean IS_MARSHMALLOW_AND_ABOVE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean IS_LOLLIPOP_AND_ABOVE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final boolean IS_PIE_AND_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;

    public static final boolean IS_Q_AND_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;

    public static final boolean IS_LOLLIPOP_AND_BELOW =
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
}
