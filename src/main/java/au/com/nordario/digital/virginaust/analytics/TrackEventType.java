package au.com.nordario.digital.virginaust.analytics;

import java.util.EnumSet;

/**
 * Sets out all the naming required for the event identifier that 
 * needs to given data collection. This identifier is reported as
 * the 'eventX' variable.
 *
 */
public enum TrackEventType {

	//Events
	// Helper Events
	ANALYTICS_ENABLED 		("Helper Event"								,null		,0	), // 0
	// App Events
	APP_INSTALL				("App Installation"							,"AppInstall",3	), //E3
	APP_START				("App Startup"								,"AppStartup",1	), //E1
	/**
	 * Most short names are padded with trailing spaces to ten characters. The spaces are part of
	 * what getShortEventName returns.
	 */
	APP_CLOSE				("App Close"								,"AppClose  " ,5	), //E5
	APP_URL_CLICK 			("URL Clicks"								,"URLClicks " ,31), //E31
	// Folio Events
	FOLIO_PURCHASE_START	("Issue Purchase Started"					,"PurStart  "  ,6	), //E6
	FOLIO_PURCHASE_COMPLETE	("Issue Purchase Completed"					,"PurComplet"  ,7	), //E7
	FOLIO_DOWNLOAD_START	("Issue Download Started"					,"DldStart  "  ,8	), //E8
	FOLIO_DOWNLOAD_COMPLETE	("Issue Download Completed"					,"DldComplet"  ,9	), //E9
	FOLIO_DOWNLOAD_FAIL		("Issue Download Terminal Error"			,"DldTermErr"  ,10	), //E10
	AUDIO_STARTED			("Audio Started"							,"AudioStart" ,13	), //E13
	AUDIO_STOPPED			("Audio Stopped"							,"AudioStop " , 14	),	//E14
	
	FOLIO_DOWNLOAD_RECOVERABLE_ERROR	("Issue Download Recoverable Error"	,"DldRecErr " ,28	), //E28
	FOLIO_DOWNLOAD_CANCEL	("Issue Download Cancelled"					,"DldCancel " 	,26	), //E26
	FOLIO_DOWNLOAD_HELPER	("Issue Download State"						,"DldState  "	,29	), //E29
	FOLIO_DOWNLOAD_RESUME	("Issue Download Resume"					,"DldResume "	,0	), //Helper event
	FOLIO_DOWNLOAD_PAUSE	("Issue Download Pause (Helper)"			,"DldPause"	 	,0	), //Helper event

	FOLIO_LOADED			("Helper Event"								,null		,0	), //Helper event
	FOLIO_CONTENT_VIEW		("Content View"								,"ContView  "  ,2	), //E2
	FOLIO_CONTENT_BROWSE	("Content Browse"							,"ContBrowse"  ,4	), //E4
	FOLIO_AD_VIEW			("Ad View"									,"AdView    "  ,24	), //E24
	FOLIO_EDIT_VIEW			("Edit View"								,"EditView  "  ,35	), //E35
	FOLIO_VIDEO_START		("Video Started"							,"VideoStart" ,11	), //E11
	FOLIO_VIDEO_RESUME		("Video Resume (Helper)"					,"VideoResum" ,0	), //Helper event
	FOLIO_VIDEO_SEGMENT		("Video Segment"							,"VideoSeg  " ,0	), //Helper event
	FOLIO_VIDEO_PAUSE		("Video Pause (Helper)"						,"VideoPause"  ,0	), //Helper event
	FOLIO_VIDEO_STOP		("Video Stopped"							,"VideoStop"   ,12	), //E12
	FOLIO_AUDIO_START		("Audio Started"							,"AudioStart"  ,13	), //E13
	FOLIO_AUDIO_STOP		("Audio Stopped"							,"AudioStop "  ,14	), //E14
	FOLIO_OVERLAY_START		("Overlay Started"							,"OverStart"   ,15	), //E15
	FOLIO_OVERLAY_STOP		("Overlay Stopped"							,"OverStop"    ,16	), //E16
	FOLIO_SOCIAL_SHARE		("Article Social Share"						,"SocialShar"  ,27	), //E27
	FOLIO_ARTICLE_END_REACHED ("End of article reached"					,"EndArticle"  ,30	), //E30
	FOLIO_URL_CLICK			  ("URL Clicks"								,"URLClicks"   ,31	), //E31
	// Custom Events
	CUSTOM					("Helper Event"								,null,0 ), /* For any customisation that needs to be made */	

	CUSTOM_EVENT1 			("Custom Event 1"							,"CustEvent1", 46 ),
	CUSTOM_EVENT2 			("Custom Event 2"							,"CustEvent2", 47 ),
	CUSTOM_EVENT3 			("Custom Event 3"							,"CustEvent3", 48 ),
	CUSTOM_EVENT4 			("Custom Event 4"							,"CustEvent4", 49 ),
	CUSTOM_EVENT5 			("Custom Event 5"							,"CustEvent5", 50 ),
	CUSTOM_EVENT6 			("Custom Event 6"							,"CustEvent6", 96 ),
	CUSTOM_EVENT7 			("Custom Event 7"							,"CustEvent7", 97 ),
	CUSTOM_EVENT8 			("Custom Event 8"							,"CustEvent8", 98 ),
	CUSTOM_EVENT9 			("Custom Event 9"							,"CustEvent9", 99 ),
	CUSTOM_EVENT10 			("Custom Event 10"							,"CustEvent10",100),
	// Activity lifecycle helper events
	ACTIVITY_START			("Helper Start Activity"					,null,0 ),
	ACTIVITY_PAUSE			("Helper Pause Activity"					,null,0 ),
	ACTIVITY_RESUME			("Helper Resume Activity"					,null,0 ),
	ACTIVITY_STOP			("Helper Stop Activity"						,null,0 ),
	ACTIVITY_DESTROYED		("Helper Event"								,null,0 ),
	;

	/**
	 * Only the FOLIO_ variants count as folio related. AUDIO_STARTED, AUDIO_STOPPED,
	 * FOLIO_VIDEO_SEGMENT and the download and purchase events are not in this set.
	 */
	private static EnumSet<TrackEventType> folioRelatedEvents = EnumSet.of(
			FOLIO_AD_VIEW,
			FOLIO_AUDIO_START,
			FOLIO_AUDIO_STOP,
			FOLIO_CONTENT_BROWSE,
			FOLIO_CONTENT_VIEW,
			FOLIO_EDIT_VIEW,
			FOLIO_OVERLAY_START,
			FOLIO_OVERLAY_STOP,
			FOLIO_SOCIAL_SHARE,
			FOLIO_URL_CLICK,
			FOLIO_VIDEO_PAUSE,
			FOLIO_VIDEO_START,
			FOLIO_VIDEO_STOP,
			FOLIO_VIDEO_RESUME,
			FOLIO_ARTICLE_END_REACHED
			);

	private final String _name;
	private final String _shortName;
	private final int _index;

	/**
	 * _index is the number getKey reports and is independent of declaration order. Several
	 * constants share an index, e.g. AUDIO_STARTED and FOLIO_AUDIO_START both give event13, so a
	 * key does not identify one constant.
	 */
	TrackEventType(String name, String shortName, int index){
		this._name = name;
		this._shortName = shortName;
		this._index = index;
	}
	
	public static boolean isFolioRelatedEvent (TrackEventType trackEventType){
		// EnumSet.contains returns false for null, so a null type is not folio related.
		return folioRelatedEvents.contains(trackEventType);
	}

	/**
	 * Returns the display name, not the constant name. Several helpers share "Helper Event".
	 */
	public String toString(){
		return this._name;
	}

	/**
	 * Used to get the eventX associated with event type.
	 * @return String eventX
	 */
	public String getKey(){
		// Every helper event with index 0 gives "event0".
		return "event"+this._index;
	}

	/**
	 * Used to get the short title for the event.
	 * @return String short name if exist for the event.
	 */
	public String getShortEventName(){
		return this._shortName;
	}
}
