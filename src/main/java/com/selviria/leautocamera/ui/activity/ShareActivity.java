/*
 * Shows the title, user name and URL of the ShareContentText passed in the "ShareImformation"
 * extra. The share button hands the title and URL to Android's chooser as a plain-text
 * ACTION_SEND. The parcel is read once in onCreate and kept for the click.
 */
package com.selviria.leautocamera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.utils.ShareContentText;

/**
 * The share screen: it shows what is shared (extra "ShareImformation") and hands its address to Android's
 * share sheet.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ShareContentText mShareContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mShareContentText = getIntent().getParcelableExtra("ShareImformation");
        ((TextView) findViewById(R.id.tv_share_title)).setText(mShareContentText.getTitle());
        ((TextView) findViewById(R.id.tv_share_user)).setText(mShareContentText.getUserName());
        ((TextView) findViewById(R.id.tv_share_url)).setText(mShareContentText.getURL());
        findViewById(R.id.bt_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mShareContentText.getTitle());
        // The text is the title, a space, then the URL; a title "Trip" with URL "u" gives "Trip
        // u".
        send.putExtra(Intent.EXTRA_TEXT, mShareContentText.getTitle() + " " + mShareContentText.getURL());
        // createChooser lets the user pick the target app each time, under the share string as its
        // title.
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
