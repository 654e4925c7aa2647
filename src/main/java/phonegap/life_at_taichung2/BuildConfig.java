package phonegap.life_at_taichung2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
