package cn.zalretro.adsuyi.adapter.mintegral;

public final class R {
    private R() {
    }

    public static final class xml {

        private xml() {
        }

        public static final int adsuyi_mtg_provider_paths = 2131886084;
    }

    public static final class style {
        private style() {
        }
        public static final int mintegral_reward_theme = 2131755529;
        public static final int mintegral_transparent_theme = 2131755530;
    }
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689511;

        public static final int mintegral_download_notify_cancel = 2131689568;

        public static final int mintegral_download_notify_continue = 2131689569;

        public static final int mintegral_download_notify_download_failed = 2131689570;

        public static final int mintegral_download_notify_download_finish_to_install = 2131689571;

        public static final int mintegral_download_notify_download_interrupt = 2131689572;

        public static final int mintegral_download_notify_downloading = 2131689573;

        public static final int mintegral_download_notify_network_error = 2131689574;

        public static final int mintegral_download_notify_pause = 2131689575;

        public static final int mintegral_download_notify_prefix_download = 2131689576;

        public static final int mintegral_download_notify_prefix_pause = 2131689577;

        public static final int mintegral_download_notify_start_download = 2131689578;

        public static final int mintegral_download_notify_update_finish_to_install = 2131689579;

        public static final int mintegral_download_notify_update_package = 2131689580;

        public static final int mintegral_reward_appdesc = 2131689581;

        public static final int mintegral_reward_apptitle = 2131689582;

        public static final int mintegral_reward_clickable_cta_btntext = 2131689583;

        public static final int mintegral_reward_endcard_ad = 2131689584;

        public static final int mintegral_reward_endcard_vast_notice = 2131689585;

        public static final int mintegral_reward_install = 2131689586;

        public static final int mintegral_splash_count_time_can_skip = 2131689587;

        public static final int mintegral_splash_count_time_can_skip_not = 2131689588;

        public static final int mintegral_splash_count_time_can_skip_s = 2131689589;
    }

    public static final class raw {
        private raw() {
        }

        public static final int keep = 2131623936;
    }

    public static final class layout {
        private layout() {
        }

        public static final int loading_alert = 2131427422;

        public static final int mintegral_bt_container = 2131427424;

        public static final int mintegral_interstitial_activity = 2131427425;

        public static final int mintegral_jscommon_authoritylayout = 2131427426;

        public static final int mintegral_more_offer_activity = 2131427427;

        public static final int mintegral_nativex_fullbasescreen = 2131427428;

        public static final int mintegral_nativex_fullscreen_top = 2131427429;

        public static final int mintegral_nativex_mtgmediaview = 2131427430;

        public static final int mintegral_nativex_playerview = 2131427431;

        public static final int mintegral_playercommon_player_view = 2131427432;

        public static final int mintegral_reward_activity_video_templete = 2131427433;

        public static final int mintegral_reward_activity_video_templete_transparent = 2131427434;

        public static final int mintegral_reward_clickable_cta = 2131427435;

        public static final int mintegral_reward_endcard_h5 = 2131427436;

        public static final int mintegral_reward_endcard_native_hor = 2131427437;

        public static final int mintegral_reward_endcard_native_land = 2131427438;

        public static final int mintegral_reward_endcard_vast = 2131427439;

        public static final int mintegral_reward_videoview_item = 2131427440;

        public static final int mintegral_video_common_alertview = 2131427441;
    }

    public static final class id {
        private id() {
        }

        public static final int linescroll = 2131231020;

        public static final int mintegral_bt_container = 2131231036;

        public static final int mintegral_bt_container_root = 2131231037;

        public static final int mintegral_fb_mediaview_layout = 2131231038;

        public static final int mintegral_full_animation_content = 2131231039;

        public static final int mintegral_full_animation_player = 2131231040;

        public static final int mintegral_full_iv_close = 2131231041;

        public static final int mintegral_full_pb_loading = 2131231042;

        public static final int mintegral_full_player_parent = 2131231043;

        public static final int mintegral_full_rl_close = 2131231044;

        public static final int mintegral_full_rl_playcontainer = 2131231045;

        public static final int mintegral_full_tv_display_content = 2131231046;

        public static final int mintegral_full_tv_display_description = 2131231047;

        public static final int mintegral_full_tv_display_icon = 2131231048;

        public static final int mintegral_full_tv_display_title = 2131231049;

        public static final int mintegral_full_tv_feeds_star = 2131231050;

        public static final int mintegral_full_tv_install = 2131231051;

        public static final int mintegral_interstitial_iv_close = 2131231052;

        public static final int mintegral_interstitial_pb = 2131231053;

        public static final int mintegral_interstitial_wv = 2131231054;

        public static final int mintegral_iv_adbanner = 2131231055;

        public static final int mintegral_iv_appicon = 2131231056;

        public static final int mintegral_iv_close = 2131231057;

        public static final int mintegral_iv_hottag = 2131231058;

        public static final int mintegral_iv_icon = 2131231059;

        public static final int mintegral_iv_iconbg = 2131231060;

        public static final int mintegral_iv_pause = 2131231061;

        public static final int mintegral_iv_play = 2131231062;

        public static final int mintegral_iv_playend_pic = 2131231063;

        public static final int mintegral_iv_sound = 2131231064;

        public static final int mintegral_iv_sound_animation = 2131231065;

        public static final int mintegral_iv_vastclose = 2131231066;

        public static final int mintegral_iv_vastok = 2131231067;

        public static final int mintegral_jscommon_checkBox = 2131231068;

        public static final int mintegral_jscommon_okbutton = 2131231069;

        public static final int mintegral_jscommon_webcontent = 2131231070;

        public static final int mintegral_ll_bottomlayout = 2131231071;

        public static final int mintegral_ll_loading = 2131231072;

        public static final int mintegral_ll_playerview_container = 2131231073;

        public static final int mintegral_my_big_img = 2131231074;

        public static final int mintegral_native_pb = 2131231075;

        public static final int mintegral_native_rl_root = 2131231076;

        public static final int mintegral_nativex_webview_layout = 2131231077;

        public static final int mintegral_nativex_webview_layout_webview = 2131231078;

        public static final int mintegral_playercommon_ll_loading = 2131231079;

        public static final int mintegral_playercommon_ll_sur_container = 2131231080;

        public static final int mintegral_playercommon_rl_root = 2131231081;

        public static final int mintegral_progress = 2131231082;

        public static final int mintegral_rl_bodycontainer = 2131231083;

        public static final int mintegral_rl_bottomcontainer = 2131231084;

        public static final int mintegral_rl_content = 2131231085;

        public static final int mintegral_rl_mediaview_root = 2131231086;

        public static final int mintegral_rl_playing_close = 2131231087;

        public static final int mintegral_rl_topcontainer = 2131231088;

        public static final int mintegral_sound_switch = 2131231089;

        public static final int mintegral_sv_starlevel = 2131231090;

        public static final int mintegral_temp_container = 2131231091;

        public static final int mintegral_textureview = 2131231092;

        public static final int mintegral_tv_adtag = 2131231093;

        public static final int mintegral_tv_appdesc = 2131231094;

        public static final int mintegral_tv_apptitle = 2131231095;

        public static final int mintegral_tv_cta = 2131231096;

        public static final int mintegral_tv_desc = 2131231097;

        public static final int mintegral_tv_install = 2131231098;

        public static final int mintegral_tv_sound = 2131231099;

        public static final int mintegral_tv_vasttag = 2131231100;

        public static final int mintegral_tv_vasttitle = 2131231101;

        public static final int mintegral_vfpv = 2131231102;

        public static final int mintegral_video_common_alertview_cancel_button = 2131231103;

        public static final int mintegral_video_common_alertview_confirm_button = 2131231104;

        public static final int mintegral_video_common_alertview_contentview = 2131231105;

        public static final int mintegral_video_common_alertview_titleview = 2131231106;

        public static final int mintegral_video_templete_container = 2131231107;

        public static final int mintegral_video_templete_progressbar = 2131231108;

        public static final int mintegral_video_templete_videoview = 2131231109;

        public static final int mintegral_video_templete_webview_parent = 2131231110;

        public static final int mintegral_view_bottomline = 2131231111;

        public static final int mintegral_view_cover = 2131231112;

        public static final int mintegral_view_shadow = 2131231113;

        public static final int mintegral_viewgroup_ctaroot = 2131231114;

        public static final int mintegral_windwv_close = 2131231115;

        public static final int mintegral_windwv_content_rl = 2131231116;

        public static final int progressBar = 2131231171;

        public static final int progressBar1 = 2131231172;

        public static final int textView = 2131231259;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int adsuyi_mintegral_platform_icon;

        public static final int mintegral_banner_close = 2131165381;

        public static final int mintegral_cm_backward = 2131165382;

        public static final int mintegral_cm_backward_disabled = 2131165383;

        public static final int mintegral_cm_backward_nor = 2131165384;

        public static final int mintegral_cm_backward_selected = 2131165385;

        public static final int mintegral_cm_end_animation = 2131165386;

        public static final int mintegral_cm_exits = 2131165387;

        public static final int mintegral_cm_exits_nor = 2131165388;

        public static final int mintegral_cm_exits_selected = 2131165389;

        public static final int mintegral_cm_forward = 2131165390;

        public static final int mintegral_cm_forward_disabled = 2131165391;

        public static final int mintegral_cm_forward_nor = 2131165392;

        public static final int mintegral_cm_forward_selected = 2131165393;

        public static final int mintegral_cm_head = 2131165394;

        public static final int mintegral_cm_highlight = 2131165395;

        public static final int mintegral_cm_progress = 2131165396;

        public static final int mintegral_cm_refresh = 2131165397;

        public static final int mintegral_cm_refresh_nor = 2131165398;

        public static final int mintegral_cm_refresh_selected = 2131165399;

        public static final int mintegral_cm_tail = 2131165400;

        public static final int mintegral_demo_star_nor = 2131165401;

        public static final int mintegral_demo_star_sel = 2131165402;

        public static final int mintegral_interstitial_close = 2131165403;

        public static final int mintegral_interstitial_over = 2131165404;

        public static final int mintegral_native_bg_loading_camera = 2131165405;

        public static final int mintegral_nativex_close = 2131165406;

        public static final int mintegral_nativex_cta_land_nor = 2131165407;

        public static final int mintegral_nativex_cta_land_pre = 2131165408;

        public static final int mintegral_nativex_cta_por_nor = 2131165409;

        public static final int mintegral_nativex_cta_por_pre = 2131165410;

        public static final int mintegral_nativex_full_land_close = 2131165411;

        public static final int mintegral_nativex_full_protial_close = 2131165412;

        public static final int mintegral_nativex_fullview_background = 2131165413;

        public static final int mintegral_nativex_pause = 2131165414;

        public static final int mintegral_nativex_play = 2131165415;

        public static final int mintegral_nativex_play_bg = 2131165416;

        public static final int mintegral_nativex_play_progress = 2131165417;

        public static final int mintegral_nativex_sound1 = 2131165418;

        public static final int mintegral_nativex_sound2 = 2131165419;

        public static final int mintegral_nativex_sound3 = 2131165420;

        public static final int mintegral_nativex_sound4 = 2131165421;

        public static final int mintegral_nativex_sound5 = 2131165422;

        public static final int mintegral_nativex_sound6 = 2131165423;

        public static final int mintegral_nativex_sound7 = 2131165424;

        public static final int mintegral_nativex_sound8 = 2131165425;

        public static final int mintegral_nativex_sound_animation = 2131165426;

        public static final int mintegral_nativex_sound_bg = 2131165427;

        public static final int mintegral_nativex_sound_close = 2131165428;

        public static final int mintegral_nativex_sound_open = 2131165429;

        public static final int mintegral_reward_activity_ad_end_land_des_rl_hot = 2131165430;

        public static final int mintegral_reward_close = 2131165431;

        public static final int mintegral_reward_end_close_shape_oval = 2131165432;

        public static final int mintegral_reward_end_land_shape = 2131165433;

        public static final int mintegral_reward_end_pager_logo = 2131165434;

        public static final int mintegral_reward_end_shape_oval = 2131165435;

        public static final int mintegral_reward_shape_end_pager = 2131165436;

        public static final int mintegral_reward_shape_progress = 2131165437;

        public static final int mintegral_reward_sound_close = 2131165438;

        public static final int mintegral_reward_sound_open = 2131165439;

        public static final int mintegral_reward_vast_end_close = 2131165440;

        public static final int mintegral_reward_vast_end_ok = 2131165441;

        public static final int mintegral_splash_close_bg = 2131165442;

        public static final int mintegral_video_common_alertview_bg = 2131165443;

        public static final int mintegral_video_common_alertview_cancel_bg = 2131165444;

        public static final int mintegral_video_common_alertview_cancel_bg_nor = 2131165445;

        public static final int mintegral_video_common_alertview_cancel_bg_pressed = 2131165446;

        public static final int mintegral_video_common_alertview_confirm_bg = 2131165447;

        public static final int mintegral_video_common_alertview_confirm_bg_nor = 2131165448;

        public static final int mintegral_video_common_alertview_confirm_bg_pressed = 2131165449;

        public static final int mintegral_video_common_full_star = 2131165450;

        public static final int mintegral_video_common_full_while_star = 2131165451;

        public static final int mintegral_video_common_half_star = 2131165452;

        static {
            adsuyi_mintegral_platform_icon = 2131165290;
        }
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int mintegral_video_common_alertview_bg_padding = 2131099793;

        public static final int mintegral_video_common_alertview_button_height = 2131099794;

        public static final int mintegral_video_common_alertview_button_margintop = 2131099795;

        public static final int mintegral_video_common_alertview_button_radius = 2131099796;

        public static final int mintegral_video_common_alertview_button_textsize = 2131099797;

        public static final int mintegral_video_common_alertview_button_width = 2131099798;

        public static final int mintegral_video_common_alertview_content_margintop = 2131099799;

        public static final int mintegral_video_common_alertview_content_size = 2131099800;

        public static final int mintegral_video_common_alertview_contentview_maxwidth = 2131099801;

        public static final int mintegral_video_common_alertview_contentview_minwidth = 2131099802;

        public static final int mintegral_video_common_alertview_title_size = 2131099803;
    }

    public static final class color {
        private color() {
        }

        public static final int mintegral_interstitial_black = 2131034220;

        public static final int mintegral_interstitial_white = 2131034221;

        public static final int mintegral_nativex_cta_txt_nor = 2131034222;

        public static final int mintegral_nativex_cta_txt_pre = 2131034223;

        public static final int mintegral_nativex_land_cta_bg_nor = 2131034224;

        public static final int mintegral_nativex_por_cta_bg_nor = 2131034225;

        public static final int mintegral_nativex_por_cta_bg_pre = 2131034226;

        public static final int mintegral_nativex_sound_bg = 2131034227;

        public static final int mintegral_reward_black = 2131034228;

        public static final int mintegral_reward_cta_bg = 2131034229;

        public static final int mintegral_reward_desc_textcolor = 2131034230;

        public static final int mintegral_reward_endcard_hor_bg = 2131034231;

        public static final int mintegral_reward_endcard_land_bg = 2131034232;

        public static final int mintegral_reward_endcard_line_bg = 2131034233;

        public static final int mintegral_reward_endcard_vast_bg = 2131034234;

        public static final int mintegral_reward_kiloo_background = 2131034235;

        public static final int mintegral_reward_minicard_bg = 2131034236;

        public static final int mintegral_reward_six_black_transparent = 2131034237;

        public static final int mintegral_reward_title_textcolor = 2131034238;

        public static final int mintegral_reward_white = 2131034239;

        public static final int mintegral_splash_count_time_skip_text_color = 2131034240;

        public static final int mintegral_video_common_alertview_bg = 2131034241;

        public static final int mintegral_video_common_alertview_cancel_button_bg_default = 2131034242;

        public static final int mintegral_video_common_alertview_cancel_button_bg_pressed = 2131034243;

        public static final int mintegral_video_common_alertview_cancel_button_textcolor = 2131034244;

        public static final int mintegral_video_common_alertview_confirm_button_bg_default = 2131034245;

        public static final int mintegral_video_common_alertview_confirm_button_bg_pressed = 2131034246;

        public static final int mintegral_video_common_alertview_confirm_button_textcolor = 2131034247;

        public static final int mintegral_video_common_alertview_content_textcolor = 2131034248;

        public static final int mintegral_video_common_alertview_title_textcolor = 2131034249;
    }

    public static final class anim {
        private anim() {
        }

        public static final int mintegral_reward_activity_open = 2130771987;

        public static final int mintegral_reward_activity_stay = 2130771988;
    }
}
