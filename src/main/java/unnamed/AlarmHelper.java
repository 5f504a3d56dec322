/*
 * Blinks the camera torch from the main thread. startAlarm picks the first camera that reports a
 * flash, then posts a Runnable that flips torchOn and reposts itself. cancelAlarm removes that
 * Runnable and can switch the torch off. Every field is static, so start and cancel on any
 * instance act on the same Handler, Runnable and camera.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Flashes the camera torch. The state is static (there is one torch), so any instance stops it.
 */
public class AlarmHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable blink;
    private static CameraManager cameraManager;
    private static String cameraId;
    private static boolean torchOn;

    /** Toggles the torch mode times a second until stopped. */
    public void startAlarm(Context context, int mode) {
        // Clears any earlier blink first, so two Runnables never toggle the torch at the same
        // time.
        cancelAlarm(true);
        // setTorchMode exists only from API 23, so older devices get no alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        cameraId = null;
        try {
            cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraId == null) {
            return;
        }
        // Integer division: mode 4 gives 250 ms per toggle, two full on-off blinks a second. Mode
        // 0 or below counts as 1, giving 1000 ms.
        final long interval = 1000 / Math.max(1, mode);
        blink = new Runnable() {
            @Override
            public void run() {
                setTorch(!torchOn);
                // The Runnable reposts itself, so it keeps running until cancelAlarm removes it.
                handler.postDelayed(this, interval);
            }
        };
        handler.post(blink);
    }

    public void stopAlarm() {
        cancelAlarm(true);
    }

    /** Stops the flashing; turnOff also switches the torch off. */
    public void cancelAlarm(boolean turnOff) {
        if (blink != null) {
            handler.removeCallbacks(blink);
            blink = null;
        }
        // The torch is switched off only when torchOn says it was left on.
        if (turnOff && torchOn) {
            setTorch(false);
        }
    }

    private static void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            // Set only after setTorchMode returns, so a failed call leaves torchOn at the last
            // state reached.
            torchOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
