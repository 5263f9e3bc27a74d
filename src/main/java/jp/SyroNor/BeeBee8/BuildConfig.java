package jp.SyroNor.BeeBee8;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
