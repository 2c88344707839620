// Stand-in for the OneWay SDK's OnewayAdCloseType enum (mobi.oneway.sdk), for building and running without the real SDK.
package mobi.oneway.sdk;

public enum OnewayAdCloseType {
    COMPLETED
}
