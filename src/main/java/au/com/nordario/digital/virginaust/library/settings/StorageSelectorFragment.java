package au.com.nordario.digital.virginaust.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.StorageLocation;
import au.com.nordario.digital.virginaust.utils.StorageUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Lets the user choose the storage location that new folio downloads go to. Each location shows its
 * free space; the selected one is checked.
 */
public class StorageSelectorFragment extends DialogFragment {

	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<StorageLocation> locations = _storageUtils.getLocations();
		final String selectedVolumeId = _storageUtils.getSelectedLocationVolumeId();

		String[] labels = new String[locations.size()];
		int checked = -1;
		for (int i = 0; i < labels.length; i++) {
			StorageLocation location = locations.get(i);
			Pair<String, String> free = _fileUtils.getReadableFileSize(location.getFreeBytes());
			labels[i] = getString(location.isInternal() ? R.string.storage_internal : R.string.storage_external, free.first, free.second);
			if (location.getVolumeId().equals(selectedVolumeId))
				checked = i;
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.settings_storage_title)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_storageUtils.setSelectedLocationVolumeId(locations.get(which).getVolumeId());
						dismiss();
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.create();
	}
}
