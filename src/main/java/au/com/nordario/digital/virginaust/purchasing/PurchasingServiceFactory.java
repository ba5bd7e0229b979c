/*
 * Creates the PurchasingService for the configured marketplace on the first request and returns
 * that same instance afterwards. Google gets the logging service and Amazon gets a new manager.
 * The method is synchronized, so concurrent first calls cannot build two services.
 */
package au.com.nordario.digital.virginaust.purchasing;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.Marketplace;
import au.com.nordario.digital.virginaust.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory
{
	@Inject
	SettingsService _settingsService;
	@Inject
	LoggingService _loggingService;

	private PurchasingService enabledPurchasingService = null;

	@Inject
	public PurchasingServiceFactory()
	{
	}

	public synchronized PurchasingService getPurchasingService()
	{
		// For any other marketplace the field stays null, so null is returned and the choice is
		// made again on every later call.
		if (enabledPurchasingService == null)
		{
			if (_settingsService.getMarketplace() == Marketplace.GOOGLE)
			{
				DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
				enabledPurchasingService = new GooglePurchasingService(_loggingService);
			}
			else if (_settingsService.getMarketplace() == Marketplace.AMAZON)
			{
				DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
				enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
			}
		}
		return enabledPurchasingService;
	}
}
