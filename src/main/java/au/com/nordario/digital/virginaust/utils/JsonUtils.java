package au.com.nordario.digital.virginaust.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JSON helpers; the graph provides it, no caller uses a member yet.
 */
@Singleton
public class JsonUtils {
	@Inject
	public JsonUtils() {
	}
}
