package com.daldato.wallpaper;

/**
 * View IDs do not follow name order and have gaps between them. Do not sort or renumber them,
 * because each value must match the ID used in the compiled layouts.
 */
public final class R$id {
    public static final int exchange_ScrollView = 2131361840;
    public static final int exchange_actionBar = 2131361818;
    public static final int exchange_ad_action_btn = 2131361847;
    public static final int exchange_app = 2131361857;
    public static final int exchange_appIcon = 2131361858;
    public static final int exchange_appIcon0 = 2131361814;
    public static final int exchange_appname = 2131361838;
    public static final int exchange_back = 2131361828;
    public static final int exchange_banner = 2131361835;
    public static final int exchange_banner_bg = 2131361812;
    public static final int exchange_banner_more_txt = 2131361849;
    public static final int exchange_bottom = 2131361827;
    public static final int exchange_cancel = 2131361822;
    public static final int exchange_content = 2131361848;
    public static final int exchange_content0 = 2131361834;
    public static final int exchange_des = 2131361846;
    public static final int exchange_des0 = 2131361841;
    public static final int exchange_description = 2131361862;
    public static final int exchange_detail0 = 2131361836;
    public static final int exchange_dev = 2131361839;
    public static final int exchange_display_first = 2131361811;
    public static final int exchange_display_second = 2131361816;
    public static final int exchange_display_switch = 2131361810;
    public static final int exchange_dlCon = 2131361852;
    public static final int exchange_download = 2131361837;
    public static final int exchange_download_popup_title = 2131361856;
    public static final int exchange_flipper = 2131361815;
    public static final int exchange_footer = 2131361866;
    public static final int exchange_icon = 2131361844;
    public static final int exchange_list = 2131361865;
    public static final int exchange_loading = 2131361825;
    public static final int exchange_loading_progress = 2131361826;
    public static final int exchange_loading_view = 2131361824;
    public static final int exchange_message = 2131361851;
    public static final int exchange_more = 2131361829;
    public static final int exchange_name = 2131361845;
    public static final int exchange_name0 = 2131361832;
    public static final int exchange_next = 2131361820;
    public static final int exchange_notification = 2131361860;
    public static final int exchange_ok = 2131361855;
    public static final int exchange_open_type = 2131361867;
    public static final int exchange_panelHeight = 2131361850;
    public static final int exchange_pb = 2131361843;
    public static final int exchange_photo = 2131361853;
    public static final int exchange_pre = 2131361819;
    public static final int exchange_progress_bar = 2131361863;
    public static final int exchange_progress_text = 2131361859;
    public static final int exchange_recom = 2131361869;
    public static final int exchange_reflesh = 2131361821;
    public static final int exchange_rootId = 2131361864;
    public static final int exchange_scroll_view_item_id = 2131361868;
    public static final int exchange_size = 2131361854;
    public static final int exchange_size0 = 2131361833;
    public static final int exchange_title = 2131361861;
    public static final int exchange_titleContainer = 2131361831;
    public static final int exchange_web_main = 2131361817;
    public static final int exchange_webview = 2131361872;
}
