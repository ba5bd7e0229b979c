/*
 * Holds every attribute an analytics event can carry as public mutable fields, which callers fill
 * in at collection points and read when the event is reported. Each event starts with one
 * TrackEventType and may gain more in eventTypes; getName reads the first, and getEventsString
 * turns the whole list into a comma-separated eventX string. The two static duplicate methods
 * build a new event of another type from an existing one, copying either just the app-state fields
 * or most tracker and event fields as well.
 */
package au.com.nordario.digital.virginaust.analytics;

import android.app.Activity;

import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;

import java.util.LinkedList;
import java.util.List;

/**
 * Captures a complete set of possible tracking data elements. Appropriate
 * values are specified for the required category of event being reported upon
 */
public class TrackEvent{

	// The following data attributes are from the base App state
	public String publicationId;
	public String segmentId;
	public String visitorId;
	public String viewerVersion;		// viewer version number
	public String applicationVersion;	// app version number
	public String osVersion; 			// android version
	public AnalyticsOrientation orientation;
	public NetworkStatus networkStatus;
	public AnalyticsMarketPlace distributionChannel;
	public AnalyticsMarketPlace marketplace;
	public ViewerType viewerType;
	public String currencyCode;
	public String charSet;
	public String reportSuiteId;
	public String trackerServer;

	// The following data are captured from the Tracker State
	public String folioFulfillmentId;
	public String stackId;
	public String screenId;
	public String contentTitle;
	public PurchaseType purchaseType;
	public String subscriberId;
	public String subscriberType;

	/**
	 * This event context is used to help navigate through given track event hierarchy
	 * For example, it can be Folio title, Stack title, Screen Title.
	 */
	public String eventContext;
	public String contentType;

	// The following additional data attributes are specific to the eventType being reported upon, and have to be set at data collection points
	public String folioName;
	public String stackTitle;
	public String adTitle;
	public String sharingMode;
	public String videoName;
	public String url;
	public UrlDestination urlDestination;

	public double videoLength;
	public double videoOffset;
	/**
	 * Starts at -1 while videoLength and videoOffset start at 0, and neither duplicate method
	 * copies it, so a copy always goes back to -1.
	 */
	public double videoTimePlayed = -1;
	
	/**
	 * Number of purchased folio.
	 */
	public int units = 1;

	/**
	 * Each EVent object can have multiple  eventTypes.
	 */
	public List<TrackEventType> eventTypes = new LinkedList<TrackEventType>();

	/**
	 * Additional properties 
	 */
	public String overlayName;
	public OverlayType overlayType;
	
	public OverlayType triggeringOverlayType;
	public String triggeringOverlayId;
	public boolean isChangingConfigurations = false;
	
	public AnalyticsFolioDownloadErrorType errorType;
	public AnalyticsFolioDownloadPathingState downloadState;
	
	public String broker;
	public String price;
	
	public String custom1;
	public String custom2;
	public String custom3;
	public String custom4;
	public String custom5;
	public String custom6;
	public String custom7;
	public String custom8;
	public String custom9;
	public String custom10;
	
	public String productId;
	public String startupSource;
	
	public String pushNotificationId;
	public EngagementType engagementType;
	public String pushNotificationType;
	
	public LayoutType folioLayoutType;
	public SupportedOrientations folioSupportedOrientations;
	
	public Activity activity;
	public String activityClassName;
	public String downloadSource;

	/**
	 * Adds the given type as the first element, which getName and the first entry of
	 * getEventsString depend on; callers append further types through the public list.
	 */
	public TrackEvent(TrackEventType trackEventType){
		eventTypes.add(trackEventType);
	}
	
	/**
	 * Uses the descriptive name of the first type, such as "App Startup" for APP_START, not its
	 * eventX key.
	 */
	public String getName(){		
		return eventTypes.get(0).toString();
	}
	
	/**
	 * Joins the eventX key of each type in list order. A list of APP_START then FOLIO_CONTENT_VIEW
	 * gives "event1,event2", and a list holding FOLIO_PURCHASE_START gives "event6,purchase".
	 * Helper types with index 0 add "event0", and duplicate types are not removed.
	 */
	public String getEventsString(){
		boolean hasPurchaseEvent = false;
		StringBuffer sb = new StringBuffer();
		
		for (TrackEventType event : eventTypes) {
			sb.append(event.getKey() + ",");
			
			if (event == TrackEventType.FOLIO_PURCHASE_START || event == TrackEventType.FOLIO_PURCHASE_COMPLETE) {
				hasPurchaseEvent = true;
			}
		}
		// Purchase start/complete events are additionally reported as "purchase".
		if (!hasPurchaseEvent){
			// Drops the trailing comma; an empty eventTypes list would make the length -1 here and
			// throw.
			sb.setLength(sb.length() - 1);
		} else {
			// The comma left by the loop separates the last key from "purchase", so this branch
			// needs no trimming.
			sb.append("purchase");
		}

		return sb.toString();
	}

	/**
	 * Copies only the app-state block (publication, visitor, versions, device and report
	 * settings); every tracker-state and event-specific field of the copy keeps its initial value,
	 * including units 1 and videoTimePlayed -1.
	 */
	public static TrackEvent duplicateEventWithBasicProperties(TrackEvent event, TrackEventType trackEventType)
	{
		TrackEvent duplicateEvent = new TrackEvent(trackEventType);

		duplicateEvent.publicationId = event.publicationId;
		duplicateEvent.segmentId = event.segmentId;
		duplicateEvent.visitorId = event.visitorId;
		duplicateEvent.viewerVersion = event.viewerVersion;
		duplicateEvent.applicationVersion = event.applicationVersion;
		duplicateEvent.osVersion = event.osVersion;
		duplicateEvent.orientation = event.orientation;
		duplicateEvent.networkStatus = event.networkStatus;
		duplicateEvent.distributionChannel = event.distributionChannel;
		duplicateEvent.marketplace = event.marketplace;
		duplicateEvent.viewerType = event.viewerType;
		duplicateEvent.currencyCode = event.currencyCode;
		duplicateEvent.charSet = event.charSet;
		duplicateEvent.reportSuiteId = event.reportSuiteId;
		duplicateEvent.trackerServer = event.trackerServer;

		return duplicateEvent;
	}

	/**
	 * Starts from the basic copy and adds the tracker-state and event-specific fields. Fields not
	 * assigned here keep their initial values on the copy: videoTimePlayed, units,
	 * triggeringOverlayType, triggeringOverlayId, isChangingConfigurations, productId,
	 * folioLayoutType, folioSupportedOrientations, activity and activityClassName. The copy's
	 * eventTypes holds only the new trackEventType, not the source's other types.
	 */
	public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType trackEventType){

		TrackEvent duplicateEvent = duplicateEventWithBasicProperties(event, trackEventType);

		duplicateEvent.folioFulfillmentId = event.folioFulfillmentId;
		duplicateEvent.stackId = event.stackId;
		duplicateEvent.screenId = event.screenId;
		duplicateEvent.contentTitle = event.contentTitle;

		duplicateEvent.overlayName = event.overlayName;
		duplicateEvent.overlayType  = event.overlayType;
		duplicateEvent.eventContext = event.eventContext;

		duplicateEvent.folioName = event.folioName;
		duplicateEvent.adTitle = event.adTitle;
		duplicateEvent.contentType = event.contentType;
		duplicateEvent.stackTitle = event.stackTitle;
		
		duplicateEvent.purchaseType = event.purchaseType;
		duplicateEvent.subscriberId = event.subscriberId;
		duplicateEvent.subscriberType = event.subscriberType;
				
		duplicateEvent.errorType = event.errorType;
		duplicateEvent.downloadState = event.downloadState;
		
		duplicateEvent.sharingMode = event.sharingMode;
		
		duplicateEvent.videoName = event.videoName;
		duplicateEvent.url = event.url;
		duplicateEvent.urlDestination = event.urlDestination;
		duplicateEvent.videoLength = event.videoLength;
		duplicateEvent.videoOffset = event.videoOffset;
		duplicateEvent.broker = event.broker;
		duplicateEvent.price = event.price;
		
		duplicateEvent.custom1 = event.custom1;
		duplicateEvent.custom2 = event.custom2;
		duplicateEvent.custom3 = event.custom3;
		duplicateEvent.custom4 = event.custom4;
		duplicateEvent.custom5 = event.custom5;
		duplicateEvent.custom6 = event.custom6;
		duplicateEvent.custom7 = event.custom7;
		duplicateEvent.custom8 = event.custom8;
		duplicateEvent.custom9 = event.custom9;
		duplicateEvent.custom10 = event.custom10;
		
		duplicateEvent.startupSource = event.startupSource;

		duplicateEvent.pushNotificationId = event.pushNotificationId;
		duplicateEvent.engagementType = event.engagementType;
		duplicateEvent.pushNotificationType = event.pushNotificationType;
		duplicateEvent.downloadSource = event.downloadSource;

		return duplicateEvent;
	}

}
