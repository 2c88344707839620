// Stand-in for the maio SDK's FailNotificationReason enum (jp.maio.sdk.android), for building and running without the real SDK.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    INVALID_MEDIA_ID
}
