package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the user-agent text for the "ua" header.
 */
public class TokenEncoder {

    public static String encode(String text) {
        // URL-safe alphabet with no line breaks, so the value fits on one header line.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
