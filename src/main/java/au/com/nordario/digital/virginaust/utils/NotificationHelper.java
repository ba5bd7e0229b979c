package au.com.nordario.digital.virginaust.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {
	@Inject
	public NotificationHelper() {
	}
}
