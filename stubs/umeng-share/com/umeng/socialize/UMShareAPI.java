// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK, which no registry serves.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No share here ever hands off to another app, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
