/*
 * Fetches a URL with a plain GET and returns the body as one string, or null when any step fails.
 */
package app.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    public static String fetch(String strUrl) {
        String content = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line endings, so a multi-line body comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            content = response.toString();
        } catch (Exception e) {
            Log.e(UpdateConstants.LOG_TAG, "http  error");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }
}
