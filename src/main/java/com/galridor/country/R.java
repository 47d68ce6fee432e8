package com.galridor.country;

public final class R {
    public static final class array {
        public static final int smssdk_country_group_a = 2131230720;
        public static final int smssdk_country_group_b = 2131230721;
        public static final int smssdk_country_group_c = 2131230722;
        public static final int smssdk_country_group_d = 2131230723;
        public static final int smssdk_country_group_e = 2131230724;
        public static final int smssdk_country_group_f = 2131230725;
        public static final int smssdk_country_group_g = 2131230726;
        public static final int smssdk_country_group_h = 2131230727;
        public static final int smssdk_country_group_i = 2131230728;
        public static final int smssdk_country_group_j = 2131230729;
        public static final int smssdk_country_group_k = 2131230730;
        public static final int smssdk_country_group_l = 2131230731;
        public static final int smssdk_country_group_m = 2131230732;
        public static final int smssdk_country_group_n = 2131230733;
        public static final int smssdk_country_group_o = 2131230734;
        public static final int smssdk_country_group_p = 2131230735;
        public static final int smssdk_country_group_q = 2131230736;
        public static final int smssdk_country_group_r = 2131230737;
        public static final int smssdk_country_group_s = 2131230738;
        public static final int smssdk_country_group_t = 2131230739;
        public static final int smssdk_country_group_u = 2131230740;
        public static final int smssdk_country_group_v = 2131230741;
        public static final int smssdk_country_group_w = 2131230742;
        public static final int smssdk_country_group_x = 2131230743;
        public static final int smssdk_country_group_y = 2131230744;
        public static final int smssdk_country_group_z = 2131230745;
    }

    public static final class color {
        public static final int smssdk_black = 2131558469;
        public static final int smssdk_gray = 2131558470;
        public static final int smssdk_gray_press = 2131558471;
        public static final int smssdk_lv_item_divider = 2131558472;
        public static final int smssdk_lv_item_selector = 2131558473;
        public static final int smssdk_lv_title_color = 2131558474;
        public static final int smssdk_lv_tv_color = 2131558475;
        public static final int smssdk_transparent = 2131558476;
        public static final int smssdk_white = 2131558477;
    }

    public static final class drawable {
        public static final int cl_divider = 2130837591;
        public static final int clear_search = 2130837592;
        public static final int country_group_scroll_down = 2130837594;
        public static final int country_group_scroll_up = 2130837595;
        public static final int input_bg_focus = 2130837596;
        public static final int input_bg_normal = 2130837597;
        public static final int search_icon = 2130837603;
        public static final int smssdk_dialog_btn_nor = 2130837610;
        public static final int smssdk_dialog_btn_pre = 2130837611;
    }

    public static final class id {
        public static final int clCountry = 2131624118;
        public static final int et_put_identify = 2131624283;
        public static final int iv_clear = 2131624284;
        public static final int llSearch = 2131624282;
    }

    public static final class layout {
        public static final int country_list_page = 2130968623;
        public static final int search_title_layout = 2130968673;
    }

    public static final class raw {
        public static final int smssdk_pydb = 2131099653;
    }

    public static final class string {
        public static final int smssdk_search = 2131165436;
    }

    public static final class style {
        public static final int AppTheme = 2131427468;
    }
}
