package com.daldato.wallpaper;

/**
 * Style IDs do not follow name order; each value must match the compiled resources.
 */
public final class R$style {
    public static final int exchange_dialog_but = 2131296263;
    public static final int exchange_dialog_cancel = 2131296265;
    public static final int exchange_dialog_download = 2131296264;
    public static final int exchange_dialog_download_window = 2131296266;
    public static final int exchange_download_but = 2131296261;
    public static final int exchange_grad_but = 2131296260;
    public static final int exchange_more_but = 2131296262;
}
