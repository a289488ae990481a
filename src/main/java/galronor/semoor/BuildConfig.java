package galronor.semoor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
