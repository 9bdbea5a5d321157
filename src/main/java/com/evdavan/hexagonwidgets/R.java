package com.evdavan.hexagonwidgets;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int holo_blue_dark=0x7f050003;
        public static final int holo_blue_light=0x7f050002;
        public static final int maincolor=0x7f050001;
        public static final int transparent=0x7f050004;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int clockwidget_linear_between=0x7f060016;
        public static final int controlwidget_linear_between=0x7f060015;
        public static final int controlwidget_linear_widget=0x7f060018;
        public static final int datetimewidget2_font_size=0x7f060019;
        public static final int datetimewidget2_shadow_radius=0x7f060017;
        public static final int height1=0x7f060009;
        public static final int height2=0x7f06000a;
        public static final int height3=0x7f06000b;
        public static final int height4=0x7f06000c;
        public static final int height5=0x7f06000d;
        public static final int height6=0x7f06000e;
        public static final int height7=0x7f06000f;
        public static final int height8=0x7f060010;
        public static final int height9=0x7f060011;
        public static final int widget_margin=0x7f060012;
        public static final int widget_text_size_name=0x7f060013;
        public static final int widget_text_size_snippet=0x7f060014;
        public static final int width1=0x7f060000;
        public static final int width2=0x7f060001;
        public static final int width3=0x7f060002;
        public static final int width4=0x7f060003;
        public static final int width5=0x7f060004;
        public static final int width6=0x7f060005;
        public static final int width7=0x7f060006;
        public static final int width8=0x7f060007;
        public static final int width9=0x7f060008;
    }
    public static final class drawable {
        public static final int hexagon_clock=0x7f020000;
        public static final int hexagon_powercontrol=0x7f020001;
        public static final int hexagon_powercontrol2=0x7f020002;
        public static final int hexbg1=0x7f020003;
        public static final int hexbg2=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int pc2_ar_off=0x7f020006;
        public static final int pc2_ar_on=0x7f020007;
        public static final int pc2_fl_off=0x7f020008;
        public static final int pc2_fl_on=0x7f020009;
        public static final int pc2_hs_off=0x7f02000a;
        public static final int pc2_hs_on=0x7f02000b;
        public static final int pc2_md_off=0x7f02000c;
        public static final int pc2_md_on=0x7f02000d;
        public static final int pc2_rm_normal=0x7f02000e;
        public static final int pc2_rm_slient=0x7f02000f;
        public static final int pc2_rm_vibtare=0x7f020010;
        public static final int pc_bt_off=0x7f020011;
        public static final int pc_bt_on=0x7f020012;
        public static final int pc_gps_off=0x7f020013;
        public static final int pc_gps_on=0x7f020014;
        public static final int pc_sb_off=0x7f020015;
        public static final int pc_sb_on=0x7f020016;
        public static final int pc_sbbg10=0x7f020017;
        public static final int pc_sbbg30=0x7f020018;
        public static final int pc_sbbg50=0x7f020019;
        public static final int pc_sbbg80=0x7f02001a;
        public static final int pc_sbbg_auto=0x7f02001b;
        public static final int pc_sync_off=0x7f02001c;
        public static final int pc_sync_on=0x7f02001d;
        public static final int pc_wifi_off=0x7f02001e;
        public static final int pc_wifi_on=0x7f02001f;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f090015;
        public static final int LinearLayout1=0x7f090014;
        public static final int ampm=0x7f09001c;
        public static final int date=0x7f090018;
        public static final int hour=0x7f090017;
        public static final int imageView1=0x7f090019;
        public static final int imageView2=0x7f090016;
        public static final int imageView3=0x7f09001b;
        public static final int minute=0x7f09001a;
        public static final int textView4=0x7f090001;
        public static final int textView5=0x7f090002;
        public static final int textView6=0x7f090005;
        public static final int textView7=0x7f090006;
        public static final int textView8=0x7f090009;
        public static final int toggleBluetooth=0x7f090003;
        public static final int toggleFlashLight=0x7f09000e;
        public static final int toggleFlashLightText=0x7f09000f;
        public static final int toggleGps=0x7f090004;
        public static final int toggleHotspot=0x7f090011;
        public static final int toggleHotspotText=0x7f090010;
        public static final int toggleMobileData=0x7f09000a;
        public static final int toggleMobileDataText=0x7f09000b;
        public static final int toggleRingerMode=0x7f090012;
        public static final int toggleRingerModeText=0x7f090013;
        public static final int toggleRotate=0x7f09000d;
        public static final int toggleRotateText=0x7f09000c;
        public static final int toggleScreenBright=0x7f090008;
        public static final int toggleSync=0x7f090007;
        public static final int toggleWifi=0x7f090000;
    }
    public static final class layout {
        public static final int control_widget=0x7f030000;
        public static final int control_widget2=0x7f030001;
        public static final int datetime_widget=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int control=0x7f070005;
        public static final int control2=0x7f070006;
        public static final int date_time=0x7f070004;
        public static final int loading=0x7f070003;
        public static final int menu_settings=0x7f070001;
        public static final int widget_loading=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Text=0x7f080002;
        public static final int Text_Loading=0x7f080003;
    }
    public static final class xml {
        public static final int controlwidget=0x7f040000;
        public static final int controlwidget2=0x7f040001;
        public static final int datetimewidget=0x7f040002;
    }
}
