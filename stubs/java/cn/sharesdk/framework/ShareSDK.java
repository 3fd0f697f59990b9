// Stand-in for ShareSDK (a share service, not served): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    public static void initSDK(Context context) {
    }
}
