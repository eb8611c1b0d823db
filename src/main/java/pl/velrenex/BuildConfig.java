package pl.velrenex;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "pl.velrenex.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "0.2.1";

    // The setting velrenex.apiBaseUrl points the app at another server; the address is the fallback.
    public static final String API_BASE_URL = System.getProperty("velrenex.apiBaseUrl", "http://192.168.0.215:8080/");

    public static final String MAP_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty";

    public static final String MAP_TILE_URL = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
}
