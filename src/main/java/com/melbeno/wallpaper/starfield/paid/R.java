package com.melbeno.wallpaper.starfield.paid;

public final class R {
    public static final class array {
        public static final int background_entries=0x7f050000;
        public static final int background_entries_values=0x7f050001;
    }
    public static final class attr {
        public static final int maxValue=0x7f010000;
    }
    public static final class drawable {
        public static final int facebook=0x7f020000;
        public static final int google=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int icon_full=0x7f020003;
        public static final int seeds=0x7f020004;
        public static final int twitter=0x7f020005;
    }
    public static final class id {
        public static final int RelativeLayout=0x7f06000f;
        public static final int TextView01=0x7f060006;
        public static final int TextView02=0x7f060007;
        public static final int TextView03=0x7f06000a;
        public static final int btn_next=0x7f060010;
        public static final int btn_rate_wallpaper=0x7f060009;
        public static final int btn_see_wallpaper=0x7f06000c;
        public static final int btn_set_wallpaper=0x7f060011;
        public static final int btn_share_facebook=0x7f060014;
        public static final int btn_share_google=0x7f060016;
        public static final int btn_share_twitter=0x7f060015;
        public static final int btn_share_wallpaper=0x7f06000d;
        public static final int imageView1=0x7f060013;
        public static final int main=0x7f060005;
        public static final int preference_container=0x7f06000e;
        public static final int request_rate_wallpaper=0x7f060003;
        public static final int request_see_other=0x7f060001;
        public static final int request_set_wallpaper=0x7f060000;
        public static final int request_share_wallpaper=0x7f060002;
        public static final int scroll_main=0x7f060004;
        public static final int text_1=0x7f060012;
        public static final int text_2=0x7f060008;
        public static final int text_3=0x7f06000b;
    }
    public static final class layout {
        public static final int launcher_main=0x7f030000;
        public static final int main_frame=0x7f030001;
        public static final int preference_dialog_colorbar=0x7f030002;
        public static final int preference_dialog_seekbar=0x7f030003;
        public static final int step1=0x7f030004;
        public static final int step2=0x7f030005;
        public static final int step3=0x7f030006;
        public static final int step4=0x7f030007;
    }
    public static final class string {
        public static final int PREFS_BACKGROUND=0x7f070016;
        public static final int PREFS_BACKGROUND2=0x7f070017;
        public static final int PREFS_BACKGROUND_COLOR=0x7f070018;
        public static final int PREFS_BATTERY=0x7f070019;
        public static final int PREFS_COLORED_STARS=0x7f07001a;
        public static final int PREFS_FIRST_RUN=0x7f07001b;
        public static final int PREFS_SPEED=0x7f070013;
        public static final int PREFS_STARS=0x7f070014;
        public static final int PREFS_STARS_COLOR=0x7f070015;
        public static final int app_name=0x7f070000;
        public static final int author=0x7f070001;
        public static final int background=0x7f070009;
        public static final int background_color=0x7f07000f;
        public static final int battery=0x7f07000b;
        public static final int check_out_our_other=0x7f070022;
        public static final int choose_background_color=0x7f070010;
        public static final int choose_stars_color=0x7f07000e;
        public static final int colored_stars=0x7f070011;
        public static final int colored_stars_summary=0x7f070012;
        public static final int desc=0x7f070002;
        public static final int exit=0x7f070027;
        public static final int extra_settings=0x7f070004;
        public static final int ga_ua_key=0x7f07001c;
        public static final int get_it_on_play=0x7f070023;
        public static final int if_you_like=0x7f07001f;
        public static final int rate_our_wallpaper=0x7f070020;
        public static final int share_this_wallpaper=0x7f070028;
        public static final int skip=0x7f070024;
        public static final int specify_how_fast=0x7f070006;
        public static final int specify_number_stars=0x7f070008;
        public static final int speed=0x7f070005;
        public static final int spread_the_fun=0x7f070026;
        public static final int stars=0x7f070007;
        public static final int stars_color=0x7f07000d;
        public static final int step_1=0x7f07001d;
        public static final int step_2=0x7f07001e;
        public static final int step_3=0x7f070021;
        public static final int step_4=0x7f070025;
        public static final int tap_to_background=0x7f07000a;
        public static final int tap_to_battery=0x7f07000c;
        public static final int wallpaper_settings=0x7f070003;
    }
    public static final class styleable {
        public static final int[] com_melbeno_preference_SeekBarPreference={0x7f010000};
        public static final int com_melbeno_preference_SeekBarPreference_maxValue=0;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
