package com.vellalor.balance;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
