/*
 * Hosts the SDK's StartLiveFragment in R.id.id_content. When the activity is recreated, onCreate
 * looks the fragment up by the tag "startLive" and rebinds its two listeners to this instance. On
 * a first start, initStartLiveFragment builds the fragment from the intent's pushed bundle and
 * title. The fragment's callbacks only show toasts here.
 */
package com.letv.whatslive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selviria.leautocamera.R;
import com.ixdeto.sdk.ui.fragment.LiveFragment;
import com.ixdeto.sdk.ui.fragment.StartLiveFragment;
import com.ixdeto.sdk.ui.service.SocketPushService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class StartLiveActivity extends FragmentActivity implements LiveFragment.OnFragmentInfoCallback, LiveFragment.OnCloseLiveListener{

	/**
	 * Holds the fragment currently bound to this activity, either the restored one or a newly
	 * created one.
	 */
	StartLiveFragment demoFragment;
	private final int RECORD_AUDIO_CAMERA_REQUEST_CODE = 0;
	private List<String> permission = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_startlive);
		// instanceof is false when no fragment carries the tag, which is the first-launch case, so
		// a new fragment is then created.
		if (getSupportFragmentManager().findFragmentByTag("startLive") instanceof StartLiveFragment) {
			demoFragment = (StartLiveFragment) getSupportFragmentManager().findFragmentByTag("startLive");
			// A restored fragment would still reference the old activity's listeners, so they are
			// pointed at this instance again.
			demoFragment.setOnFragmentInfoCallback(this);
			demoFragment.setOnCloseLiveListener(this);
		} else {
			initStartLiveFragment();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLiveProgramIdCallback(String s) {
		Toast.makeText(getApplicationContext(), "回调programId=" + s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onShareCallback() {
		Toast.makeText(getApplicationContext(), "分享点击回调", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void doBeforeCloseLive() {
		Toast.makeText(getApplicationContext(), "直播结束点击回调", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Request code 0 adds another fragment, and grantResults is ignored.
	 */
	private void doNext(int requestCode, int[] grantResults) {
		if (requestCode == RECORD_AUDIO_CAMERA_REQUEST_CODE) {
			initStartLiveFragment();
		}
	}

	/**
	 * Each call adds a new fragment under the tag "startLive". The title comes from the intent and
	 * is null if absent; a deputy's arguments come under SocketPushService.TAG_STARTLIVE_DATA.
	 * commitAllowingStateLoss lets the add run even after state has been saved.
	 */
	private void initStartLiveFragment() {
		demoFragment = new StartLiveFragment();
		Bundle bundle = getIntent().getBundleExtra(SocketPushService.TAG_STARTLIVE_DATA);
		if (bundle == null) {
			bundle = new Bundle();
		}
		// putString overwrites any "title" already in the pushed bundle, so the intent's "title"
		// extra, or null, always wins.
		bundle.putString("title",getIntent().getStringExtra("title"));
		demoFragment.setArguments(bundle);
		demoFragment.setOnFragmentInfoCallback(this);
		demoFragment.setOnCloseLiveListener(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.id_content, demoFragment, "startLive");
		ft.commitAllowingStateLoss();	
	}

}
