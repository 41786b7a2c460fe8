package com.alvefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
