/*
 * Parses XML bodies from an entitlement service with a pull parser: ticket responses,
 * entitlement-detail responses and error bodies. Each parse method opens a parser on the given
 * stream, checks the root element where it expects one, and walks the children, reading known tags
 * into a result object and skipping the rest with the base class helpers. Nested lists are read by
 * helpers that each consume one element up to its end tag. The throw methods read an error body
 * into a private holder, map its status and error code to a typed exception, log a rejection event
 * for some cases, and never return normally.
 */
package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementException;
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementsRetrievalException;
import au.com.nordario.digital.virginaust.entitlement.exceptions.ReceiptRegistrationException;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.logging.LoggingServiceParameterBuilder;
import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class EntitlementXmlParser extends BaseXmlParser {

	/**
	 * Injected through the constructor; only the error-mapping methods use it, to build and send
	 * rejection events.
	 */
	private LoggingService _loggingService = null;

	/**
	 * Holds the three fields read from an error body. A body without httpStatus leaves
	 * responseCode at 0, which matches no switch case, so it ends as UNKNOWN_ERROR.
	 */
	private class ResponseError {

		public int responseCode = 0;
		public String errorCode = "";
		public String errorMessage = "";
	}

	/**
	 * Declared as Object but holds a String, so equals() compares by text against the error code.
	 */
	private static final Object VERIFICATION_FAILED = "VERIFICATION_FAILED";

	private static final Object PUBLICATION_CONFIGURATION = "PUBLICATION_CONFIGURATION";

	@Inject
	public EntitlementXmlParser ( LoggingService loggingService )
	{
		_loggingService = loggingService;
	}

	/**
	 * Expects a <response> root with ticket and isLoggedIn children. Unknown children are skipped,
	 * and missing ones leave the TicketResponse defaults of null and false.
	 */
	public TicketResponse parseTicketResponse ( InputStream stream ) throws EntitlementParserException {

		TicketResponse response = new TicketResponse();

		try {

			XmlPullParser parser = createParser( stream );

			// Moves from the start of the document to the first start tag. A root other than
			// <response> makes require() throw, and that is rethrown as
			// EntitlementParserException.
			parser.nextTag();

			parser.require( XmlPullParser.START_TAG, null, "response" );

			// The loop stops at the first end tag it sees. It relies on each child handler
			// consuming its whole element, or a nested end tag would end the loop early.
			while( parser.next() != XmlPullParser.END_TAG ) {

				if( parser.getEventType() == XmlPullParser.START_TAG ) {

					String name = parser.getName();

					if( name.equals( "ticket" ) ) { response.ticket = readXmlTextNoFail( parser ); }
					else if( name.equals( "isLoggedIn" ) ) { response.isLoggedIn = readTextAsBoolean( parser, false ); }
					else {
						// Skip unneeded tags
						skipTag( parser );
					}
				}
			}
		} catch( IOException e ) {
			throw new EntitlementParserException( e );
		} catch( XmlPullParserException e ) {
			throw new EntitlementParserException( e );
		} finally {
			// Closes the stream whether parsing succeeded or failed. Close errors are swallowed so
			// they cannot replace the parse result or the exception already in flight.
			if( stream != null ) {
				try {
					stream.close();
				} catch( Exception e ) {}
			}
		}

		return response;
	}

	/**
	 * Expects an <entitlementsDetailsResponse> root. The ticket part is created up front so ticket
	 * fields can be set directly, while entitlements and integrators stay null unless their
	 * elements appear.
	 */
	public EntitlementsResponse parseEntitlementsResponse ( InputStream stream ) throws EntitlementParserException {

		EntitlementsResponse response = new EntitlementsResponse();
		response.ticketResponse = new TicketResponse();

		try {

			XmlPullParser parser = createParser( stream );

			parser.nextTag();

			parser.require( XmlPullParser.START_TAG, null, "entitlementsDetailsResponse" );

			while( parser.next() != XmlPullParser.END_TAG ) {

				if( parser.getEventType() == XmlPullParser.START_TAG ) {

					String name = parser.getName();

					if( name.equals( "ticket" ) ) { response.ticketResponse.ticket = readXmlTextNoFail( parser ); }
					else if( name.equals( "isLoggedIn" ) ) { response.ticketResponse.isLoggedIn = readTextAsBoolean( parser, false ); }
					else if( name.equals( "entitlements" ) ) { response.entitlements = parseEntitlements( parser ); }
					else if( name.equals( "integrators" ) ) { response.integrators = parseIntegrators( parser ); }
					else {
						// Skip unneeded tags
						skipTag( parser );
					}
				}
			}
		} catch( IOException e ) {
			throw new EntitlementParserException( e );
		} catch( XmlPullParserException e ) {
			throw new EntitlementParserException( e );
		} finally {
			if( stream != null ) {
				try {
					stream.close();
				} catch( Exception e ) {}
			}
		}

		return response;
	}

	/**
	 * Handles the receipt-specific cases first: 400 with INVALID_PURCHASE, INVALID_BROKER or
	 * PUBLICATION_CONFIGURATION, and 503 with STORE_DOWN. Each is logged and thrown. For example,
	 * 400 with INVALID_TICKET matches none of them, breaks out, and is thrown by the generic
	 * mapping instead.
	 */
	public void throwReceiptRegistrationError ( InputStream stream ) throws EntitlementException {

		ResponseError error = parseError( stream );
		LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
		payload.httpStatusCode = error.errorCode;

		// The builder is prepared before the switch, but send() runs only in branches that log, so
		// a case that throws without logging sends nothing.
		LoggingServiceParameterBuilder logBuilder = _loggingService.createLogBuilder().setClientEvent(
				LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION ).setClientEventErrorType( LoggingService.ClientEventErrorType.ENTITLEMENT ).setPayload(
				payload );

		switch( error.responseCode ) {

		case 400:
			if( "INVALID_PURCHASE".equals( error.errorCode ) ) {
				logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.INVALID_PURCHASE ).send();
				throw new ReceiptRegistrationException( ViewerExceptionCode.INVALID_PURCHASE, error.errorMessage, true );
			}
			if( "INVALID_BROKER".equals( error.errorCode ) ) {
				logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.INVALID_BROKER ).send();
				throw new ReceiptRegistrationException( ViewerExceptionCode.INVALID_BROKER, error.errorMessage, true );
			}
			if( PUBLICATION_CONFIGURATION.equals( error.errorCode ) ) {
				logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.PUBLICATION_CONFIGURATION ).send();
				throw new ReceiptRegistrationException( ViewerExceptionCode.PUBLICATION_CONFIGURATION, error.errorMessage, true );
			}
			break;
		case 503:
			if( "STORE_DOWN".equals( error.errorCode ) ) {
				logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.CANNOT_CONTACT_STORE ).send();
				throw new ReceiptRegistrationException( ViewerExceptionCode.STORE_DOWN, error.errorMessage, true );
			}
			break;
		}

		// Throws for the statuses it recognises and returns for the rest (such as 0, 403 or an
		// unmatched 400 code), which lets the line below throw UNKNOWN_ERROR.
		throwGenericEntitlementError( error );

		throw new ReceiptRegistrationException( ViewerExceptionCode.UNKNOWN_ERROR, error.errorMessage );
	}

	/**
	 * The only retrieval-specific case is 503 with VERIFICATION_FAILED, and it is thrown without
	 * logging. Every other 503 goes to the generic SERVICE_UNAVAILABLE mapping.
	 */
	public void throwEntitlementsRetrievalError ( InputStream stream ) throws EntitlementException {

		ResponseError error = parseError( stream );

		switch( error.responseCode ) {

		case 503:
			if( VERIFICATION_FAILED.equals( error.errorCode ) ) {
				throw new EntitlementsRetrievalException( ViewerExceptionCode.VERIFICATION_FAILED, error.errorMessage, true );
			}
			break;
		}

		throwGenericEntitlementError( error );

		throw new EntitlementsRetrievalException( ViewerExceptionCode.UNKNOWN_ERROR, error.errorMessage );
	}

	/**
	 * Has no cases of its own. Anything the generic mapping does not throw becomes an
	 * UNKNOWN_ERROR retrieval exception.
	 */
	public void throwTicketParseError ( InputStream stream ) throws EntitlementException {

		ResponseError error = parseError( stream );

		throwGenericEntitlementError( error );

		throw new EntitlementsRetrievalException( ViewerExceptionCode.UNKNOWN_ERROR, error.errorMessage );
	}

	/**
	 * Shared mapping for all three throw methods, applied after their own cases. A 400 with
	 * INVALID_TICKET or INVALID_ARGUMENTS is thrown without logging. 401, 404, 500 and 503 are
	 * logged and thrown whatever their error code, and anything else returns.
	 */
	private void throwGenericEntitlementError ( ResponseError error ) throws EntitlementException {

		LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
		payload.httpStatusCode = error.errorCode;

		LoggingServiceParameterBuilder logBuilder = _loggingService.createLogBuilder().setClientEvent(
				LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION ).setClientEventErrorType( LoggingService.ClientEventErrorType.ENTITLEMENT ).setPayload(
				payload );

		switch( error.responseCode ) {

		case 400:
			if( "INVALID_TICKET".equals( error.errorCode ) ) { throw new EntitlementException( ViewerExceptionCode.INVALID_TICKET,
					error.errorMessage, true ); }
			else if( "INVALID_ARGUMENTS".equals( error.errorCode ) ) { throw new EntitlementException(
					ViewerExceptionCode.INVALID_ARGUMENTS, error.errorMessage, true ); }
			break;
		case 401:
			logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.USER_NOT_SIGNED_IN ).send();
			// The only case in this mapping that passes false as the third constructor argument.
			throw new EntitlementException( ViewerExceptionCode.UNAUTHORIZED, error.errorMessage, false );
		case 404:
			logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE ).send();
			throw new EntitlementException( ViewerExceptionCode.NOT_FOUND, error.errorMessage, true );
		case 500:
			logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE ).send();
			throw new EntitlementException( ViewerExceptionCode.UNKNOWN_ERROR, error.errorMessage, true );
		// By this point, any caller-specific 503 code has been handled, so for example a 503 with
		// STORE_DOWN in the receipt path never reaches here.
		case 503:
			logBuilder.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE ).send();
			throw new EntitlementException( ViewerExceptionCode.SERVICE_UNAVAILABLE, error.errorMessage, true );
		}
	}

	/**
	 * Reads httpStatus, errorCode and errorMessage from the children of whatever root element
	 * comes first, without checking its name. Parser and read failures become EntitlementException
	 * with UNKNOWN_ERROR and a fixed message.
	 */
	private ResponseError parseError ( InputStream stream ) throws EntitlementException {

		ResponseError error = new ResponseError();

		try {

			XmlPullParser parser = createParser( stream );

			parser.nextTag();

			while( parser.next() != XmlPullParser.END_TAG ) {

				if( parser.getEventType() == XmlPullParser.START_TAG ) {

					String name = parser.getName();

					// The text "503" gives 503. Empty or non-numeric text makes Integer.parseInt
					// throw NumberFormatException, which is not caught here and so leaves the
					// calling throw method unchecked.
					if( name.equals( "httpStatus" ) ) { error.responseCode = Integer.parseInt( readXmlTextNoFail( parser ) ); }
					else if( name.equals( "errorCode" ) ) { error.errorCode = readXmlTextNoFail( parser ); }
					else if( name.equals( "errorMessage" ) ) { error.errorMessage = readXmlTextNoFail( parser ); }
					else {
						// Skip unneeded tags
						skipTag( parser );
					}
				}
			}
		} catch( XmlPullParserException xmlException ) {
			throw new EntitlementException( ViewerExceptionCode.UNKNOWN_ERROR, "Unable to parse server error message" );
		} catch( IOException ioException ) {
			throw new EntitlementException( ViewerExceptionCode.UNKNOWN_ERROR, "Trouble reading server error message" );
		} finally {
			if( stream != null ) {
				try {
					stream.close();
				} catch( Exception e ) {}
			}
		}

		return error;
	}

	/**
	 * Collects entitlements in document order and skips children with other names. An empty
	 * <entitlements/> yields an empty list, not null.
	 */
	private List<Entitlement> parseEntitlements ( XmlPullParser parser ) throws XmlPullParserException, IOException {

		List<Entitlement> result;

		parser.require( XmlPullParser.START_TAG, null, "entitlements" );

		result = new ArrayList<Entitlement>();
		while( parser.next() != XmlPullParser.END_TAG ) {

			if( parser.getEventType() == XmlPullParser.START_TAG ) {

				if( parser.getName().equals( "entitlement" ) ) {
					result.add( parseEntitlement( parser ) );
				} else {
					// Skip unneeded tags
					skipTag( parser );
				}
			}
		}

		return result;
	}

	/**
	 * Copies the source text into the type field. A subscriberInfo child writes its values into
	 * this same Entitlement, and if a tag repeats, the last value wins.
	 */
	private Entitlement parseEntitlement ( XmlPullParser parser ) throws XmlPullParserException, IOException {

		Entitlement entitlement;

		parser.require( XmlPullParser.START_TAG, null, "entitlement" );

		entitlement = new Entitlement();

		while( parser.next() != XmlPullParser.END_TAG ) {

			if( parser.getEventType() == XmlPullParser.START_TAG ) {

				String name = parser.getName();

				if( name.equals( "productId" ) ) { entitlement.productId = readXmlTextNoFail( parser ); }
				else if( name.equals( "source" ) ) { entitlement.type = readXmlTextNoFail( parser ); }
				else if( name.equals( "subscriberInfo" ) ) { parseSubscriberInfo( entitlement, parser ); }
				else {
					// Skip unneeded tags
					skipTag( parser );
				}
			}

		}

		return entitlement;
	}

	/**
	 * Same pattern as the entitlements list, but collects into a LinkedList. Order is preserved,
	 * and other child tags are skipped.
	 */
	private List<IntegratorDetails> parseIntegrators ( XmlPullParser parser ) throws XmlPullParserException, IOException {

		List<IntegratorDetails> result;

		result = new LinkedList<IntegratorDetails>();

		parser.require( XmlPullParser.START_TAG, null, "integrators" );

		while( parser.next() != XmlPullParser.END_TAG ) {

			if( parser.getEventType() == XmlPullParser.START_TAG ) {

				if( parser.getName().equals( "integratorDetails" ) ) {
					result.add( parseIntegratorDetails( parser ) );
				} else {
					// Skip unneeded tags
					skipTag( parser );
				}
			}
		}

		return result;
	}

	/**
	 * Maps integratorId to id and reads authToken. A child that is missing leaves its field null.
	 */
	private IntegratorDetails parseIntegratorDetails ( XmlPullParser parser ) throws XmlPullParserException, IOException {

		IntegratorDetails details;

		parser.require( XmlPullParser.START_TAG, null, "integratorDetails" );

		details = new IntegratorDetails();

		while( parser.next() != XmlPullParser.END_TAG ) {

			if( parser.getEventType() == XmlPullParser.START_TAG ) {

				String name = parser.getName();

				if( name.equals( "integratorId" ) ) { details.id = readXmlTextNoFail( parser ); }
				else if( name.equals( "authToken" ) ) { details.authToken = readXmlTextNoFail( parser ); }
				else {
					// Skip unneeded tags
					skipTag( parser );
				}
			}
		}

		return details;
	}

	/**
	 * Writes id into subscriberId and type into subscriberType on the entitlement passed in,
	 * rather than returning a new object.
	 */
	private void parseSubscriberInfo ( Entitlement entitlement, XmlPullParser parser )
			throws XmlPullParserException, IOException {

		parser.require( XmlPullParser.START_TAG, null, "subscriberInfo" );

		while( parser.next() != XmlPullParser.END_TAG ) {

			if( parser.getEventType() == XmlPullParser.START_TAG ) {

				String name = parser.getName();

				if( name.equals( "id" ) ) { entitlement.subscriberId = readXmlTextNoFail( parser ); }
				else if( name.equals( "type" ) ) { entitlement.subscriberType = readXmlTextNoFail( parser ); }
				else {
					// Skip unneeded tags
					skipTag( parser );
				}
			}
		}
	}
}
