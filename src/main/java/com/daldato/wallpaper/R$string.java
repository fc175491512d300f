package com.daldato.wallpaper;

/**
 * String IDs do not follow name order; each value must match the compiled resource table.
 */
public final class R$string {
    public static final int exchange_action_browse = 2131230810;
    public static final int exchange_action_download = 2131230811;
    public static final int exchange_action_open = 2131230809;
    public static final int exchange_back_to_top = 2131230814;
    public static final int exchange_best_music = 2131230819;
    public static final int exchange_best_music_banner = 2131230820;
    public static final int exchange_close = 2131230816;
    public static final int exchange_dowloadOrNot = 2131230815;
    public static final int exchange_kaixin_newyear = 2131230817;
    public static final int exchange_kaixin_size = 2131230821;
    public static final int exchange_kaixin_title = 2131230818;
    public static final int exchange_more = 2131230813;
    public static final int exchange_network_break_alert = 2131230812;
    public static final int exchange_size = 2131230808;
}
