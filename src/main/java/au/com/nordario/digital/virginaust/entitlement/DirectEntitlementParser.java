package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses Direct Entitlement XML documents.
 * 
 * <p>Example:</p>
 * 
 * <pre><code>
 *  &lt;?xml version="1.0" encoding="utf-8" ?&gt;
 *  &lt;result httpResponseCode="200" /&gt;
 *  &lt;authToken&gt;TM5TMO474BHEI&lt;/authToken&gt;
 * </code></pre>
 */
@Singleton
public class DirectEntitlementParser extends BaseXmlParser {
   /**
    * Constructor.
    */
   @Inject
   DirectEntitlementParser() { }
   
   /**
    * Constructs the XML payload string to send the username and password to the 
    * direct entitlement endpoint.
    * @param emailAddress email address part of the credentials payload
    * @param password password part of the credentials payload
    * @return payload XML string
    */
   public String createCredentialsPayload(String emailAddress, String password) 
                                                    throws DirectEntitlementParserException {
      
      // escape the credentials for use as XML element content
      Escaper escaper = XmlEscapers.xmlContentEscaper();
      // A null locale applies no localization to the formatting. Null credentials become empty
      // elements, and escaping keeps characters such as < and & from breaking the payload.
      return String.format((Locale) null, "<credentials>" +
                                    "<emailAddress>%s</emailAddress>" +
                                    "<password>%s</password>" +
                                 "</credentials>",
                           escaper.escape((emailAddress == null ? "" : emailAddress)), 
                           escaper.escape((password == null ? "" : password)));
   }
   
   /**
    * Parses the direct entitlement response XML stream into a 
    * {@link DirectEntitlementResponse}.
    * @param stream XML to parse
    * @return direct entitlement response 
    * @throws DirectEntitlementParserException can't parse XML
    */
   public DirectEntitlementResponse parseSignInResponse(InputStream stream) 
         throws DirectEntitlementParserException {
      
      // A null stream skips parsing and returns this default, with httpResponseCode -1 and null
      // token and errorCode.
      DirectEntitlementResponse response = new DirectEntitlementResponse();
      
      if (stream != null) {
         try {
            // start parsing
            XmlPullParser parser = createParser(stream);
            
            // Reading stops at the first END_TAG that next() returns.
            while (parser.next() != XmlPullParser.END_TAG) {
               
               // only looking for START_TAG node types
               if (parser.getEventType() == XmlPullParser.START_TAG) {
                  String node = parser.getName();
                  
                  // attributes of the result tag
                  if (node.equals("result")) {
                     // A missing or non-numeric httpResponseCode makes parseInt throw
                     // NumberFormatException, which is wrapped below.
                     response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                     // Stays null when the result tag has no errorCode attribute.
                     response.errorCode = parser.getAttributeValue(null, "errorCode");
                  }    
                  
                  // text field of the authToken tag
                  else if (node.equals("authToken")) {
                     response.token = this.readXmlTextNoFail(parser);
                  }
                  
                  // skip unwanted nodes to ignore them
                  else {
                     // Unrecognised elements are skipped so their content is not read as result or
                     // authToken.
                     this.skipTag(parser);
                  }
               }
            }
            
         } 
         catch (IOException e) {
            // IO, XML and number failures are all wrapped, so callers handle one exception type.
            throw new DirectEntitlementParserException(e);
         } 
         catch (XmlPullParserException e) {
            throw new DirectEntitlementParserException(e);
         }
         catch (NumberFormatException e) {
            throw new DirectEntitlementParserException(e);
         }
         finally {
            // The stream is closed after success and after failure alike. Errors from close are
            // ignored so they cannot hide the parse result or exception.
            if (stream != null) {
               try { stream.close(); } catch (Exception e) { }
            }
         }
      }
      
      return response;
      
   }
   
}
