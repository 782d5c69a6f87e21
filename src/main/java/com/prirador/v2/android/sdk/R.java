package com.prirador.v2.android.sdk;

public final class R {

    public static final class color {
        public static int black;
        public static int divider;
        public static int prirador_primary_text_color;
        public static int white;

        static {
            black = 2131099691;
            divider = 2131099860;
            prirador_primary_text_color = 2131100610;
            white = 2131100845;
        }
    }

    public static final class drawable {
        public static int bg_onetap_fragment;
        public static int ic_add;
        public static int ic_cancel;
        public static int ic_email;
        public static int ic_phone;
        public static int prirador_dark_dialog_bg;
        public static int prirador_dark_phone_bg_default;
        public static int prirador_dark_phone_bg_selected;
        public static int prirador_dark_sim_provider_bg_default;
        public static int prirador_ic_airtel;
        public static int prirador_ic_jio;
        public static int prirador_ic_phone;
        public static int prirador_ic_vi;
        public static int prirador_light_dialog_bg;
        public static int prirador_light_phone_bg_default;
        public static int prirador_light_phone_bg_selected;
        public static int prirador_light_sim_provider_bg_default;

        static {
            bg_onetap_fragment = 2131230925;
            ic_add = 2131231184;
            ic_cancel = 2131231375;
            ic_email = 2131231394;
            ic_phone = 2131231467;
            prirador_dark_dialog_bg = 2131231984;
            prirador_dark_phone_bg_default = 2131231985;
            prirador_dark_phone_bg_selected = 2131231986;
            prirador_dark_sim_provider_bg_default = 2131231987;
            prirador_ic_airtel = 2131231988;
            prirador_ic_jio = 2131231989;
            prirador_ic_phone = 2131231990;
            prirador_ic_vi = 2131231991;
            prirador_light_dialog_bg = 2131231992;
            prirador_light_phone_bg_default = 2131231993;
            prirador_light_phone_bg_selected = 2131231994;
            prirador_light_sim_provider_bg_default = 2131231995;
        }
    }

    public static final class id {
        public static int prirador_progress_bar;
        public static int prirador_title_tv;
        public static int prirador_tnc_ll;
        public static int prirador_tnc_tv;
        public static int prirador_use_different_tv;
        public static int prirador_verified_number;
        public static int prirador_verified_number_icon;
        public static int prirador_verified_number_rv;
        public static int separator_fl;

        static {
            prirador_progress_bar = 2131362799;
            prirador_title_tv = 2131362800;
            prirador_tnc_ll = 2131362801;
            prirador_tnc_tv = 2131362802;
            prirador_use_different_tv = 2131362803;
            prirador_verified_number = 2131362804;
            prirador_verified_number_icon = 2131362805;
            prirador_verified_number_rv = 2131362806;
            separator_fl = 2131363054;
        }
    }

    public static final class layout {
        public static int prirador_item_verified_contact;
        public static int prirador_verified_contact_dialog;

        static {
            prirador_item_verified_contact = 2131558712;
            prirador_verified_contact_dialog = 2131558713;
        }
    }

    public static final class string {
        public static int facebook_app_id;
        public static int facebook_client_token;
        public static int fb_login_protocol_scheme;
        public static int prirador_empty;
        public static int prirador_login_you_in;
        public static int prirador_select_your_mobile;
        public static int prirador_use_different_mobile_number;

        static {
            facebook_app_id = 2131952039;
            facebook_client_token = 2131952040;
            fb_login_protocol_scheme = 2131952045;
            prirador_empty = 2131952264;
            prirador_login_you_in = 2131952265;
            prirador_select_your_mobile = 2131952266;
            prirador_use_different_mobile_number = 2131952267;
        }
    }

    public static final class style {
        public static int Prirador_Border_Separator;
        public static int Prirador_Checkbox;
        public static int Prirador_Image_Circle_Style;
        public static int Prirador_Image_Progress;
        public static int Prirador_Primary_Text_Style;
        public static int Prirador_Secondary_Text_Style;
        public static int Prirador_Secondary_Text_Style_Small;
        public static int Prirador_ThemeOverlay_BottomSheet;
        public static int Prirador_Verify_Phone_Style;

        static {
            Prirador_Border_Separator = 2132017557;
            Prirador_Checkbox = 2132017558;
            Prirador_Image_Circle_Style = 2132017559;
            Prirador_Image_Progress = 2132017560;
            Prirador_Primary_Text_Style = 2132017561;
            Prirador_Secondary_Text_Style = 2132017562;
            Prirador_Secondary_Text_Style_Small = 2132017563;
            Prirador_ThemeOverlay_BottomSheet = 2132017564;
            Prirador_Verify_Phone_Style = 2132017565;
        }
    }

    public static final class xml {
        public static int prirador_network_security_config;

        static {
            prirador_network_security_config = 2132148231;
        }
    }

    private R() {
    }
}
