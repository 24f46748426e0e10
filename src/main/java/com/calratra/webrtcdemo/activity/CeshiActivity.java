/*
 * Shows a WebRtcView and drives it from two buttons. On creation the view gets a random UUID
 * string for its WebSocket and a callback that shows a toast on success or on a numbered failure.
 * One button starts a call with fixed room and user strings, and the other hangs up. Resume, pause
 * and destroy are passed on to the view.
 */
package com.calratra.webrtcdemo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calratra.webrtcdemo.R;

public class CeshiActivity extends AppCompatActivity {

    Button button;

    WebRtcView webRtcView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceshi);
        webRtcView= (WebRtcView) findViewById(R.id.webRtcView);
        // A new UUID is made each time the activity is created, so each instance gives the view a
        // distinct id string.
        webRtcView.initWebSocket(java.util.UUID.randomUUID().toString());
        webRtcView.setWebRtcCameraCallBack(new WebRtcView.WebRtcCameraCallBack() {
            @Override
            public void onSuccess() {
                toast(getString(R.string.webrtc_started));
            }

            @Override
            public void onDetail(int type) {
                // type is the numeric failure code reported by the view. It is formatted into the
                // failure message resource.
                toast(getString(R.string.webrtc_failed, type));
            }
        });
        button= (Button) findViewById(R.id.button);
        Button button2= (Button) findViewById(R.id.button2);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webRtcView.start("1221","demo_user");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webRtcView.hangUp();
            }
        });
    }

    private void toast(final String text) {
        // WebRTC may call back on its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CeshiActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are passed straight through so the view can follow the activity's
        // visibility.
        webRtcView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webRtcView.onPause();
    }

    @Override
    protected void onDestroy() {
        webRtcView.onDestory();
        super.onDestroy();

    }
}
