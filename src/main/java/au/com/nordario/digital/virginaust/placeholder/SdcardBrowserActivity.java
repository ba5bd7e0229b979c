/*
 * Lists the directories under a path on external storage below a row holding a back button and an
 * editable path field. Picking a directory that holds a Folio.xml file opens it as a folio. The
 * path field drives everything: each text change calls setBaseDirectory, which rebuilds the sorted
 * directory list and refreshes the adapter. Picking a non-folio row and pressing back both work
 * only by writing a new path into the field, so navigation flows through its text watcher. The
 * path is static, so it carries over to the next instance of this activity in the same process.
 */
package au.com.nordario.digital.virginaust.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.utils.DpsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Placeholder activity to browse folio directories on the SD Card
 */
public class SdcardBrowserActivity extends DpsActivity
{
    /**
     * Lock object held while buildDirectoryList replaces _folioDirectories.
     */
    private Object _dataHandle = new Object();
    private FolioListView _listView = null;
    private FolioListAdapter _adapter = null;
    private FolioListLayout _view = null;
    private EditText _edit = null;
    private Button _backButton = null;
    /**
     * Path relative to the external storage root; "/" means the root itself.
     */
    private static String _baseDirectory = "/";

    /**
     * Sorted directories shown as rows. It is null when the path is missing, is not a directory or
     * cannot be listed, and the adapter treats that as an empty list.
     */
    private List<File> _folioDirectories = null;

    /**
     * Set by the injection call in the constructor, before onCreate runs.
     */
    @Inject
    FolioOpenController _folioOpenController;

    @Inject
    TrackerService _trackerService;

    /***************************************************************************
     * Public methods - DpsActivity
     **************************************************************************/

    public SdcardBrowserActivity()
    {
        // Load dependencies by injection
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window takes focus, even though the path field
        // is focusable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapter must exist before setBaseDirectory, because setBaseDirectory calls
        // notifyDataSetChanged on it.
        _adapter = new FolioListAdapter();
        setBaseDirectory(_baseDirectory);
        _listView = new FolioListView(this);
        _listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _view = new FolioListLayout(this);
        _listView.setAdapter(_adapter);
        _view.addView(_listView);
        setContentView(_view);
        // _edit exists only once FolioListLayout has been built above; moving the cursor to the
        // end lets typing extend the path.
        _edit.setSelection(_edit.getText().length());
    }

    /***************************************************************************
     * Public methods
     **************************************************************************/

    public void setBaseDirectory(String baseDirectory)
    {
        // Runs on every edit of the path field, so the list is rebuilt for each keystroke.
        _baseDirectory = baseDirectory;
        buildDirectoryList();
        _adapter.notifyDataSetChanged();
    }

    /***************************************************************************
     * Private methods
     **************************************************************************/

    private void buildDirectoryList()
    {
        synchronized (_dataHandle)
        {
            // Map path to file system
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _baseDirectory);
            // Cleared first, so each failure branch below leaves an empty list rather than the
            // previous directory's rows.
            _folioDirectories = null;
            if (path.exists())
            {
                if (path.isDirectory())
                {
                    File[] files = path.listFiles();
                    if (files != null)
                    {
                        _folioDirectories = new ArrayList<File>();
                        for (File f : files)
                        {
                            // Plain files are dropped; only subdirectories become rows.
                            if (f != null && f.isDirectory())
                            {
                                _folioDirectories.add(f);
                            }
                        }
                        // File's natural order compares path names, so rows appear alphabetically
                        // by path.
                        Collections.sort(_folioDirectories);
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", path);
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", path);
            }
        }
    }

    public void onFileSelected(File file)
    {
        // Verify directory is valid Folio folder
        boolean isFolioFolder = false;

        // listFiles returns null for a non-directory or on an I/O error, and then the folder is
        // treated as not a folio.
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                // Matches Folio.xml ignoring case, while the row highlight in getView checks the
                // exact name.
                if (f != null && "Folio.xml".compareToIgnoreCase(f.getName()) == 0)
                {
                    isFolioFolder = true;
                }
            }
        }

        if (isFolioFolder)
        {
            // Open the folio
            _folioOpenController.openFolio(file);
        }
        else
        {
            // Show the contents of the folder
            String newPath = file.getAbsolutePath();
            // Strips the external storage root, so for example <root>/Folios/Issue1 becomes
            // /Folios/Issue1; setting the text fires the watcher, which reloads the list at that
            // path.
            newPath = newPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
            _edit.setText(newPath);
        }
    }

    /**
     * Reads the enclosing activity's _folioDirectories directly, so each rebuild is picked up on
     * the next notifyDataSetChanged.
     */
    public class FolioListAdapter extends BaseAdapter
    {
        public FolioListAdapter() { }

        /***********************************************************************
         * Public methods - BaseAdapter
         **********************************************************************/

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return (_folioDirectories == null) ? 0 : _folioDirectories.size();
        }

        @Override
        public File getItem(int position)
        {
            File folio = null;
            if (_folioDirectories != null && position >= 0 && position < _folioDirectories.size())
            {
                folio = _folioDirectories.get(position);
            }
            return folio;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh TextView is built on each call and convertView is not reused; an
            // out-of-range position returns null.
            TextView textView = null;
            if (_folioDirectories != null && position >= 0 && position < _folioDirectories.size())
            {
                // Create text view
                textView = new TextView(parent.getContext());

                // Set layout parameters
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                File folio = getItem(position);
                if (folio != null)
                {
                    textView.setText(folio.getName());
                    File folioFile = new File(folio.getAbsoluteFile() + "/Folio.xml");
                    // Green marks a directory holding a Folio.xml file, one that opens as a folio
                    // when tapped.
                    if (folioFile != null && folioFile.isFile())
                    {
                        textView.setBackgroundColor(Color.GREEN);
                    }
                }

                // Set view contents
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setPadding(0, 20, 0, 20);
            }
            return textView;
        }
    }

    public class FolioListView extends ListView
    {
        public FolioListView(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Uses the same bounds check as the adapter, so positions outside the current
                    // list are ignored.
                    if (_folioDirectories != null && position >= 0 && position < _folioDirectories.size())
                    {
                        onFileSelected(_folioDirectories.get(position));
                    }
                }
            });
        }
    }

    public class FolioListLayout extends LinearLayout
    {
        public FolioListLayout(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.setPadding(0, 20, 0, 20);

            _edit = new EditText(getContext());
            _edit.setBackgroundColor(Color.LTGRAY);
            // Set before the watcher below is added, so this initial text does not trigger a
            // rebuild.
            _edit.setText(_baseDirectory);
            _edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            _edit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Ignored
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // Ignored
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if (s != null)
                    {
                        // Every edit, whether typed or written by onFileSelected or the back
                        // button, rebuilds the list for the new path; the cursor is then moved to
                        // the end.
                        setBaseDirectory(s.toString());
                        _edit.setSelection(_edit.getText().length());
                    }
                }
            });

            _backButton = new Button(getContext());
            _backButton.setText("BACK");
            _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            _backButton.setPadding(0, 20, 0, 20);

            _backButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (_baseDirectory != null)
                    {
                        // Moves the field up one level, dropping a trailing slash first: "/a/b"
                        // becomes "/a", "/a/b/" becomes "/a", and "/a" or "/" become "/".
                        int indexOfSeparator = _baseDirectory.lastIndexOf('/');
                        if (indexOfSeparator > 0)
                        {
                            String dir;
                            if (indexOfSeparator >= _baseDirectory.length() - 1)
                            {
                                dir = _baseDirectory.substring(0, indexOfSeparator);
                                indexOfSeparator = dir.lastIndexOf('/');
                                // A remaining path with no slash, as left by "a/", falls back to
                                // the root.
                                dir = (indexOfSeparator >= 0) ? dir.substring(0, indexOfSeparator) : "/";
                            }
                            else
                            {
                                dir = _baseDirectory.substring(0, indexOfSeparator);
                            }
                            _edit.setText(dir);
                        }
                        else
                        {
                            _edit.setText("/");
                        }
                    }
                }
            });

            // The button sits left of the path field in the top row.
            row.addView(_backButton);
            row.addView(_edit);

            addView(row);
        }
    }
}
