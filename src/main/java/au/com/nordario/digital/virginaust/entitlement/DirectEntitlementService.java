package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs the user in with the Direct Entitlement system to obtain an authentication token.
 */
@Singleton
public class DirectEntitlementService {
   
   private HttpUtils _httpUtils;
   private SettingsService _settingsService;
   private DeviceUtils _deviceUtils;
   private DirectEntitlementParser _xmlParser;
   
   /**
    * Constructor.
    * @param signalFactory signal factory
    * @param httpUtils HTTP utilities
    * @param settingsService configuration settings service
    * @param deviceUtils device utilities
    * @param xmlParser xml parser
    */
   @Inject
   public DirectEntitlementService(SignalFactory signalFactory,
                                   HttpUtils httpUtils, 
                                   SettingsService settingsService,
                                   DeviceUtils deviceUtils,
                                   DirectEntitlementParser xmlParser) {
      
      this._httpUtils = httpUtils;
      this._settingsService = settingsService;
      this._deviceUtils = deviceUtils;
      this._xmlParser = xmlParser;
      
   }
   
   /**
    * Signs in with the user's credentials at the direct entitlement server. 
    * <p> 
    * If the server returns an unsuccessful (non HTTP 2xx family) response, 
    * only the HTTP response code of the returned response is set.
    * </p>
    * @param email Email AKA username of the user
    * @param password Password of the user
    * @return DirectEntitlementResponse, never null
    * @throws Exception the request or the parsing of the response failed
    */
   public DirectEntitlementResponse getToken(final String email, final String password) throws Exception {
      
      HttpURLConnection connection = null;
      DirectEntitlementResponse directEntitlementResponse = new DirectEntitlementResponse();
      
      // Both values must be non-empty, or no request is made and the default response is returned
      // with httpResponseCode -1.
      if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password)) {
         
         List<NameValuePair> params = new ArrayList<NameValuePair>();
         String payload = null;
         String method = "GET";
         
         // This setting decides how the credentials travel. With 1 they go as request parameters
         // on a GET, and with 2 as an XML body on a POST. Any other value sends a GET carrying
         // only the app and device parameters.
         int version = this._settingsService.getInteger("Endpoints/DirectEntitlementVersion");
         
         // Direct Entitlement API Version 1
         if (version == 1) {
            method = "GET";
            params.add(new BasicNameValuePair("emailAddress", email));
            params.add(new BasicNameValuePair("password", password));
         }
         
         // Direct Entitlement API Version 2
         else if (version == 2) {
            method = "POST";
            payload = this._xmlParser.createCredentialsPayload(email, password);
         }
         
         // These three are added after the credentials, so in version 1 they follow emailAddress
         // and password.
         params.add(new BasicNameValuePair("appId", this._deviceUtils.getApplicationId()));
         params.add(new BasicNameValuePair("appVersion", this._deviceUtils.getMarketingVersion()));
         params.add(new BasicNameValuePair("uuid", this._deviceUtils.getDeviceId()));
         
         try {
            // start the direct entitlement network request
            String url = this._settingsService.getString("Endpoints/DirectEntitlement");
            
            // Without an endpoint no request is made and the response keeps httpResponseCode -1.
            if (!Strings.isNullOrEmpty(url)) {
               
               List<Header> headers = new ArrayList<Header>();
               headers.add(new BasicHeader("Accept", "application/xml"));
               
               // The sign-in path is appended to the configured endpoint. The body and its content
               // type apply only when a payload was built.
               connection = this._httpUtils.createConnection(UriUtils.combinePathParts(url, "/SignInWithCredentials"), 
                                                             params, 
                                                             payload, 
                                                             headers, 
                                                             "application/xml", 
                                                             method, 
                                                             0L);
               
               if (connection != null) {
                  
                  connection.connect();
                  
                  // getResponseCode sends the request if needed and reads the status line.
                  int status = connection.getResponseCode();
                  
                  // On success every field comes from the XML body. httpResponseCode is then the
                  // result tag attribute, not the HTTP status.
                  if (HttpUtils.isHttpSuccessful(status)) {
                     // parse the DE XML response
                     directEntitlementResponse = this._xmlParser.parseSignInResponse(connection.getInputStream());
                  }
                  else {
                     // On failure only the HTTP status is recorded, and token and errorCode stay
                     // null.
                     directEntitlementResponse.httpResponseCode = status;
                     DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", status);
                  }
                  
               }
               else {
                  DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", url);
               }
               
            }
            else {
               DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
            }
               
         }
         finally {
            
            // Disconnect runs even when parsing throws, and the exception then propagates to the
            // caller.
            if (connection != null) {
               connection.disconnect();
            }
            
         }
         
         // Keeps the documented promise that the return value is never null.
         if (directEntitlementResponse == null) {
            directEntitlementResponse = new DirectEntitlementResponse();
         }
         
      }
      else {
         DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
      }
      
      return directEntitlementResponse;
      
   }
   
}
