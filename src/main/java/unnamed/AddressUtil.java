/*
 * Turns a batch of "lng,lat" points into addresses with one request to AMap's reverse-geocode web
 * API, then hands the Callback a JSON array text built from the response. HttpUtils does the
 * request. Any failure reaches the callback with a nonzero code and an empty data string: a
 * transport error, a status other than "1", or a malformed element.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reverse geocoding through AMap's web API.
 */
public class AddressUtil {

    private static final String KEY = "amap-web-service-key";

    public abstract static class Callback {
        /** code 0: data is a JSON array of {formatted_address}, one per location in order. */
        public abstract void onResult(int code, String msg, String data);
    }

    /** locations: "lng,lat" texts, looked up in one batch. */
    public static void regeocode(Context context, List<String> locations, final Callback callback) {
        // Locations are joined with "|" as the batch separator. Uri.encode leaves commas as they
        // are, so each pair stays readable: ["116.39,39.90","121.47,31.23"] becomes
        // "116.39,39.90%7C121.47,31.23".
        String url = "https://restapi.amap.com/v3/geocode/regeo?key=" + KEY
                + "&location=" + Uri.encode(TextUtils.join("|", locations), ",") + "&batch=true";
        HttpUtils.getJson(context, url, null, new HttpUtils.JsonCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                // A transport failure keeps HttpUtils' own code and message.
                if (code != 0) {
                    callback.onResult(code, msg, "");
                    return;
                }
                // The API signals success with status "1"; on anything else its info text becomes
                // the message, with code -1.
                if (!"1".equals(data.optString("status"))) {
                    callback.onResult(-1, data.optString("info"), "");
                    return;
                }
                JSONArray regeocodes = data.optJSONArray("regeocodes");
                JSONArray result = new JSONArray();
                try {
                    // If the regeocodes array is missing, the loop runs zero times and the result
                    // is "[]" with code 0.
                    for (int i = 0; regeocodes != null && i < regeocodes.length(); i++) {
                        // AMap gives [] instead of a text where it knows no address
                        Object address = regeocodes.getJSONObject(i).opt("formatted_address");
                        // Non-string values are written as "", so every element holds a string and
                        // the positions still follow the input order.
                        result.put(new JSONObject().put("formatted_address", address instanceof String ? address : ""));
                    }
                } catch (Exception e) {
                    callback.onResult(-1, "" + e.getMessage(), "");
                    return;
                }
                callback.onResult(0, "", result.toString());
            }
        });
    }
}
