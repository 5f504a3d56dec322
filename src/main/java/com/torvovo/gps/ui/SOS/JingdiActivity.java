package com.torvovo.gps.ui.SOS;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.torvovo.gps.base.BaseActivity;

/**
 * Plays the siren sound on a loop until the user leaves through one of the two buttons, or the
 * screen is destroyed.
 */
public class JingdiActivity extends BaseActivity {

    private AsyncPlayer player;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(2131492898);

        // A raw-resource URI for the siren audio inside this package.
        String url = "android.resource://" + getPackageName() + "/2131755008";
        
        // 循环播放警笛声音
        player = new AsyncPlayer("jingdi");
        // Passing true makes playback loop. The button handlers stop the player, and onDestroy
        // stops it whichever way the screen is left.
        player.play(JingdiActivity.this, Uri.parse(url), true, AudioManager.STREAM_MUSIC);

        // 停止警笛声音
        Button stopAlarm = findViewById(2131296381);
        stopAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();

                finish();
            }
        });

        // The back button does the same as stop: silence the sound, then close.
        ImageButton backImgButton = findViewById(2131296562);
        backImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();

                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();

        Log.e("onDestroy: ", "JingdiActivity销毁了");
    }
}
