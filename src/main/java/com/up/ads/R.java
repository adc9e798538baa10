package com.up.ads;

public final class R {
    public static final class style {
        public static final int Theme_NendAd_Interstitial = 0x7f0d0131;
        public static final int UpAlertDialogStyle = 0x7f0d0139;
        public static final int UpDialogStyle = 0x7f0d013a;
    }

    public static final class string {
        public static final int ad_app_key = 0x7f0c001e;
        public static final int ad_apps_title = 0x7f0c001f;
        public static final int ad_close_tip = 0x7f0c0020;
        public static final int ad_exit_free = 0x7f0c0021;
        public static final int ad_exit_game = 0x7f0c0022;
        public static final int ad_exit_more = 0x7f0c0023;
        public static final int ad_exit_no = 0x7f0c0024;
        public static final int ad_exit_yes = 0x7f0c0025;
        public static final int ad_gdpr_accept = 0x7f0c0026;
        public static final int ad_gdpr_define = 0x7f0c0027;
        public static final int ad_gdpr_message = 0x7f0c0028;
        public static final int ad_inner_close = 0x7f0c0029;
        public static final int ad_inner_play = 0x7f0c002a;
    }

    public static final class layout {
        public static final int ad_activity_apps_ads = 0x7f0a001b;
        public static final int ad_activity_debug = 0x7f0a001c;
        public static final int ad_activity_debug_explain = 0x7f0a001d;
        public static final int ad_activity_debug_header = 0x7f0a001e;
        public static final int ad_activity_debug_interstitial = 0x7f0a001f;
        public static final int ad_activity_debug_video = 0x7f0a0020;
        public static final int ad_activity_dialog = 0x7f0a0021;
        public static final int ad_activity_exit_list = 0x7f0a0022;
        public static final int ad_activity_exit_list_item = 0x7f0a0023;
        public static final int ad_activity_exit_single = 0x7f0a0024;
        public static final int ad_activity_inner = 0x7f0a0025;
        public static final int ad_item_debug_ad_union = 0x7f0a0026;
        public static final int ad_item_debug_log_view = 0x7f0a0027;
        public static final int ad_play_fragment_debug = 0x7f0a0028;
        public static final int ad_play_fragment_debug_item = 0x7f0a0029;
        public static final int ad_sdk_fragment_debug = 0x7f0a002a;
        public static final int ad_sdk_fragment_debug_item = 0x7f0a002b;
        public static final int ad_view_icon_ads = 0x7f0a002c;
    }

    public static final class id {
        public static final int adUnionLayout = 0x7f08001a;
        public static final int ad_apps_ads_close = 0x7f08001b;
        public static final int ad_apps_ads_title = 0x7f08001c;
        public static final int ad_apps_ads_webview = 0x7f08001d;
        public static final int ad_debug_explain = 0x7f08001e;
        public static final int ad_debug_header = 0x7f08001f;
        public static final int ad_debug_layout = 0x7f080020;
        public static final int ad_debug_listView = 0x7f080021;
        public static final int ad_debug_placement = 0x7f080022;
        public static final int ad_debug_ready = 0x7f080023;
        public static final int ad_debug_sdk = 0x7f080024;
        public static final int ad_debug_server = 0x7f080025;
        public static final int ad_debug_status = 0x7f080026;
        public static final int ad_debug_title = 0x7f080027;
        public static final int ad_debug_token = 0x7f080028;
        public static final int ad_debug_union = 0x7f080029;
        public static final int ad_debug_viewpager = 0x7f08002a;
        public static final int ad_dialog_msg = 0x7f08002b;
        public static final int ad_dialog_ok = 0x7f08002c;
        public static final int ad_inner_close = 0x7f08002d;
        public static final int ad_inner_close_text = 0x7f08002e;
        public static final int ad_inner_exit_confirm_text = 0x7f08002f;
        public static final int ad_inner_exit_list_bottom_layout = 0x7f080030;
        public static final int ad_inner_exit_list_button_cancel = 0x7f080031;
        public static final int ad_inner_exit_list_button_more = 0x7f080032;
        public static final int ad_inner_exit_list_button_yes = 0x7f080033;
        public static final int ad_inner_exit_list_close = 0x7f080034;
        public static final int ad_inner_exit_list_item_desc = 0x7f080035;
        public static final int ad_inner_exit_list_item_free = 0x7f080036;
        public static final int ad_inner_exit_list_item_icon = 0x7f080037;
        public static final int ad_inner_exit_list_item_title = 0x7f080038;
        public static final int ad_inner_exit_list_list = 0x7f080039;
        public static final int ad_inner_exit_single_bottom_layout = 0x7f08003a;
        public static final int ad_inner_exit_single_button_cancel = 0x7f08003b;
        public static final int ad_inner_exit_single_button_more = 0x7f08003c;
        public static final int ad_inner_exit_single_button_yes = 0x7f08003d;
        public static final int ad_inner_exit_single_image = 0x7f08003e;
        public static final int ad_inner_image = 0x7f08003f;
        public static final int ad_inner_play = 0x7f080040;
        public static final int ad_name = 0x7f080041;
        public static final int ad_union_layout = 0x7f080042;
        public static final int ad_version = 0x7f080043;
        public static final int iconButton = 0x7f0800ec;
        public static final int iconClickArea = 0x7f0800ed;
        public static final int iconGifImageView = 0x7f0800ee;
        public static final int iconTitle = 0x7f0800ef;
        public static final int icon_ad_explain = 0x7f0800f0;
        public static final int icon_ad_refresh = 0x7f0800f1;
        public static final int icon_ad_state = 0x7f0800f2;
        public static final int layout_ad_play = 0x7f0800fc;
        public static final int logMessageLayout = 0x7f080102;
        public static final int log_message = 0x7f080103;
        public static final int txt_ad_type = 0x7f0801d2;
    }

    public static final class drawable {
        public static final int ad_dialog_bg = 0x7f070059;
        public static final int ad_fbn_ad_icon = 0x7f07005a;
        public static final int ad_fbn_close = 0x7f07005b;
        public static final int ad_icon_approved = 0x7f07005c;
        public static final int ad_icon_error = 0x7f07005d;
        public static final int ad_icon_expand = 0x7f07005e;
        public static final int ad_icon_play_orange = 0x7f07005f;
        public static final int ad_icon_play_refresh = 0x7f070060;
        public static final int ad_icon_play_unlink = 0x7f070061;
        public static final int ad_icon_play_white = 0x7f070062;
        public static final int ad_icon_question = 0x7f070063;
        public static final int ad_icon_warning = 0x7f070064;
        public static final int ad_inner_btn_bg_gray = 0x7f070065;
        public static final int ad_inner_btn_bg_green_large = 0x7f070066;
        public static final int ad_inner_btn_bg_green_long = 0x7f070067;
        public static final int ad_inner_btn_bg_green_middle = 0x7f070068;
        public static final int ad_inner_btn_cancel = 0x7f070069;
        public static final int ad_inner_btn_close_ads = 0x7f07006a;
        public static final int ad_inner_btn_close_exit = 0x7f07006b;
        public static final int ad_inner_btn_close_inner = 0x7f07006c;
        public static final int ad_inner_circle = 0x7f07006d;
        public static final int ad_view_coner = 0x7f07006e;
    }

    public static final class color {
        public static final int ad_bg_color_green = 0x7f05001a;
        public static final int ad_inner_color_gray_dark = 0x7f05001b;
        public static final int ad_inner_color_gray_light = 0x7f05001c;
        public static final int ad_inner_color_line = 0x7f05001d;
        public static final int debug_color_gray = 0x7f05004f;
        public static final int debug_color_green = 0x7f050050;
        public static final int debug_text_color_dark = 0x7f050051;
        public static final int debug_text_color_gray = 0x7f050052;
        public static final int debug_text_color_light = 0x7f050053;
        public static final int debug_text_color_white = 0x7f050054;
    }
}
