// Stand-in for ShareSDK's one-key share themes (not served).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
