package com.applovin.mediation;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772013;
        public static final int adSizes = 2130772014;
        public static final int adUnitId = 2130772015;
        public static final int alpha = 2130772016;
        public static final int font = 2130772032;
        public static final int fontProviderAuthority = 2130772025;
        public static final int fontProviderCerts = 2130772028;
        public static final int fontProviderFetchStrategy = 2130772029;
        public static final int fontProviderFetchTimeout = 2130772030;
        public static final int fontProviderPackage = 2130772026;
        public static final int fontProviderQuery = 2130772027;
        public static final int fontStyle = 2130772031;
        public static final int fontWeight = 2130772033;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131361792;
        public static final int notification_icon_bg_color = 2131361802;
        public static final int notification_material_background_media_default_color = 2131361803;
        public static final int primary_text_default_material_dark = 2131361804;
        public static final int ripple_material_light = 2131361805;
        public static final int secondary_text_default_material_dark = 2131361806;
        public static final int secondary_text_default_material_light = 2131361807;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230724;
        public static final int compat_button_inset_vertical_material = 2131230725;
        public static final int compat_button_padding_horizontal_material = 2131230726;
        public static final int compat_button_padding_vertical_material = 2131230727;
        public static final int compat_control_corner_material = 2131230728;
        public static final int notification_action_icon_size = 2131230731;
        public static final int notification_action_text_size = 2131230732;
        public static final int notification_big_circle_margin = 2131230733;
        public static final int notification_content_margin_start = 2131230721;
        public static final int notification_large_icon_height = 2131230734;
        public static final int notification_large_icon_width = 2131230735;
        public static final int notification_main_column_padding_top = 2131230722;
        public static final int notification_media_narrow_margin = 2131230723;
        public static final int notification_right_icon_size = 2131230736;
        public static final int notification_right_side_padding_top = 2131230720;
        public static final int notification_small_icon_background_padding = 2131230737;
        public static final int notification_small_icon_size_as_large = 2131230738;
        public static final int notification_subtext_size = 2131230739;
        public static final int notification_top_pad = 2131230740;
        public static final int notification_top_pad_large_text = 2131230741;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837569;
        public static final int notification_bg = 2130837570;
        public static final int notification_bg_low = 2130837571;
        public static final int notification_bg_low_normal = 2130837572;
        public static final int notification_bg_low_pressed = 2130837573;
        public static final int notification_bg_normal = 2130837574;
        public static final int notification_bg_normal_pressed = 2130837575;
        public static final int notification_icon_background = 2130837576;
        public static final int notification_template_icon_bg = 2130837593;
        public static final int notification_template_icon_low_bg = 2130837594;
        public static final int notification_tile_bg = 2130837577;
        public static final int notify_panel_notification_icon_bg = 2130837578;
    }

    public static final class id {
        public static final int action0 = 2131492949;
        public static final int action_container = 2131492946;
        public static final int action_divider = 2131492953;
        public static final int action_image = 2131492947;
        public static final int action_text = 2131492948;
        public static final int actions = 2131492963;
        public static final int async = 2131492895;
        public static final int blocking = 2131492896;
        public static final int cancel_action = 2131492950;
        public static final int chronometer = 2131492958;
        public static final int end_padder = 2131492965;
        public static final int forever = 2131492897;
        public static final int icon = 2131492960;
        public static final int icon_group = 2131492964;
        public static final int info = 2131492959;
        public static final int italic = 2131492898;
        public static final int line1 = 2131492864;
        public static final int line3 = 2131492865;
        public static final int media_actions = 2131492952;
        public static final int none = 2131492880;
        public static final int normal = 2131492899;
        public static final int notification_background = 2131492961;
        public static final int notification_main_column = 2131492955;
        public static final int notification_main_column_container = 2131492954;
        public static final int right_icon = 2131492962;
        public static final int right_side = 2131492956;
        public static final int status_bar_latest_event_content = 2131492951;
        public static final int text = 2131492869;
        public static final int text2 = 2131492870;
        public static final int time = 2131492957;
        public static final int title = 2131492871;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558400;
        public static final int google_play_services_version = 2131558401;
        public static final int status_bar_notification_info_maxnum = 2131558402;
    }

    public static final class layout {
        public static final int notification_action = 2130903055;
        public static final int notification_action_tombstone = 2130903056;
        public static final int notification_media_action = 2130903057;
        public static final int notification_media_cancel_action = 2130903058;
        public static final int notification_template_big_media = 2130903059;
        public static final int notification_template_big_media_custom = 2130903060;
        public static final int notification_template_big_media_narrow = 2130903061;
        public static final int notification_template_big_media_narrow_custom = 2130903062;
        public static final int notification_template_custom_big = 2130903063;
        public static final int notification_template_icon_group = 2130903064;
        public static final int notification_template_lines_media = 2130903065;
        public static final int notification_template_media = 2130903066;
        public static final int notification_template_media_custom = 2130903067;
        public static final int notification_template_part_chronometer = 2130903068;
        public static final int notification_template_part_time = 2130903069;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130772013, 2130772014, 2130772015};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130772016};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030};
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 5;
        public static final int FontFamilyFont_fontWeight = 7;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131165192;
        public static final int s1 = 2131165202;
        public static final int s2 = 2131165203;
        public static final int s3 = 2131165204;
        public static final int s4 = 2131165205;
        public static final int s5 = 2131165206;
        public static final int s6 = 2131165207;
        public static final int s7 = 2131165208;
        public static final int status_bar_notification_info_overflow = 2131165209;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296275;
        public static final int TextAppearance_Compat_Notification = 2131296257;
        public static final int TextAppearance_Compat_Notification_Info = 2131296258;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131296259;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131296273;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131296274;
        public static final int TextAppearance_Compat_Notification_Media = 2131296260;
        public static final int TextAppearance_Compat_Notification_Time = 2131296261;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131296262;
        public static final int TextAppearance_Compat_Notification_Title = 2131296263;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131296264;
        public static final int Widget_Compat_NotificationActionContainer = 2131296265;
        public static final int Widget_Compat_NotificationActionText = 2131296266;
    }
}
