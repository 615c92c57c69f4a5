/*
 * Stand-in for a host app of the live SDK's replay fragment (nothing in this app hosts it): one
 * screen that embeds ViewReplayFragment with the "programId" of its intent, as a host app does.
 * Its share answer is the host's own: the program's share address (programDetail) in a send
 * intent. Start it with ./run start:standin.host.ReplayHostActivity,programId=33333
 */
package standin.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.fragment.LiveFragment;
import com.ixdeto.sdk.ui.fragment.ViewReplayFragment;
import com.ixdeto.sdk.ui.manager.BusinessManager;
import com.ixdeto.sdk.ui.request.INetworkCallback;

public class ReplayHostActivity extends FragmentActivity implements LiveFragment.OnFragmentInfoCallback {

    private String programId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        programId = getIntent().getStringExtra("programId");
        if (savedInstanceState == null) {
            ViewReplayFragment fragment = new ViewReplayFragment();
            Bundle arguments = new Bundle();
            arguments.putString("programId", programId);
            fragment.setArguments(arguments);
            fragment.setOnFragmentInfoCallback(this);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "replay").commit();
        }
    }

    @Override
    public void onLiveProgramIdCallback(String id) {
        Log.i("ReplayHost", "programId : " + id);
    }

    @Override
    public void onShareCallback() {
        BusinessManager.getProgramDetail(this, programId, new INetworkCallback() {
            @Override
            public void OnNetworkSuccessListener(Object object) {
                if (object != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, ((FixedProgramInfo) object).getShareUrl());
                    startActivity(Intent.createChooser(send, null));
                }
            }

            @Override
            public void OnNetworkErrorListener(HttpException e) {
                Log.e("ReplayHost", "share: " + (e == null ? null : e.getErrorCode()));
            }
        });
    }
}
