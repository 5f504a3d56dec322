/*
 * Checks the two alarm screens, the siren screen's looping sound and the torch screen's flashing
 * light, and that each stops on its stop button, on its back button and when the activity is torn
 * down. Sound is watched through ShadowMediaPlayer: siren registers media info for the raw
 * resource so that playback can start, and a create listener collects each player the screen
 * makes. The torch is watched through the camera manager's shadow with one camera, id 0, that
 * reports a flash unit, and flashes samples its torch mode while advancing the main looper.
 */
package com.torvovo.gps.remind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.ui.SOS.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SosTest extends AppTestBase {
    /**
     * A concurrent list, because the create listener adds to it while the waitFor polls read it.
     */
    final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Set by torch and read by flashes, so torch must run first.
     */
    CameraManager cm;

    /** Opens the siren screen; waits until the siren raw resource plays, looping. */
    ActivityController<JingdiActivity> siren() {
        Context c = RuntimeEnvironment.getApplication();
        int raw = c.getResources().getIdentifier("siren", "raw", c.getPackageName());
        // A shadow player can only play a source that has registered media info; this one lasts
        // 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/" + raw)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // Cleared before building, so index 0 is this screen's player.
        players.clear();
        ActivityController<JingdiActivity> a = Robolectric.buildActivity(JingdiActivity.class).setup();
        waitFor("siren", () -> players.size() == 1 && players.get(0).isPlaying() && players.get(0).isLooping());
        return a;
    }

    void waitSilent(String how) {
        waitFor("silence after " + how, () -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void sirenLoopsUntilStop() {
        JingdiActivity a = siren().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // longer than the sound
        assertTrue(players.get(0).isPlaying());
        a.findViewById(R.id.btn_stop_alarm).performClick();
        waitSilent("stop");
        assertTrue(a.isFinishing());
    }

    @Test
    public void sirenStopsOnBackButtonAndWhenScreenIsLeft() {
        JingdiActivity a = siren().get();
        a.findViewById(R.id.sos_back).performClick();
        waitSilent("back button");
        assertTrue(a.isFinishing());
        // siren clears the list again, so index 0 is now the second screen's player, which must
        // end after the back press and full teardown.
        ActivityController<JingdiActivity> c = siren();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        waitSilent("system back");
    }

    ActivityController<ShoudianActivity> torch() {
        cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(ch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", ch);
        return Robolectric.buildActivity(ShoudianActivity.class).setup();
    }

    /** How often the torch went on in the next second; leaves it on when it flashes. */
    int flashes() {
        // Takes eight samples 125 ms apart, one second in all, and counts those with the torch on;
        // a light switching every 250 ms, for example, would give 4.
        int on = 0;
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(125, TimeUnit.MILLISECONDS);
            if (shadowOf(cm).getTorchMode("0")) on++;
        }
        while (on > 0 && !shadowOf(cm).getTorchMode("0")) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return on;
    }

    @Test
    public void torchFlashesUntilStop() {
        ShoudianActivity a = torch().get();
        int n = flashes();
        // At least two but fewer than eight on samples means the light blinks instead of staying
        // on or staying off.
        assertTrue(n >= 2 && n < 8);
        a.findViewById(R.id.ib_stop_alarm).performClick();
        assertTrue(a.isFinishing());
        // With the torch off, the wait loop in flashes is skipped and the count is zero.
        assertEquals(0, flashes());
    }

    @Test
    public void torchGoesOffOnBackButtonAndWhenScreenIsLeft() {
        ShoudianActivity a = torch().get();
        assertTrue(flashes() > 0);
        a.findViewById(R.id.sos_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, flashes());
        // The new screen uses the camera that torch registered earlier in this test.
        ActivityController<ShoudianActivity> c = Robolectric.buildActivity(ShoudianActivity.class).setup();
        assertTrue(flashes() > 0);
        c.pause().stop().destroy();
        assertEquals(0, flashes());
    }
}
