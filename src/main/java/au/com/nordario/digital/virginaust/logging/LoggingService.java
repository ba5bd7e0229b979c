package au.com.nordario.digital.virginaust.logging;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records client events: failures the reader met (an article that could not load, an entitlement
 * the server refused), with what they concern and why.
 */
@Singleton
public class LoggingService {
	public enum ClientEvent {
		VIEWER_ARTICLE_ERROR, VIEWER_ENTITLEMENT_REJECTION
	}

	public enum ClientEventErrorType {
		MISSING_DATA, XML_PARSE, ENTITLEMENT
	}

	public enum ClientEventUnderlyingReason {
		CANNOT_LOAD_ARTICLE, INVALID_PURCHASE, INVALID_BROKER, PUBLICATION_CONFIGURATION, CANNOT_CONTACT_STORE,
		USER_NOT_SIGNED_IN, ENTITLEMENT_SERVICE_UNAVAILABLE
	}

	/**
	 * Details sent with an event.
	 */
	public static class ClientEventPayload {
		public String httpStatusCode = null;

		@Override
		public String toString() {
			return "httpStatusCode=" + httpStatusCode;
		}
	}

	@Inject
	public LoggingService() {
	}

	public LoggingServiceParameterBuilder createLogBuilder() {
		return new LoggingServiceParameterBuilder(this);
	}

	void log(LoggingServiceParameterBuilder event) {
		DpsLog.w(DpsLogCategory.ANALYTICS, "Client event: %s", event);
	}
}
