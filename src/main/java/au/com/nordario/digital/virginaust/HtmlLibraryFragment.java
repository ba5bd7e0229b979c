/*
 * Fragment that shows the HTML library layout and, each time it resumes, may ask the user to opt
 * in to usage tracking. Its three services come from the application object graph during
 * construction, before any lifecycle callback uses them.
 */
package au.com.nordario.digital.virginaust;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment{

    @Inject TrackerServiceUtils _trackerServiceUtils;
    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;

    public HtmlLibraryFragment(){
        // Injection runs in the constructor, so MainApplication must already have built its graph;
        // setRetainInstance keeps this instance across configuration changes instead of recreating
        // it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        this.setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The prompt is considered only when this setting exists and is true; a null setting
        // counts as false.
        Boolean setting = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if(setting != null && setting){
            // Only prompt while the usage tracker preference has never been set
            if (_preferencesService.getBoolean(R.string.analytics_tracking_mode) == null) {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_html_library, container, false);

    }
}
