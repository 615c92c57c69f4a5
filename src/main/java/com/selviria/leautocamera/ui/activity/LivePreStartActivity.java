package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.letv.whatslive.RtspStartLiveActivity;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.utils.LoginManager;

/**
 * Before an RTSP live: the title, then a new live of the dash cam at rtsp (with its resolution)
 * on RtspStartLiveActivity, for the camera app's logged-in user if there is one.
 */
public class LivePreStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_pre_start);
        final EditText title = (EditText) findViewById(R.id.live_pre_start_title);
        findViewById(R.id.live_pre_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LivePreStartActivity.this, RtspStartLiveActivity.class);
                intent.putExtra("rtsp", getIntent().getStringExtra("rtsp"));
                intent.putExtra("reslution", getIntent().getStringExtra("resolution"));
                intent.putExtra("title", title.getText().toString());
                if (LoginManager.isLogin(LivePreStartActivity.this)) {
                    intent.putExtra("userId", LoginManager.getUid(LivePreStartActivity.this));
                    intent.putExtra("token", LoginManager.getSsoTk(LivePreStartActivity.this));
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
