package com.iflytek.voiceads.sdk_jar;

public final class R {
    public static final class drawable {
        public static final int ifly_ad_jz_bottom_progress = 2131230976;
        public static final int ifly_ad_jz_bottom_seek_progress = 2131230977;
        public static final int ifly_ad_jz_bottom_seek_thumb = 2131230978;
        public static final int ifly_ad_jz_click_pause_selector = 2131230979;
        public static final int ifly_ad_jz_click_play_selector = 2131230980;
        public static final int ifly_ad_jz_close_volume = 2131230981;
        public static final int ifly_ad_jz_enlarge = 2131230982;
        public static final int ifly_ad_jz_loading = 2131230983;
        public static final int ifly_ad_jz_loading_bg = 2131230984;
        public static final int ifly_ad_jz_open_volume = 2131230985;
        public static final int ifly_ad_jz_pause_normal = 2131230986;
        public static final int ifly_ad_jz_pause_pressed = 2131230987;
        public static final int ifly_ad_jz_play_normal = 2131230988;
        public static final int ifly_ad_jz_play_pressed = 2131230989;
        public static final int ifly_ad_jz_restart_normal = 2131230990;
        public static final int ifly_ad_jz_restart_pressed = 2131230991;
        public static final int ifly_ad_jz_seek_thumb_normal = 2131230992;
        public static final int ifly_ad_jz_seek_thumb_pressed = 2131230993;
        public static final int ifly_ad_jz_shrink = 2131230994;
        public static final int ifly_ad_jz_square_bg = 2131230995;
    }

    public static final class id {
        public static final int ifly_ad_bottom_seek_bar = 2131296535;
        public static final int ifly_ad_cur_time = 2131296536;
        public static final int ifly_ad_details = 2131296537;
        public static final int ifly_ad_full_volume_btn = 2131296538;
        public static final int ifly_ad_fullscreen_btn = 2131296539;
        public static final int ifly_ad_layout_bottom = 2131296540;
        public static final int ifly_ad_layout_retry = 2131296541;
        public static final int ifly_ad_layout_start = 2131296542;
        public static final int ifly_ad_layout_top = 2131296543;
        public static final int ifly_ad_loading_progress = 2131296544;
        public static final int ifly_ad_retry_btn = 2131296545;
        public static final int ifly_ad_skip = 2131296546;
        public static final int ifly_ad_start_btn = 2131296547;
        public static final int ifly_ad_surface_container = 2131296548;
        public static final int ifly_ad_thumb = 2131296549;
        public static final int ifly_ad_thumb_web = 2131296550;
        public static final int ifly_ad_total_time = 2131296551;
        public static final int ifly_ad_volume_btn = 2131296552;
        public static final int iflyad_download_cancel = 2131296553;
        public static final int iflyad_download_confirm = 2131296554;
        public static final int iflyad_download_title = 2131296555;
        public static final int iflyad_notify_view_btn = 2131296556;
        public static final int iflyad_notify_view_icon = 2131296557;
        public static final int iflyad_notify_view_process = 2131296558;
        public static final int iflyad_notify_view_status = 2131296559;
    }

    public static final class layout {
        public static final int ifly_ad_download_dialog = 2131427488;
        public static final int ifly_ad_jz_layout_standard = 2131427489;
        public static final int ifly_ad_notify_view = 2131427490;
    }

    public static final class string {
        public static final int app_name = 2131689561;
    }
}
