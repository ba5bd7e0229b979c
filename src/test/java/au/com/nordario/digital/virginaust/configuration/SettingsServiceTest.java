package au.com.nordario.digital.virginaust.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import au.com.nordario.digital.virginaust.library.model.Marketplace;
import au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory;
import au.com.nordario.digital.virginaust.utils.HttpUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings as the app reads them: the shipped application_settings, with the Config Service's
 * endpoints merged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsServiceTest {
	private HttpServer _server;
	private final LinkedList<String> _answers = new LinkedList<String>();
	private final List<String> _requests = new ArrayList<String>();

	@After
	public void stopServer() {
		if (_server != null) {
			_server.stop(0);
		}
	}

	@Test
	public void readsShippedSettings() throws Exception {
		final SettingsService settings = createSettings(null);

		assertEquals(Marketplace.AMAZON, settings.getMarketplace());
		assertEquals("1024x768", settings.getSupportedRenditionsAsServerString());
		assertFalse(settings.isAdobeContentViewer());
		assertEquals(Boolean.TRUE, settings.getBoolean("Analytics/ShowOptInDialog"));
		assertEquals(Boolean.FALSE, settings.getBoolean("AutoOpenFolioAfterDownload"));
		assertNull(settings.getBoolean("NoSuchSetting"));
		assertEquals("http://localhost:8765/forgot-password.html", settings.getString("SignInUi/ForgotPasswordUrl"));
		assertEquals("com.nordario.sample.subscription", settings.getString("Marketplace/Amazon/DefaultSubscription"));
	}

	@Test
	public void mergesConfigServiceEndpointsOverLocalOnes() throws Exception {
		final String config = startConfigServer();
		_answers.add("<result><apis>"
				+ "<api version=\"1\"><serviceAuthURL>http://old/de</serviceAuthURL></api>"
				+ "<api version=\"3\"><serviceAuthURL>http://future/de</serviceAuthURL></api>"
				+ "<api version=\"2\"><serviceHost>http://new</serviceHost><servicePath>de</servicePath></api>"
				+ "</apis><unknown><x/></unknown>"
				+ "<endpoints><Distribution> http://elsewhere/distribution </Distribution></endpoints></result>");
		final SettingsService settings = createSettings(config);

		assertEquals("http://new/de", settings.getString("Endpoints/DirectEntitlement"));
		assertEquals(Integer.valueOf(2), settings.getInteger("Endpoints/DirectEntitlementVersion"));
		assertEquals("http://elsewhere/distribution", settings.getString("Endpoints/Distribution"));
		// Not in the answer: the local value stays.
		assertEquals("http://localhost:8765/entitlement", settings.getString("Endpoints/Entitlement"));
		// Fetched once, for the viewer role of the configured account and integrator.
		assertEquals(1, _requests.size());
		assertEquals("/config/1/accounts/sample-account?role=viewer&integratorId=sample-integrator", _requests.get(0));
	}

	@Test
	public void keepsLocalEndpointsUntilTheConfigServiceAnswers() throws Exception {
		final String config = startConfigServer();
		_answers.add(null);
		_answers.add("<html>not a config answer</html>");
		_answers.add("<result><endpoints><Distribution>http://elsewhere/distribution</Distribution></endpoints></result>");
		final SettingsService settings = createSettings(config);

		assertEquals("http://localhost:8765/distribution", settings.getString("Endpoints/Distribution"));
		assertEquals("http://localhost:8765/distribution", settings.getString("Endpoints/Distribution"));
		assertEquals("http://elsewhere/distribution", settings.getString("Endpoints/Distribution"));
		assertEquals("http://elsewhere/distribution", settings.getString("Endpoints/Distribution"));
		assertEquals(3, _requests.size());
	}

	/**
	 * SettingsService over the shipped settings, its Config Service at the given root (none if null).
	 */
	private SettingsService createSettings(final String configServiceRoot) throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final LocalSettingsReader reader = new LocalSettingsReader(context) {
			@Override
			public Map<String, Object> getSettings() {
				final Map<String, Object> settings = super.getSettings();
				settings.put("Endpoints/ConfigService", configServiceRoot);
				return settings;
			}
		};
		// As the graph would: HttpUtils gets its connection factory injected.
		final HttpUtils httpUtils = new HttpUtils();
		final Field factory = HttpUtils.class.getDeclaredField("_httpFactory");
		factory.setAccessible(true);
		factory.set(httpUtils, new HttpUrlConnectionFactory());
		return new SettingsService(reader, new ConfigService(new ConfigXmlParser(), httpUtils));
	}

	/**
	 * Serves the queued answers in turn (null = an HTTP 500); returns the config root URL.
	 */
	private String startConfigServer() throws Exception {
		_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		_server.createContext("/config", exchange -> {
			_requests.add(exchange.getRequestURI().toString());
			final String answer = _answers.poll();
			final byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		_server.start();
		return "http://localhost:" + _server.getAddress().getPort() + "/config";
	}
}
