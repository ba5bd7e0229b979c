package au.com.nordario.digital.virginaust.utils;

import android.util.Xml;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared helpers of the app's pull parsers.
 */
public class BaseXmlParser {
	/**
	 * A namespace-unaware parser over the stream, positioned before the document start.
	 */
	public static XmlPullParser createParser(InputStream data) throws XmlPullParserException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(data, null);
		return parser;
	}

	/**
	 * Skips the element the parser is on, children included, leaving it on that element's END_TAG.
	 */
	public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);

		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
	}

	/**
	 * Reads the text of the element the parser is on, never throwing ("" on any failure). The parser
	 * is left on the element's END_TAG, or on its first child's START_TAG when the element holds
	 * elements (the text returned is then whatever came before that child, e.g. whitespace).
	 */
	public static String readXmlTextNoFail(XmlPullParser parser) {
		String result = "";

		try {
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.next();
			}
		}
		catch (Exception e) {
			DpsLog.w(DpsLogCategory.UTILS, e, "Unable to read the text of an xml element.");
		}

		return result;
	}

	/**
	 * Reads the element's text as "true" or "false" (any case); other text gives defaultValue.
	 */
	public static boolean readTextAsBoolean(XmlPullParser parser, boolean defaultValue) {
		final String text = readXmlTextNoFail(parser).trim();

		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		return defaultValue;
	}
}
