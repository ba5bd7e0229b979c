package au.com.nordario.digital.virginaust.auth;

import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in and out against the stand-in publisher server, through the sign-in dialog and the
 * library model.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String EMAIL = "reader@example.com";
	private static final String PASSWORD = "reading";

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void signsInThroughTheDialog() throws Exception {
		ReaderFixture.library(); // starts the stand-in server
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		Dialog dialog = showDialog(activity);

		submit(dialog, EMAIL, PASSWORD);
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("authDialog") == null);

		EntitlementService entitlementService = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		assertTrue(entitlementService.isAuthenticated());
		assertEquals(EMAIL, entitlementService.getUserName());
		assertNotNull(entitlementService.getToken());
	}

	@Test
	public void dialogRefusesEmptyFieldsAndWrongCredentials() throws Exception {
		ReaderFixture.library(); // starts the stand-in server
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		Dialog dialog = showDialog(activity);
		TextView error = (TextView) dialog.findViewById(R.id.error_message_label);

		submit(dialog, "", "");
		assertEquals(activity.getString(R.string.auth_invalid_email), error.getText().toString());

		submit(dialog, EMAIL, "");
		assertEquals(activity.getString(R.string.auth_no_password), error.getText().toString());

		submit(dialog, EMAIL, "wrong");
		String refused = activity.getString(R.string.auth_authentication_error);
		waitFor(() -> refused.equals(error.getText().toString()));
		assertFalse(MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).isSignedIn());
		assertNotNull(activity.getFragmentManager().findFragmentByTag("authDialog"));
	}

	@Test
	public void signOutBlanksEntitlements() throws Exception {
		LibraryModel model = ReaderFixture.library();
		EntitlementService entitlementService = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		finish(model, model.signIn(EMAIL, PASSWORD));
		finish(model, model.update());
		Folio paid = null;
		for (Folio folio : model.getFolios().values()) {
			if (!folio.isFree()) {
				paid = folio;
			}
		}
		assertNotNull(paid);

		// A purchase registered while signed in entitles the account.
		entitlementService.registerReceipt(paid.getId(), new Receipt("{\"productId\":\"" + paid.getProductId() + "\",\"purchaseToken\":\"t\"}", "signature"));
		finish(model, model.update());
		assertEquals("receipt", paid.getEntitlementType());

		finish(model, model.signOut());
		assertFalse(model.isSignedIn());
		assertNull(entitlementService.getToken());
		assertEquals("", paid.getEntitlementType());
	}

	private static Dialog showDialog(LibraryActivity activity) {
		activity.showAuthentication();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("authDialog")).getDialog();
	}

	private static void submit(Dialog dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.authenticationIdEntry)).setText(email);
		((EditText) dialog.findViewById(R.id.authenticationPasswordEntry)).setText(password);
		dialog.findViewById(R.id.buttonSTCLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void finish(LibraryModel model, Operation<?> operation) throws InterruptedException {
		assertNotNull(operation);
		waitFor(() -> operation.isDone() && model.getCurrentStateChangingOperation() != operation);
		assertNull(operation.getThrowable());
	}
}
