package com.google.android.gms.ads;

public final class R
{

    public static final class styleable
    {

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] AdsAttrs = {2130771999, 2130772000, 2130772001};
        public static final int[] LoadingImageView = {2130772045, 2130772046, 2130772047};
        public static final int[] MapAttrs = {2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053,
                2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061,
                2130772062, 2130772063, 2130772064};

        public styleable()
        {
        }
    }

    public static final class style
    {

        public static final int Theme_IAPTheme = 2131558635;

        public style()
        {
        }
    }

    public static final class string
    {

        public static final int accept = 2131492881;
        public static final int auth_google_play_services_client_facebook_display_name = 2131492884;
        public static final int auth_google_play_services_client_google_display_name = 2131492885;
        public static final int common_android_wear_notification_needs_update_text = 2131492902;
        public static final int common_android_wear_update_text = 2131492903;
        public static final int common_android_wear_update_title = 2131492904;
        public static final int common_google_play_services_api_unavailable_text = 2131492905;
        public static final int common_google_play_services_enable_button = 2131492906;
        public static final int common_google_play_services_enable_text = 2131492907;
        public static final int common_google_play_services_enable_title = 2131492908;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131492909;
        public static final int common_google_play_services_install_button = 2131492910;
        public static final int common_google_play_services_install_text_phone = 2131492911;
        public static final int common_google_play_services_install_text_tablet = 2131492912;
        public static final int common_google_play_services_install_title = 2131492913;
        public static final int common_google_play_services_invalid_account_text = 2131492914;
        public static final int common_google_play_services_invalid_account_title = 2131492915;
        public static final int common_google_play_services_needs_enabling_title = 2131492916;
        public static final int common_google_play_services_network_error_text = 2131492917;
        public static final int common_google_play_services_network_error_title = 2131492918;
        public static final int common_google_play_services_notification_needs_update_title = 2131492919;
        public static final int common_google_play_services_notification_ticker = 2131492920;
        public static final int common_google_play_services_sign_in_failed_text = 2131492921;
        public static final int common_google_play_services_sign_in_failed_title = 2131492922;
        public static final int common_google_play_services_unknown_issue = 2131492923;
        public static final int common_google_play_services_unsupported_text = 2131492924;
        public static final int common_google_play_services_unsupported_title = 2131492925;
        public static final int common_google_play_services_update_button = 2131492926;
        public static final int common_google_play_services_update_text = 2131492927;
        public static final int common_google_play_services_update_title = 2131492928;
        public static final int common_google_play_services_updating_text = 2131492929;
        public static final int common_google_play_services_updating_title = 2131492930;
        public static final int common_open_on_phone = 2131492931;
        public static final int common_signin_button_text = 2131492932;
        public static final int common_signin_button_text_long = 2131492933;
        public static final int create_calendar_message = 2131492934;
        public static final int create_calendar_title = 2131492935;
        public static final int decline = 2131492936;
        public static final int store_picture_message = 2131492975;
        public static final int store_picture_title = 2131492976;

        public string()
        {
        }
    }

    public static final class raw
    {

        public static final int gtm_analytics = 2131099648;

        public raw()
        {
        }
    }

    public static final class integer
    {

        public static final int google_play_services_version = 2131427332;

        public integer()
        {
        }
    }

    public static final class id
    {

        public static final int adjust_height = 2131361836;
        public static final int adjust_width = 2131361837;
        public static final int hybrid = 2131361838;
        public static final int none = 2131361808;
        public static final int normal = 2131361804;
        public static final int satellite = 2131361839;
        public static final int terrain = 2131361840;
        public static final int wrap_content = 2131361850;

        public id()
        {
        }
    }

    public static final class drawable
    {

        public static final int common_full_open_on_phone = 2130837591;
        public static final int common_ic_googleplayservices = 2130837592;
        public static final int common_signin_btn_icon_dark = 2130837593;
        public static final int common_signin_btn_icon_disabled_dark = 2130837594;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837595;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837596;
        public static final int common_signin_btn_icon_disabled_light = 2130837597;
        public static final int common_signin_btn_icon_focus_dark = 2130837598;
        public static final int common_signin_btn_icon_focus_light = 2130837599;
        public static final int common_signin_btn_icon_light = 2130837600;
        public static final int common_signin_btn_icon_normal_dark = 2130837601;
        public static final int common_signin_btn_icon_normal_light = 2130837602;
        public static final int common_signin_btn_icon_pressed_dark = 2130837603;
        public static final int common_signin_btn_icon_pressed_light = 2130837604;
        public static final int common_signin_btn_text_dark = 2130837605;
        public static final int common_signin_btn_text_disabled_dark = 2130837606;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837607;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837608;
        public static final int common_signin_btn_text_disabled_light = 2130837609;
        public static final int common_signin_btn_text_focus_dark = 2130837610;
        public static final int common_signin_btn_text_focus_light = 2130837611;
        public static final int common_signin_btn_text_light = 2130837612;
        public static final int common_signin_btn_text_normal_dark = 2130837613;
        public static final int common_signin_btn_text_normal_light = 2130837614;
        public static final int common_signin_btn_text_pressed_dark = 2130837615;
        public static final int common_signin_btn_text_pressed_light = 2130837616;
        public static final int powered_by_google_dark = 2130837697;
        public static final int powered_by_google_light = 2130837698;

        public drawable()
        {
        }
    }

    public static final class color
    {

        public static final int common_action_bar_splitter = 2131230757;
        public static final int common_signin_btn_dark_text_default = 2131230758;
        public static final int common_signin_btn_dark_text_disabled = 2131230759;
        public static final int common_signin_btn_dark_text_focused = 2131230760;
        public static final int common_signin_btn_dark_text_pressed = 2131230761;
        public static final int common_signin_btn_default_background = 2131230762;
        public static final int common_signin_btn_light_text_default = 2131230763;
        public static final int common_signin_btn_light_text_disabled = 2131230764;
        public static final int common_signin_btn_light_text_focused = 2131230765;
        public static final int common_signin_btn_light_text_pressed = 2131230766;
        public static final int common_signin_btn_text_dark = 2131230832;
        public static final int common_signin_btn_text_light = 2131230833;

        public color()
        {
        }
    }

    public static final class attr
    {

        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int ambientEnabled = 2130772064;
        public static final int cameraBearing = 2130772049;
        public static final int cameraTargetLat = 2130772050;
        public static final int cameraTargetLng = 2130772051;
        public static final int cameraTilt = 2130772052;
        public static final int cameraZoom = 2130772053;
        public static final int circleCrop = 2130772047;
        public static final int imageAspectRatio = 2130772046;
        public static final int imageAspectRatioAdjust = 2130772045;
        public static final int liteMode = 2130772054;
        public static final int mapType = 2130772048;
        public static final int uiCompass = 2130772055;
        public static final int uiMapToolbar = 2130772063;
        public static final int uiRotateGestures = 2130772056;
        public static final int uiScrollGestures = 2130772057;
        public static final int uiTiltGestures = 2130772058;
        public static final int uiZoomControls = 2130772059;
        public static final int uiZoomGestures = 2130772060;
        public static final int useViewLifecycle = 2130772061;
        public static final int zOrderOnTop = 2130772062;

        public attr()
        {
        }
    }

}
