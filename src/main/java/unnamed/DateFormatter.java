package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small formatting and system helpers. */
public class DateFormatter {
    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe; default
        // locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Millis of the text in the pattern, 0 if it does not parse. */
    public static long parseDate(String text, String pattern) {
        try {
            // A result of 0 cannot be told apart from a text that parses to the epoch itself.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getResString(Context context, int resId) {
        return context.getString(resId);
    }

    /** The nickname, or the phone when there is none. */
    public static String formatNickname(String nickname, String phone) {
        return TextUtils.isEmpty(nickname) ? (phone == null ? "" : phone) : nickname;
    }

    /** Text for an avatar without a picture: the nickname's first character, else the phone's last two digits. */
    public static String avatarText(String nickname, String phone) {
        if (!TextUtils.isEmpty(nickname)) {
            // offsetByCodePoints keeps a surrogate pair, such as an emoji, whole instead of
            // cutting it in half.
            return nickname.substring(0, nickname.offsetByCodePoints(0, 1));
        }
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // "13812345678" gives "78"; a one-digit phone is returned whole.
        return phone.substring(Math.max(0, phone.length() - 2));
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-Activity context start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static double round(double value, int scale) {
        // valueOf uses the double's shortest text, so 2.675 at scale 2 gives 2.68 rather than
        // 2.67.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Whether the app is a debuggable build (false before the Application has started). */
    public static boolean isDebug() {
        Context context = PrefsHelper.appContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
