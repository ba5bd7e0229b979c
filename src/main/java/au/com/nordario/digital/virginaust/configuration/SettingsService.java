package au.com.nordario.digital.virginaust.configuration;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.library.model.Marketplace;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings: the bundled application_settings (keys are element paths below its Android
 * element, e.g. "Endpoints/Distribution"), with the endpoints the Config Service answers laid over
 * the local "Endpoints/..." values.
 */
@Singleton
public class SettingsService {
	private static final String ENDPOINTS_PREFIX = "Endpoints/";

	private final Map<String, Object> _settings;
	private final ConfigService _configService;

	@Inject
	public SettingsService(LocalSettingsReader localSettingsReader, ConfigService configService) {
		_settings = localSettingsReader.getSettings();
		_configService = configService;
	}

	public String getString(String key) {
		final Object value = getValue(key);
		return value instanceof String ? (String) value : null;
	}

	/**
	 * @return the setting read as "true"/"false" (any case), or null when it is unset or neither.
	 */
	public Boolean getBoolean(String key) {
		final String value = getString(key);

		if ("true".equalsIgnoreCase(value)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(value)) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * @return the setting as an integer, or null when it is unset or not a number.
	 */
	public Integer getInteger(String key) {
		final String value = getString(key);
		return value == null ? null : Ints.tryParse(value.trim());
	}

	/**
	 * True when the app runs as a content viewer, signing in to the distribution service, rather
	 * than as a publisher's own app using direct entitlement.
	 */
	public boolean isAdobeContentViewer() {
		return Boolean.TRUE.equals(getBoolean("AdobeContentViewer"));
	}

	public Marketplace getMarketplace() {
		final String marketplace = getString("Marketplace");

		if ("GooglePlay".equals(marketplace)) {
			return Marketplace.GOOGLE;
		}
		if ("Amazon".equals(marketplace)) {
			return Marketplace.AMAZON;
		}
		if ("Samsung".equals(marketplace)) {
			return Marketplace.SAMSUNG;
		}
		return Marketplace.NONE;
	}

	/**
	 * The supported renditions as the distribution service takes them: "wide x narrow" pairs joined
	 * by commas, e.g. "1024x768,2048x1536"; null when the settings name none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String getSupportedRenditionsAsServerString() {
		final Collection<TargetDimension> renditions = (Collection<TargetDimension>) _settings.get("SupportedRenditions");
		return renditions == null || renditions.isEmpty() ? null : Joiner.on(',').join(renditions);
	}

	private synchronized Object getValue(String key) {
		if (key.startsWith(ENDPOINTS_PREFIX) && !_configService.hasRetrievedEndpoints()) {
			fetchConfigEndpoints();
		}
		return _settings.get(key);
	}

	/**
	 * Lays the Config Service's endpoints over the local ones, each <endpoints> child X as
	 * "Endpoints/X", and the sign-in api (external_signin and its version) as the direct
	 * entitlement endpoint. Without a configured Config Service the local values stay.
	 */
	private void fetchConfigEndpoints() {
		final Object rootUrl = _settings.get(ENDPOINTS_PREFIX + "ConfigService");

		if (!(rootUrl instanceof String) || Strings.isNullOrEmpty((String) rootUrl)) {
			return;
		}

		final ConfigService.ViewerRoleResponse response = _configService.getViewerRoleEndpoints((String) rootUrl,
				(String) _settings.get("AccountId"), (String) _settings.get("IntegratorId"), null);

		for (Map.Entry<String, String> endpoint : response.endpoints.entrySet()) {
			String name = endpoint.getKey();

			if ("external_signin".equals(name)) {
				name = "DirectEntitlement";
			}
			else if ("external_signin_version".equals(name)) {
				name = "DirectEntitlementVersion";
			}

			if (!Strings.isNullOrEmpty(endpoint.getValue())) {
				_settings.put(ENDPOINTS_PREFIX + name, endpoint.getValue().trim());
			}
		}

		DpsLog.d(DpsLogCategory.SETTINGS, "Merged %d endpoints from the Config Service.", response.endpoints.size());
	}
}
