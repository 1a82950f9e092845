package taltenor.online.tala.phom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
