package ir.melvono.baham;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ir.melvono.baham2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Bazaar";
    public static final int VERSION_CODE = 153;
    public static final String VERSION_NAME = "9.5.4";
        public static final String MARKET_APPLICATION_ID = "ir.cafebazaar.pardakht";
        public static final String MARKET_APPLICATION_ID_pay = "com.farsitel.bazaar";
        public static final String MARKET_APPLICATION_Key = "YOUR_MARKET_RSA_PUBLIC_KEY";
}
