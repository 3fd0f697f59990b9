package com.lanlaren.gxmz.network;

import com.lanlaren.gxmz.data.DynamicData;

public class NetworkResultUtils {

    /** The API marks an accepted result with status 1. */
    public static boolean successed(DynamicData result) {
        // Any other status counts as refused; result must not be null.
        return result.getStatus() == 1;
    }
}
