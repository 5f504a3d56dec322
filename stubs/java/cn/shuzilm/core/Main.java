// Stand-in for the shuzilm device-ID SDK, used because that SDK is not served by any reachable registry.
// The device id is a random UUID made once and kept in the app's SharedPreferences "shuzilm".
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Main {
    public static void getQueryID(Context context, String channel, String message, int option, final Listener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("shuzilm", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        final String result = id;
        // Answered later on the main thread, like the SDK's own callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.handler(result);
            }
        });
    }
}
