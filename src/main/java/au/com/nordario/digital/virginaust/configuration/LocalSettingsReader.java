package au.com.nordario.digital.virginaust.configuration;

import android.content.Context;
import android.content.res.Resources;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the bundled application_settings raw resource into a flat map keyed by element path.
 */
@Singleton
class LocalSettingsReader {
	private Context _context = null;

	@Inject
    public LocalSettingsReader(Context context) {
		_context = context;
	}

	public Map<String, Object> getSettings() {

		// A new map on every call. Failures are logged, not thrown, so a partly filled or empty
		// map may be returned.
		HashMap<String, Object> settings = new HashMap<String, Object>();

		try {
			// Keys are paths below the Android element. Example: if <A> has no text, its child
			// <B>x</B> is stored as "A/B" -> "x".
			AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), settings);
		}
		catch (Resources.NotFoundException nfe) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", nfe);
		}
		catch (XmlPullParserException xppe) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", xppe);
		}
		catch (IOException ioe) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", ioe);
		}

		return settings;
	}

	/**
	 * Parser for the app settings xml.
	 */
	private static class AppSettingsXmlParser extends BaseXmlParser {
		public static void parseAppSettingsXml(InputStream data, Map<String, Object> settings) throws XmlPullParserException, IOException {
			XmlPullParser parser = createParser(data);

			parser.nextTag();
			try {
				// Starts on the root START_TAG, which is left unconsumed. The loop stops at the
				// first END_TAG reached at this level.
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_TAG) {

					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String name = parser.getName();

						if ("Settings".equals(name)) {
							// This is the root element, so we just skip it. Since we didn't consume the root tag, all the other settings should be valid.
						}
						else if ("Android".equals(name)) {
							// This is the android branch, so now we process that.
							processAndroidTag(parser, settings);
						}
						else {
							// This is an unknown root tag, so skip it.
							skipTag(parser);
						}
					}

					// Advance to the next element.
					eventType = parser.next();
				}
			}
			finally {
				try {
					if (data != null) {
						data.close();
					}
				}
				catch (Exception e) {
					// nop
				}
			}
		}

		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings) throws XmlPullParserException, IOException {
			// Steps past the Android start tag so processSubTag begins inside it.
			parser.next();

			processSubTag(parser, settings, "");
		}

		private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String key) throws XmlPullParserException, IOException {
			int eventType = parser.getEventType();

			// Returns at the first END_TAG at this level, the closing tag of the enclosing
			// element.
			while (eventType != XmlPullParser.END_TAG) {

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					final String name = parser.getName();
					// Only Rendition elements under a key starting with "SupportedRenditions"
					// count.
					boolean isRenditionTag = key.startsWith("SupportedRenditions") && name.equals("Rendition");

					// Before reading in all of the text as a string, we need to check to see if this is a rendition.
					if(isRenditionTag) {
						// Must run before readXmlTextNoFail, because attributes are readable only
						// while the parser sits on the start tag.
						processRenditionTag(parser, settings);
					}

					// Trimmed, so whitespace-only text counts as empty and sends parsing into the
					// children.
					String elemText = readXmlTextNoFail(parser).trim();

					// This needs to be added to the map twice. Once so we can check to see if a marketplace value has
					// been specified for customer service and the second time so we can use the exact value for other
					// purposes.
					if(key.startsWith("Marketplace") && (name.equals("GooglePlay") || name.equals("Amazon") || name.equals("Samsung"))) {
						// Only these three names set "Marketplace"; the element's own text is
						// still stored under its path key below.
						settings.put("Marketplace", name);
					}

					if (!Strings.isNullOrEmpty(elemText)) {
						// A later element with the same path overwrites the earlier value.
						settings.put(key.concat(name), elemText);
					}
					else {
						// There was no text in the element. Try sub-elements.
						processSubTag(parser, settings, key.concat(name + "/"));
					}
				}

				eventType = parser.next();
			}
		}

		/**
		 * Always make sure the Settings map only has one element with the key "SupportedRenditions" that is a list of
		 * TargetDimensions.
		 */
		@SuppressWarnings("unchecked")
		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings) {
			final String shortEdgeAsStr = parser.getAttributeValue(null, "ShortEdge");
			final String longEdgeAsStr = parser.getAttributeValue(null, "LongEdge");

			// A rendition with either attribute missing is dropped silently; non-numeric values
			// parse to null and are dropped too.
			if(shortEdgeAsStr != null && longEdgeAsStr != null) {
				final Integer shortEdge = Ints.tryParse(shortEdgeAsStr);
				final Integer longEdge = Ints.tryParse(longEdgeAsStr);

				// Both values need to be valid, or we cannot use the rendition.
				if(shortEdge != null && longEdge != null) {
					Collection<TargetDimension> renditions = (Collection<TargetDimension>)settings.get("SupportedRenditions");

					// The list is created on the first valid rendition, so the key is absent when
					// none is valid.
					if(renditions == null) {
						renditions = new ArrayList<TargetDimension>();
						settings.put("SupportedRenditions", renditions);
					}

					try {
						// Arguments are long edge then short edge, the reverse of the attribute
						// reads above. Dimensions the constructor rejects are logged and dropped.
						renditions.add(new TargetDimension(longEdge, shortEdge));
					}
					catch(IllegalArgumentException e) {
						DpsLog.e(DpsLogCategory.SETTINGS, e);
					}
				}
			}
		}
	}
}
