package ee.velvonor.sm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
