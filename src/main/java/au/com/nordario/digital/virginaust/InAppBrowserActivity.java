/*
 * Activity that hosts one in-app browser fragment in its container and keeps a reference to it
 * across state saves. On a fresh start it adds the fragment. On restore it fetches the saved
 * fragment by its key and adds a new one only if none comes back.
 */
package au.com.nordario.digital.virginaust;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import au.com.nordario.digital.virginaust.utils.DpsFragmentActivity;
import au.com.nordario.digital.virginaust.webview.InAppBrowserFragment;

public class InAppBrowserActivity extends DpsFragmentActivity {

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_inapp_browser);

        if(savedInstanceState == null){
            addFragment();
        }
        else {
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            if(_fragment == null){
                addFragment();
            }
        }

    }

    private void addFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        _fragment = new InAppBrowserFragment();
        _fragment.setRetainInstance(true);
        ft.add(R.id.browser_fragment_container, _fragment, "browser_fragment");
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(_fragment != null){
            // Stores the fragment reference under the same key that onCreate reads back on
            // restore.
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }
}
