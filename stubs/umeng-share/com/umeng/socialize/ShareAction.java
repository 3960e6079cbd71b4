// Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK, which no registry serves.
// No WeChat or Weibo app is here, so a share to a chosen platform reports that its app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<UMImage> media = new ArrayList<>();
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media.add(image);
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the share board: a list of the display platforms; picking one shares to it. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(displayList[which]);
                    }
                })
                .show();
    }

    /** Reports onStart, then onError: the platform has no keys, or its app is not installed. */
    private void shareTo(SHARE_MEDIA platform) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (!PlatformConfig.isConfigured(platform)) {
            listener.onError(platform, new Throwable(platform + " is not configured (PlatformConfig)"));
        } else {
            listener.onError(platform, new Throwable(platform.getShowWord() + " app is not installed"));
        }
    }
}
