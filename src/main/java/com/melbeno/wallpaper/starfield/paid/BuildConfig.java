package com.melbeno.wallpaper.starfield.paid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
