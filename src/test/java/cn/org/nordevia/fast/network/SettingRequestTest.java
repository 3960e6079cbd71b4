/*
 * Checks the app settings answer and the version check, both before and after the server is given
 * a newer version, then the JSON that the self-update reads. The APK URL from the version answer
 * must be served with the package-archive content type. It must also equal the download URL in the
 * self-update JSON, so both paths point at one file.
 */
package cn.org.nordevia.fast.network;

import app.update.HttpFetcher;
import app.update.UpdateConstants;

import cn.org.nordevia.fast.model.AppDownLoadInfoModel;
import cn.org.nordevia.fast.model.AppSettingModel;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/** App settings, the version answer with its APK, and the old self-update's JSON. */
public class SettingRequestTest extends RequestApiTestBase {

    @Test
    public void settingAndVersionAnswers() throws Exception {
        AppSettingModel setting = data(cb -> RequestAPI.getAppSetting(context, cb));
        assertEquals(1000, (int) Integer.valueOf(setting.getExchangeRate()));
        assertEquals(3, new JSONObject(setting.getAdrPermission()).getJSONObject("brand").getInt("huawei"));

        AppDownLoadInfoModel info = data(cb -> RequestAPI.getAppDownLoadInfo(context, "1.0.2", "official", cb));
        assertEquals(0, info.getIsNeedToDownload());
        // Raising the server's latest version above 1.0.2 turns the same check's isNeedToDownload
        // from 0 to 2.
        server.setLatestVersion("1.1.0", 2, "1.0.5");
        info = data(cb -> RequestAPI.getAppDownLoadInfo(context, "1.0.2", "official", cb));
        assertEquals(2, info.getIsNeedToDownload());
        HttpURLConnection apk = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
        assertEquals(200, apk.getResponseCode());
        assertEquals("application/vnd.android.package-archive", apk.getContentType());

        // The self-update URL comes from the system property fast.update.url, and the JSON there
        // must give version code 2.
        JSONObject update = new JSONObject(HttpFetcher.fetch(System.getProperty("fast.update.url")));
        assertEquals(2, update.getInt(UpdateConstants.KEY_VERSION_CODE));
        assertEquals(info.getDownloadUrl(), update.getString(UpdateConstants.KEY_DOWNLOAD_URL));
    }
}
