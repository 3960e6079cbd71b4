/*
 * Serializes a pause time and a resume time into a JSON string, with a third key that is always
 * set to true.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class PauseJsonBuilder {
    public static final String KEY_PAUSE_MILLIS = "pause_current_millins";
    public static final String KEY_RESUME_MILLIS = "resume_current_millins";
    public static final String KEY_TIME = "time";

    public static String toPauseJson(long pauseMillis,long resumeMillis, int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PAUSE_MILLIS, pauseMillis);
            jsonObject.put(KEY_RESUME_MILLIS, resumeMillis);
            jsonObject.put(KEY_TIME, true);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if JSONObject.put throws, so the caller gets an empty string rather than
        // null.
        return "";
    }
}
