package com.appodeal.ads.adapters.amazon;

public final class R {

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int font = 2130837698;
        public static final int fontProviderAuthority = 2130837700;
        public static final int fontProviderCerts = 2130837701;
        public static final int fontProviderFetchStrategy = 2130837702;
        public static final int fontProviderFetchTimeout = 2130837703;
        public static final int fontProviderPackage = 2130837704;
        public static final int fontProviderQuery = 2130837705;
        public static final int fontStyle = 2130837706;
        public static final int fontWeight = 2130837708;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968683;
        public static final int notification_icon_bg_color = 2130968684;
        public static final int notification_material_background_media_default_color = 2130968685;
        public static final int primary_text_default_material_dark = 2130968690;
        public static final int ripple_material_light = 2130968695;
        public static final int secondary_text_default_material_dark = 2130968696;
        public static final int secondary_text_default_material_light = 2130968697;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034196;
        public static final int compat_button_inset_vertical_material = 2131034197;
        public static final int compat_button_padding_horizontal_material = 2131034198;
        public static final int compat_button_padding_vertical_material = 2131034199;
        public static final int compat_control_corner_material = 2131034200;
        public static final int notification_action_icon_size = 2131034218;
        public static final int notification_action_text_size = 2131034219;
        public static final int notification_big_circle_margin = 2131034220;
        public static final int notification_content_margin_start = 2131034221;
        public static final int notification_large_icon_height = 2131034222;
        public static final int notification_large_icon_width = 2131034223;
        public static final int notification_main_column_padding_top = 2131034224;
        public static final int notification_media_narrow_margin = 2131034225;
        public static final int notification_right_icon_size = 2131034226;
        public static final int notification_right_side_padding_top = 2131034227;
        public static final int notification_small_icon_background_padding = 2131034228;
        public static final int notification_small_icon_size_as_large = 2131034229;
        public static final int notification_subtext_size = 2131034230;
        public static final int notification_top_pad = 2131034231;
        public static final int notification_top_pad_large_text = 2131034232;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099792;
        public static final int notification_bg = 2131099793;
        public static final int notification_bg_low = 2131099794;
        public static final int notification_bg_low_normal = 2131099795;
        public static final int notification_bg_low_pressed = 2131099796;
        public static final int notification_bg_normal = 2131099797;
        public static final int notification_bg_normal_pressed = 2131099798;
        public static final int notification_icon_background = 2131099799;
        public static final int notification_template_icon_bg = 2131099800;
        public static final int notification_template_icon_low_bg = 2131099801;
        public static final int notification_tile_bg = 2131099802;
        public static final int notify_panel_notification_icon_bg = 2131099803;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165228;
        public static final int action_container = 2131165236;
        public static final int action_divider = 2131165238;
        public static final int action_image = 2131165239;
        public static final int action_text = 2131165245;
        public static final int actions = 2131165246;
        public static final int async = 2131165258;
        public static final int blocking = 2131165266;
        public static final int cancel_action = 2131165282;
        public static final int chronometer = 2131165290;
        public static final int end_padder = 2131165320;
        public static final int forever = 2131165327;
        public static final int icon = 2131165336;
        public static final int icon_group = 2131165337;
        public static final int info = 2131165345;
        public static final int italic = 2131165347;
        public static final int line1 = 2131165354;
        public static final int line3 = 2131165355;
        public static final int media_actions = 2131165363;
        public static final int normal = 2131165382;
        public static final int notification_background = 2131165383;
        public static final int notification_main_column = 2131165384;
        public static final int notification_main_column_container = 2131165385;
        public static final int right_icon = 2131165405;
        public static final int right_side = 2131165406;
        public static final int status_bar_latest_event_content = 2131165457;
        public static final int text = 2131165471;
        public static final int text2 = 2131165472;
        public static final int time = 2131165476;
        public static final int title = 2131165477;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361831;
        public static final int notification_action_tombstone = 2131361832;
        public static final int notification_media_action = 2131361833;
        public static final int notification_media_cancel_action = 2131361834;
        public static final int notification_template_big_media = 2131361835;
        public static final int notification_template_big_media_custom = 2131361836;
        public static final int notification_template_big_media_narrow = 2131361837;
        public static final int notification_template_big_media_narrow_custom = 2131361838;
        public static final int notification_template_custom_big = 2131361839;
        public static final int notification_template_icon_group = 2131361840;
        public static final int notification_template_lines_media = 2131361841;
        public static final int notification_template_media = 2131361842;
        public static final int notification_template_media_custom = 2131361843;
        public static final int notification_template_part_chronometer = 2131361844;
        public static final int notification_template_part_time = 2131361845;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131492904;
        public static final int s1 = 2131492944;
        public static final int s2 = 2131492945;
        public static final int s3 = 2131492946;
        public static final int s4 = 2131492947;
        public static final int s5 = 2131492948;
        public static final int s6 = 2131492949;
        public static final int s7 = 2131492950;
        public static final int status_bar_notification_info_overflow = 2131492970;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558639;
        public static final int TextAppearance_Compat_Notification_Info = 2131558640;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558641;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558642;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558643;
        public static final int TextAppearance_Compat_Notification_Media = 2131558644;
        public static final int TextAppearance_Compat_Notification_Time = 2131558645;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558646;
        public static final int TextAppearance_Compat_Notification_Title = 2131558647;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558648;
        public static final int Theme_IAPTheme = 2131558673;
        public static final int Widget_Compat_NotificationActionContainer = 2131558756;
        public static final int Widget_Compat_NotificationActionText = 2131558757;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130837707, R.attr.fontWeight, 2130837978};

        private styleable() {
        }
    }

    private R() {
    }
}
