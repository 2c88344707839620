// Stand-in for the OneWay SDK's OnewaySdkError enum (mobi.oneway.sdk), for building and running without the real SDK.
package mobi.oneway.sdk;

public enum OnewaySdkError {
    INVALID_PUBLISH_ID
}
