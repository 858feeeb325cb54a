package stubs;

import java.io.IOException;

/** The stand-in servers of a test run, started once on 127.0.0.1 and named to the SDKs by their settings. */
public final class TestServers {
    public static final String ACCESS_CODE = "darksaint";
    public static final String APP_KEY = "darksaint-key";

    private static AdStoreServer adStore;
    private static AppDriverServer appDriver;

    private TestServers() { }

    /** The AdStore stand-in, emptied of what earlier tests sent. */
    public static synchronized AdStoreServer adStore() throws IOException {
        if (adStore == null) {
            adStore = new AdStoreServer(0, ACCESS_CODE);
            System.setProperty("adstore.url", adStore.getUrl());
        }
        adStore.received.clear();
        return adStore;
    }

    /** The AppDriver stand-in, emptied of what earlier tests sent and set. */
    public static synchronized AppDriverServer appDriver() throws IOException {
        if (appDriver == null) {
            appDriver = new AppDriverServer(0, APP_KEY);
        }
        System.setProperty("appdriver.url", appDriver.getUrl());
        appDriver.received.clear();
        appDriver.redirects.clear();
        return appDriver;
    }
}
