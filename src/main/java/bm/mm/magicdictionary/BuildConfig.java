package bm.mm.magicdictionary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
