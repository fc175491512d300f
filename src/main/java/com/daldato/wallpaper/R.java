package com.daldato.wallpaper;

public final class R {
}
