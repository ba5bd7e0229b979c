package au.com.nordario.digital.virginaust.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceExecutorTest {

	@Test
	public void runsWhatItIsGivenBeforeAndAfterTheServiceConnects() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		AndroidServiceExecutor.AndroidService service = Robolectric.setupService(AndroidServiceExecutor.AndroidService.class);
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AndroidServiceExecutor.AndroidService.class),
				service.onBind(null));
		AndroidServiceExecutor executor = new AndroidServiceExecutor(application);
		CountDownLatch ran = new CountDownLatch(2);

		// queued until the bind connects, then handed to the service with the next one
		executor.execute(ran::countDown);
		shadowOf(Looper.getMainLooper()).idle();
		executor.execute(ran::countDown);

		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}
