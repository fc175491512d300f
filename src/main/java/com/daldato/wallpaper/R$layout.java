package com.daldato.wallpaper;

/**
 * Layout IDs from 2130903043 to 2130903064, 22 entries, consecutive in name order. Each value must
 * match the compiled resource table.
 */
public final class R$layout {
    public static final int exchange_banner = 2130903043;
    public static final int exchange_clould_dialog = 2130903044;
    public static final int exchange_component_back_bottom = 2130903045;
    public static final int exchange_component_back_top = 2130903046;
    public static final int exchange_component_flipper_content = 2130903047;
    public static final int exchange_component_focus_banner = 2130903048;
    public static final int exchange_component_foucused_app = 2130903049;
    public static final int exchange_container_banner = 2130903050;
    public static final int exchange_container_banner_more = 2130903051;
    public static final int exchange_download_dialog = 2130903052;
    public static final int exchange_download_dialog_landscape = 2130903053;
    public static final int exchange_download_notification = 2130903054;
    public static final int exchange_full_screen_focus = 2130903055;
    public static final int exchange_full_screen_list = 2130903056;
    public static final int exchange_highlight_banner = 2130903057;
    public static final int exchange_highlight_banner_more = 2130903058;
    public static final int exchange_normal_banner = 2130903059;
    public static final int exchange_partners_banner = 2130903060;
    public static final int exchange_partners_banner_grid_item = 2130903061;
    public static final int exchange_recom_header = 2130903062;
    public static final int exchange_scroll_view_list = 2130903063;
    public static final int exchange_webview_landing_page = 2130903064;
}
