package com.bratavo.needymedsalert;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
