package mt.catsmoney1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
