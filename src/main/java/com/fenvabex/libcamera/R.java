package com.fenvabex.libcamera;

public final class R {
    public static final class attr {
        public static final int fontProviderAuthority = 0x7f010039;
        public static final int fontProviderPackage = 0x7f01003a;
        public static final int fontProviderQuery = 0x7f01003b;
        public static final int fontProviderFetchStrategy = 0x7f01003d;
        public static final int fontProviderFetchTimeout = 0x7f01003e;
        public static final int fontProviderCerts = 0x7f01003c;
        public static final int font = 0x7f010040;
        public static final int fontStyle = 0x7f01003f;
        public static final int fontWeight = 0x7f010041;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f0a0000;
        public static final int notification_icon_bg_color = 0x7f0a000a;
        public static final int notification_material_background_media_default_color = 0x7f0a000b;
        public static final int primary_text_default_material_dark = 0x7f0a000c;
        public static final int ripple_material_light = 0x7f0a000d;
        public static final int secondary_text_default_material_dark = 0x7f0a000e;
        public static final int secondary_text_default_material_light = 0x7f0a000f;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f080004;
        public static final int compat_button_inset_vertical_material = 0x7f080005;
        public static final int compat_button_padding_horizontal_material = 0x7f080006;
        public static final int compat_button_padding_vertical_material = 0x7f080007;
        public static final int compat_control_corner_material = 0x7f080008;
        public static final int notification_action_icon_size = 0x7f08000b;
        public static final int notification_action_text_size = 0x7f08000c;
        public static final int notification_big_circle_margin = 0x7f08000d;
        public static final int notification_content_margin_start = 0x7f080001;
        public static final int notification_large_icon_height = 0x7f08000e;
        public static final int notification_large_icon_width = 0x7f08000f;
        public static final int notification_main_column_padding_top = 0x7f080002;
        public static final int notification_media_narrow_margin = 0x7f080003;
        public static final int notification_right_icon_size = 0x7f080010;
        public static final int notification_right_side_padding_top = 0x7f080000;
        public static final int notification_small_icon_background_padding = 0x7f080011;
        public static final int notification_small_icon_size_as_large = 0x7f080012;
        public static final int notification_subtext_size = 0x7f080013;
        public static final int notification_top_pad = 0x7f080014;
        public static final int notification_top_pad_large_text = 0x7f080015;
    }
    public static final class drawable {
        public static final int camera_background_action = 0x7f02000c;
        public static final int camera_background_take_button = 0x7f02000d;
        public static final int camera_close_camera = 0x7f02001a;
        public static final int camera_switch_camera = 0x7f02001e;
        public static final int cancel = 0x7f020022;
        public static final int notification_action_background = 0x7f020045;
        public static final int notification_bg = 0x7f020046;
        public static final int notification_bg_low = 0x7f020047;
        public static final int notification_bg_low_normal = 0x7f020048;
        public static final int notification_bg_low_pressed = 0x7f020049;
        public static final int notification_bg_normal = 0x7f02004a;
        public static final int notification_bg_normal_pressed = 0x7f02004b;
        public static final int notification_icon_background = 0x7f02004c;
        public static final int notification_template_icon_bg = 0x7f02005d;
        public static final int notification_template_icon_low_bg = 0x7f02005e;
        public static final int notification_tile_bg = 0x7f02004d;
        public static final int notify_panel_notification_icon_bg = 0x7f02004e;
    }
    public static final class id {
        public static final int action0 = 0x7f0c0055;
        public static final int action_container = 0x7f0c0052;
        public static final int action_divider = 0x7f0c0059;
        public static final int action_image = 0x7f0c0053;
        public static final int action_text = 0x7f0c0054;
        public static final int actions = 0x7f0c0063;
        public static final int async = 0x7f0c001f;
        public static final int blocking = 0x7f0c0020;
        public static final int bt_cancel = 0x7f0c0066;
        public static final int bt_ok = 0x7f0c0067;
        public static final int cancel_action = 0x7f0c0056;
        public static final int chronometer = 0x7f0c005e;
        public static final int end_padder = 0x7f0c0065;
        public static final int fm_output_container = 0x7f0c003c;
        public static final int forever = 0x7f0c0021;
        public static final int icon = 0x7f0c0060;
        public static final int icon_group = 0x7f0c0064;
        public static final int im_local_picture = 0x7f0c003d;
        public static final int im_matrix = 0x7f0c003e;
        public static final int imbt_capture = 0x7f0c002f;
        public static final int imbt_close = 0x7f0c002e;
        public static final int imbt_switch = 0x7f0c0030;
        public static final int include_camera_action = 0x7f0c0040;
        public static final int include_selector_action = 0x7f0c0041;
        public static final int info = 0x7f0c005f;
        public static final int italic = 0x7f0c0022;
        public static final int line1 = 0x7f0c0000;
        public static final int line3 = 0x7f0c0001;
        public static final int media_actions = 0x7f0c0058;
        public static final int normal = 0x7f0c0023;
        public static final int notification_background = 0x7f0c0061;
        public static final int notification_main_column = 0x7f0c005b;
        public static final int notification_main_column_container = 0x7f0c005a;
        public static final int right_icon = 0x7f0c0062;
        public static final int right_side = 0x7f0c005c;
        public static final int status_bar_latest_event_content = 0x7f0c0057;
        public static final int text = 0x7f0c0005;
        public static final int text2 = 0x7f0c0006;
        public static final int time = 0x7f0c005d;
        public static final int title = 0x7f0c0007;
        public static final int view_camera = 0x7f0c003f;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0d0000;
        public static final int status_bar_notification_info_maxnum = 0x7f0d0002;
    }
    public static final class layout {
        public static final int camera_action_view = 0x7f030002;
        public static final int layout_fragment_camera = 0x7f030006;
        public static final int notification_action = 0x7f03000f;
        public static final int notification_action_tombstone = 0x7f030010;
        public static final int notification_media_action = 0x7f030011;
        public static final int notification_media_cancel_action = 0x7f030012;
        public static final int notification_template_big_media = 0x7f030013;
        public static final int notification_template_big_media_custom = 0x7f030014;
        public static final int notification_template_big_media_narrow = 0x7f030015;
        public static final int notification_template_big_media_narrow_custom = 0x7f030016;
        public static final int notification_template_custom_big = 0x7f030017;
        public static final int notification_template_icon_group = 0x7f030018;
        public static final int notification_template_lines_media = 0x7f030019;
        public static final int notification_template_media = 0x7f03001a;
        public static final int notification_template_media_custom = 0x7f03001b;
        public static final int notification_template_part_chronometer = 0x7f03001c;
        public static final int notification_template_part_time = 0x7f03001d;
        public static final int selector_action_view = 0x7f03001e;
    }
    public static final class string {
        public static final int camera_failed_permission_denied = 0x7f07001a;
        public static final int failed_create_file = 0x7f07001b;
        public static final int failed_create_file_Path = 0x7f07001c;
        public static final int failed_msg_open_camera = 0x7f07001d;
        public static final int failed_permission_no_declared = 0x7f07001e;
        public static final int failed_popfile_null = 0x7f07001f;
        public static final int failed_receive_data = 0x7f070020;
        public static final int failed_save_picture = 0x7f070021;
        public static final int failed_storage_permission_denied = 0x7f070022;
        public static final int msg_selector_in_album = 0x7f070023;
        public static final int msg_selector_picture_source = 0x7f070024;
        public static final int msg_take_photo = 0x7f070025;
        public static final int status_bar_notification_info_overflow = 0x7f070019;
        public static final int title_option = 0x7f070027;
        public static final int txt_camera_cancel = 0x7f070028;
        public static final int txt_camera_ok = 0x7f070029;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f090001;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f090002;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f090003;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f090011;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f090012;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f090004;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f090005;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f090006;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f090007;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f090008;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f090009;
        public static final int Widget_Compat_NotificationActionText = 0x7f09000a;
        public static final int theme_dialog_camera = 0x7f090017;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043 };
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 5;
        public static final int FontFamilyFont_fontWeight = 7;
    }
    public static final class xml {
        public static final int camera_file_paths = 0x7f050001;
    }
}
