package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.library.operation.FolioPurchase;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationOwner;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the JS APIs that send {@link Folio} data to JS.
 * <ul>
 * <li>Listens for {@link Folio} changes and sends the changed properties as an update.</li>
 * </ul>
 */
public abstract class FolioApiService extends JsApiService
{
  
  /**
   * Only these properties on the folio have implications for the state of the folio from the JS APIs.
   * These properties are tested for when receiving an update from the Folio; if any of them changed,
   * the folio state is sent along with the update.
   */
  protected static final List<String> FOLIO_STATE_PROPERTIES = Arrays.asList(new String[] {"currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase"});
  
  /**
   * This map allows resolving the name of a property in the Folio model as well as the
   * name to be used when sending the JS JSON.
   */
  protected static final Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>()
  {{
    put("id", "id");
    put("downloadSize", "downloadSize");
    put("magazineTitle", "title");
    put("canDownload", "isDownloadable");
    put("isViewable", "isViewable");
    put("canArchive", "isArchivable");
    put("canUpdate", "isUpdatable");
    put("productId", "productId");
    put("folioNumber", "folioNumber");
    put("date", "publicationDate");
    put("description", "folioDescription");
    put("price", "price");
    put("filter", "filter");
    put("targetDimensions", "targetDimensions");
    put("canPurchase", "isPurchasable");
    put("entitlementType", "entitlementType");
    put("hasSections", "hasSections");
    put("isFree", "broker");
    put("isCompatible", "isCompatible");
    put("state", "state");
    put("currentTransactions", "currentTransactions");
    put("isThirdPartyEntitled", "isThirdPartyEntitled");
    put("storeDescription", "description");
  }};
  
  private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
  private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

  protected void init()
  {
    _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
    {
      @Override
      public void onDispatch(List<PropertyChange<Folio>> item)
      {
        onFolioChanged(item);
      }
    };
    
    _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>()
    {
      @Override
      public void onDispatch(List<Operation<?>> item)
      {
        onFolioCurrentOperationsChanged(item);
      }
    };
  }

  /**
   * All JS APIs that access the {@link Folio} object need to dispatch data to JS. Each of these APIs
   * enforces the same standard when sending reply data for a {@link Folio}, so we should define the
   * method to handle sending that data in a base class.
   * 
   * @param json
   */
  protected abstract void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException;

  /**
   * When a {@link Folio} change event amount of property changes event is dispatched, build a JSON
   * object from these properties and dispatch this object through the JS API for communication.
   *
   * @param changes
   */
  protected void onFolioChanged(List<PropertyChange<Folio>> changes)
  {
    try
    {
      JSONObject json = new JSONObject();
      Folio folio = null;
      boolean stateChanged = false;
      
      for (PropertyChange<Folio> change : changes)
      {
        if (folio == null)
        {
          folio = change.getChangedObject();
        }
        
        // Resolve the name of the property
        String resolvedName = FOLIO_PROP_NAME_MAP.get(change.getPropertyName());
        Object value = getFolioJsonValue(folio, change.getPropertyName(), change.getNewValue());
        
        if (resolvedName != null && value != null)
        {
          // If there is a possibility to be included in the JS update,
          // add this to the JSON object.
          json.put(resolvedName, value);
        }
        
        if (FOLIO_STATE_PROPERTIES.contains(change.getPropertyName()))
        {
          stateChanged = true;
        }
        
        // Transmit the value of "third party entitlement" whenever a "entitlementType" change occurs.
        if ("entitlementType".equals(change.getPropertyName()))
        {
          json.put("isThirdPartyEntitled", getFolioJsonValue(folio, "isThirdPartyEntitled", null));
        }
        
        // JS only cares about the broker notion, the app keeps using "no charge" like it previously did
        // isFree is the same as no charge or broker store
        // If it becomes free, we also need to send price and entitlementType
        if ("isFree".equals(change.getPropertyName()))
        {
          json.put("price", getFolioJsonValue(folio, "price", null));
          json.put("entitlementType", getFolioJsonValue(folio, "entitlementType", null));
        }
      }
      
      if (stateChanged)
      {
        json.put("state", getFolioState(folio));
      }

      // Send a data update if there is valid data
      // The folio should be non-null according to the changes, but lets be extra careful
      if (folio != null && json.length() > 0)
      {
        sendFolioUpdate(json, folio);
      }
    }
    catch (JSONException e)
    {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
    }
  }

  protected void onFolioCurrentOperationsChanged(List<Operation<?>> item)
  {
    if (item.size() > 0)
    {
      // Get current operations from the folio and query keys
      OperationOwner operationOwner = item.get(0).getOwner();
      if (operationOwner instanceof Folio)
      {
        Folio folio = (Folio) operationOwner;
        
        // Create JSONArray
        JSONArray currentTransactions = new JSONArray();
        for (String key : folio.getCurrentOperations().keySet())
        {
          currentTransactions.put(key);
        }

        // Create currentTransactions property and set it to the JSONArray we created
        JSONObject json = new JSONObject();
        try
        {
          json.put("currentTransactions", currentTransactions);
          sendFolioUpdate(json, folio);
        }
        catch (JSONException e)
        {
          DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
      }
    }
  }

  /**
   * Adds the required {@link Signal} handlers to a {@link Folio} object
   * 
   * @param folio
   */
  protected void addFolioSignals(Folio folio)
  {
    if (folio != null)
    {
      folio.getChangedSignal().add(_folioChangedHandler);
      folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
      folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
    }
  }

  /**
   * Removes the required {@link Signal} handlers from a {@link Folio} object
   * 
   * @param folio
   */
  protected void removeFolioSignals(Folio folio)
  {
    if (folio != null)
    {
      folio.getChangedSignal().remove(_folioChangedHandler);
      folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
      folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
    }
  }

  /**
   * The data sent to JS for an {@link Folio} is most required in a few of the JS Apis that get created. This
   * handles extracting values from the Folio object and creating a JSONObject for sending to JS.
   * 
   * @param folio
   * @return A {@link JSONObject} describing the folio.
   * @throws JSONException
   */
  protected JSONObject getFolioJson(Folio folio) throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("type", "Folio");
    
    for (Map.Entry<String, String> entry : FOLIO_PROP_NAME_MAP.entrySet())
    {
      Object value = getFolioJsonValue(folio, entry.getKey(), null);
      json.put(entry.getValue(), value);
    }
    
    return json;
  }
  
  protected String getFolioBroker(Folio folio)
  {
    return folio.isFree() ? "noChargeStore" : "appleStore";
  }
  
  /**
   * Determines the folios current state as an integer code.
   * 
   * @param folio
   * @return The {@link Integer} value that represents the folio state, or null while archiving
   */
  protected Integer getFolioState(Folio folio)
  {
    Operation currentOp = folio.getCurrentStateChangingOperation();
    Integer state = 0;
    
    if (currentOp != null)
    {
      if (currentOp instanceof BaseFolioDownload)
      {
        state = 201;
      }
      else if (currentOp instanceof FolioPurchase)
      {
        state = 101;
      }
      else if (currentOp instanceof FolioArchive)
      {
        return null;
      }
    }
    
    if (state == 0)
    {
      if (folio.isInstalled())
      {
        state = 1000;
      }
      else if (folio.canDownload())
      {
        state = 200;
      }
      else if (folio.canPurchase())
      {
        state = 100;
      }
      else
      {
        state = 50;
      }
    }
    
    return state;
  }
  
  /**
   * Maps the entitlement type of an {@link Folio} to a numeric value for sending to JS.
   * 
   * @param folio
   * @return The integer value that represents this state
   */
  protected int getFolioEntitlementType(Folio folio)
  {
    // == Entitlement Type Map (JS Side) ==
    // 0 -> Undefined
    // 1 -> Free
    // 2 -> Store Purchase
    // 3 -> Subscription
    // 4 -> Third Party
    // 5 -> Promotion
    String entitlementType = folio.getEntitlementType();
    if (!Strings.isNullOrEmpty(entitlementType))
    {
      if (entitlementType.equals("free"))
      {
        return 1;
      }
      else if (entitlementType.equals("receipt"))
      {
        return 2;
      }
      else if (entitlementType.equals("subscription"))
      {
        return 3;
      }
      else if (entitlementType.equals("integrator"))
      {
        return 4;
      }
      else if (entitlementType.equals("promotion"))
      {
        return 5;
      }
    }
    else
    {
      // Assume that if the entitlement type is null the folio is free
      if (folio.isFree())
      {
        return 1;
      }
    }
    return 0;
  }
  
  protected String getFolioPrice(Folio folio)
  {
    // If the folio is free then use the free label as the price
    return folio.isFree() ? MainApplication.getAppContext().getResources().getString(R.string.free) : folio.getPrice();
  }

  /**
   * Get the JSON compatible property value based on the name of the property
   * 
   * @param folio
   * @param propertyName
   * @param newValue
   * @return
   */
  protected Object getFolioJsonValue(Folio folio, String propertyName, Object newValue)
  {
    Object value = null;
                
    if (propertyName.equals("id"))
    {
        value = newValue != null ? newValue : folio.getId();
    }
    else if (propertyName.equals("downloadSize"))
    {
        value = newValue != null ? newValue : folio.getDownloadSize();
    }
    else if (propertyName.equals("magazineTitle"))
    {
        value = newValue != null ? newValue : folio.getMagazineTitle();
    }
    else if (propertyName.equals("canDownload"))
    {
        value = newValue != null ? newValue : folio.canDownload();
    }
    else if (propertyName.equals("isViewable"))
    {
        value = newValue != null ? newValue : folio.isViewable();
    }
    else if (propertyName.equals("canArchive"))
    {
        value = newValue != null ? newValue : folio.canArchive();
    }
    else if (propertyName.equals("canUpdate"))
    {
        value = newValue != null ? newValue : folio.canUpdate();
    }
    else if (propertyName.equals("canPurchase"))
    {
        value = newValue != null ? newValue : folio.canPurchase();
    }
    else if (propertyName.equals("productId"))
    {
        value = newValue != null ? newValue : folio.getProductId();
    }
    else if (propertyName.equals("folioNumber"))
    {
      value = newValue != null ? newValue : folio.getFolioNumber();
    }
    else if (propertyName.equals("date"))
    {
      if (newValue != null && newValue instanceof Date)
      {
        value = ((Date) newValue).getTime();
      }
      else
      {
        value = folio.getDate() != null ? folio.getDate().getTime() : null;
      }
    }
    else if (propertyName.equals("description"))
    {
      value = newValue != null ? newValue : folio.getDescription();
    }
    else if (propertyName.equals("filter"))
    {
      value = newValue != null ? newValue : folio.getFilter();
    }
    else if (propertyName.equals("targetDimensions"))
    {
      value = newValue != null ? newValue : folio.getTargetDimensions() == null ? null : folio.getTargetDimensions().toString();
    }
    else if (propertyName.equals("isCompatible"))
    {
        value = newValue != null ? newValue : folio.isCompatible();
    }
    else if (propertyName.equals("hasSections"))
    {
      value = false;
    }
    else if (propertyName.equals("isFree"))
    {
      // JS only cares about the broker notion, the app keeps using "no charge" like it previously did
      value = getFolioBroker(folio);
    }
    else if (propertyName.equals("price"))
    {
      value = getFolioPrice(folio);
    }
    else if (propertyName.equals("entitlementType"))
    {
      value = getFolioEntitlementType(folio);
    }
    else if(propertyName.equals("state"))
    {
      value = getFolioState(folio);
    }
    else if (propertyName.equals("currentTransactions"))
    {
      JSONArray currentTransactions = new JSONArray();
      for (String key : folio.getCurrentOperations().keySet())
      {
        currentTransactions.put(key);
      }
      value = currentTransactions;
    }
    else if (propertyName.equals("isThirdPartyEntitled"))
    {
      value = "integrator".equals(folio.getEntitlementType());
    }
    else if (propertyName.equals("storeDescription"))
    {
      value = newValue != null ? newValue : folio.getStoreDescription();
    }
    
    return value;
  }
}
