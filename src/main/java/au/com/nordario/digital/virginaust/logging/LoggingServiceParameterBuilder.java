package au.com.nordario.digital.virginaust.logging;

import com.google.common.base.MoreObjects;

/**
 * Collects one client event's parameters; {@link #send()} hands it to the {@link LoggingService}.
 */
public class LoggingServiceParameterBuilder {
	private final LoggingService _loggingService;
	private String _issueId = null;
	private String _articleId = null;
	private LoggingService.ClientEvent _clientEvent = null;
	private LoggingService.ClientEventErrorType _errorType = null;
	private LoggingService.ClientEventUnderlyingReason _underlyingReason = null;
	private LoggingService.ClientEventPayload _payload = null;

	LoggingServiceParameterBuilder(LoggingService loggingService) {
		_loggingService = loggingService;
	}

	public LoggingServiceParameterBuilder setIssueId(String issueId) {
		_issueId = issueId;
		return this;
	}

	public LoggingServiceParameterBuilder setArticleId(String articleId) {
		_articleId = articleId;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent clientEvent) {
		_clientEvent = clientEvent;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType) {
		_errorType = errorType;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason underlyingReason) {
		_underlyingReason = underlyingReason;
		return this;
	}

	public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload) {
		_payload = payload;
		return this;
	}

	public void send() {
		_loggingService.log(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper("ClientEvent").omitNullValues().add("event", _clientEvent).add("errorType", _errorType)
				.add("reason", _underlyingReason).add("issueId", _issueId).add("articleId", _articleId).add("payload", _payload)
				.toString();
	}
}
