/*
 * Stand-in for the screen that hosts a fragment which no screen of the app names (a library's
 * fragment is hosted by its caller): `./run start:FRAGMENT_CLASS[,key=value...]` opens this screen
 * with the fragment in it and the extras as its arguments.
 */
package standin.host;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentHost extends FragmentActivity {

    public static final String FRAGMENT = "standin.host.fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
