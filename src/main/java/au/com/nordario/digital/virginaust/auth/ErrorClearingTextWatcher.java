package au.com.nordario.digital.virginaust.auth;

import android.text.Editable;
import android.text.TextWatcher;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

/**
 * This TextWatcher makes it easy to clear the error on an EditText as the user types into it. This class intentionally
 * doesn't maintain any index information. All of the addressing logic for the view is within the view itself.
 */
public class ErrorClearingTextWatcher implements TextWatcher {

    /**
     * All three fields are overwritten by the only constructor, so these defaults never survive
     * construction.
     */
    private String _errorText = null;
    private int _myViewId = -1;
    private AuthenticationFragment _authFragment = null;

    /**
     * This constructor expects a fragment for index information, the id of the view that is being watched and the error
     * message being displayed. The error message is used to ensure that when a text watcher is removed, that text
     * watcher was for the message that is currently being displayed. This stops early TWs from dismissing "fresh" error
     * messages.
     */
    public ErrorClearingTextWatcher(AuthenticationFragment parent, int watchedViewId, String errorTxt) {

        _authFragment = parent;
        _myViewId = watchedViewId;
        _errorText = errorTxt;

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, not only the first. The fragment gets the view id, this
        // watcher and its message, and decides whether the current error is the one to clear.
        _authFragment.clearTransientError(_myViewId, this, _errorText);

        // Logged after the clear request, whether or not the fragment acted on it.
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOOP - Not needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // NOOP - Not needed
    }

    /**
     * Returns the string that specifies which error message this text watcher is responsible for.
     */
    public String getErrorText() {
        return _errorText;
    }
}
