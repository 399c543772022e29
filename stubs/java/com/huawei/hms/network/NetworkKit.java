// Stand-in for the HMS Network Kit SDK (com.huawei.hms.network.NetworkKit): only the init call
// that the speed-test library makes. The library moves its bytes itself over HttpURLConnection,
// so there is nothing to set up; init reports success to its callback.
package com.huawei.hms.network;

import android.content.Context;

public abstract class NetworkKit {
    public interface Callback {
        void onResult(boolean success);
    }

    public static void init(Context context, Callback callback) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
