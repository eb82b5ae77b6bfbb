package com.peldadex.sdk.report;

/**
 * Per-library R file
 */
public final class R {

    public static final class string {
        public static final int app_name=2131165481;

        public static final int minutes_ago = 2131165496;
        public static final int hours_ago = 2131165492;
        public static final int just_now = 2131165493;
    }

    public static final class layout {
        public static final int activity_simulate = 2130968609;
    }


    public static final class id{
        public static final int text_tip = 2131493033;
    }

    public static final class dimen {
        public static final int mohist_utility_large_pad_min_height = 2131232021;
        public static final int mohist_utility_large_pad_min_width = 2131232022;
    }

    public static final class color {
        public static final int colorPrimaryDark = 2131427372;
        public static final int black = 2131427347;
        public static final int switch_blue = 2131427477;
        public static final int defaultHintText = 2131427387;
        public static final int colorTransparent = 2131427377;
        public static final int white = 2131427559;

        public static final int colorSplashBackground = 2131427374;
        public static final int w1 = 2131427554;
        public static final int w2 = 2131427555;
        public static final int w3 = 2131427556;
        public static final int w4 = 2131427557;
        public static final int w5 = 2131427558;

        public static final int background_light_dark = 2131427344;
        public static final int colorAccent = 2131427357;
        public static final int colorToolbarText = 2131427375;

        public static final int colorControlActivated = 2131427358;
        public static final int defaultLinkText = 2131427388;
        public static final int defaultMainText = 2131427389;
        public static final int defaultDivisionLine = 2131427386;
    }
}
