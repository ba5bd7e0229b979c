/*
 * Answers JS queries sent to "folioDataService" about the folio that FolioViewModel currently
 * holds. call dispatches on "method". Successful replies put the data under "update" with status 1
 * and the echoed callbackId. Failures send status 0 with an errorCode and errorMessage taken from
 * FolioDataError. If no folio is current, call sends no reply at all.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService
{

  /**
   * errorCode is the constant's ordinal, so NO_VALID_DATA is 0 and ARTICLE_NOT_DOWNLOADED is 1.
   * Reordering or inserting constants changes the codes JS receives.
   */
  private enum FolioDataError
  {
    /*
     * Codes should start at 0 for Error initialization
     */
    NO_VALID_DATA("Relative index value is not in range"), 
    ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded"); 

    String _errorMessage;

    FolioDataError(String errorMessage)
    {
      _errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
      return _errorMessage;
    }

  }

  private FolioViewModel _folioViewModel;

  private FolioViewUtils _folioViewUtils;

  @Inject
  FolioDataApi(final FolioViewModel folioViewModel, final FolioViewUtils folioViewUtils)
  {
    _folioViewModel = folioViewModel;
    _folioViewUtils = folioViewUtils;
  }

  @Override
  public String getName()
  {
    return "folioDataService";
  }

  @Override
  protected JSONObject getInitJson()
  {
    JSONObject init = null;

    try
    {
      init = new JSONObject();
      JSONObject update = new JSONObject();
      init.put("path", getName());
      Folio currentFolio = _folioViewModel.getCurrentFolio();
      if (currentFolio != null)
      {
        // Both totals use the full article list, so the section count always equals the folio
        // count.
        update.put("totalArticlesInFolio", currentFolio.getArticles().size());
        update.put("totalArticlesInSection", currentFolio.getArticles().size());
      }
      // "update" is still sent as an empty object when no folio is current.
      init.put("update", update);
    }
    catch (JSONException e)
    {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      init = null;
    }

    return init;
  }

  @Override
  protected void call(JsApiAction action)
  {
    try
    {
      final String method = action.data.getString("method");
      // optInt yields 0 when "callbackId" is missing, so such replies carry callbackId 0.
      final int callbackId = action.data.optInt("callbackId");
      Folio currentFolio = _folioViewModel.getCurrentFolio();
      if (currentFolio != null)
      {
        if (method.equals("getTotalArticlesInSection"))
        {
          JSONObject data = new JSONObject();
          data.put("totalArticlesInSection", currentFolio.getArticles().size());
          sendSuccessUpdate(data, callbackId);
        }
        else if (method.equals("getArticleMetaData"))
        {
          // A missing "relativeIndex" defaults to 0, which is the article currently in focus.
          sendArticleMetadata(currentFolio, action.data.optInt("relativeIndex"), callbackId);
        }
        else if (method.equals("getArticlePosition"))
        {
          sendCurrentArticlePosition(currentFolio, callbackId);
        }
        else
        {
          DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s", method);
        }
      }
    }
    catch (JSONException e)
    {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  private void sendCurrentArticlePosition(Folio folio, int callbackId) throws JSONException
  {
    JSONObject json = new JSONObject();
    int currentIndex = folio.getScrollPosition().getFocusIndex();
    // Relies on the folio's focus index being a valid position in its article list.
    Article currentArticle = folio.getArticles().get(currentIndex);

    json.put("currentIndexInFolio", currentIndex);
    json.put("currentIndexInSection", currentIndex);
    json.put("currentPageNumber", currentArticle.getScrollPosition().getFocusIndex());
    json.put("totalPageCount", _folioViewUtils.getCurrentArticleNumberOfPages(currentArticle));    

    sendSuccessUpdate(json, callbackId);
  }

  private void sendArticleMetadata(Folio folio, int relativeIndex, int callbackId) throws JSONException
  {
    int currentIndex = folio.getScrollPosition().getFocusIndex();
    int desiredIndex = -1;
    
    // In right-bound folios, positive relative indices move toward lower positions. For example,
    // with focus 5 and relativeIndex 1, this gives 4, while the else branch gives 6.
    if (folio.isRightBinding())
    {
      desiredIndex = currentIndex - relativeIndex;
    }
    else
    {
      desiredIndex = currentIndex + relativeIndex;
    }
      
    // With 3 articles, focus 2 and relativeIndex 1 in a left-bound folio, desiredIndex is 3, so
    // the reply is NO_VALID_DATA.
    if (desiredIndex >= 0 && desiredIndex < folio.getArticles().size())
    {
      Article desiredArticle = folio.getArticles().get(desiredIndex);
      // Metadata is read only once the article's manifest is loaded; otherwise
      // ARTICLE_NOT_DOWNLOADED is sent.
      if(desiredArticle.isArticleManifestLoaded())
      {   
        JSONObject json = new JSONObject();
        
        json.put("title", desiredArticle.getTitle());
        json.put("description", desiredArticle.getDescription());
        json.put("author", desiredArticle.getAuthor());
        json.put("kicker", desiredArticle.getKicker());
        json.put("articleTOCPreviewURL", desiredArticle.getTocThumbnail());
        
        // Check for horizontal layout
        json.put("isHorizontalSwipeOnly", _folioViewUtils.getCurrentArticleLayoutPolicy(desiredArticle) == LayoutType.HORIZONTAL);
        json.put("hasFreePreview", false);
        sendSuccessUpdate(json, callbackId);
       
      }
      else
      {
        sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
      }
    }
    else
    {
      sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
    }
  }
  
  private void sendSuccessUpdate(JSONObject data, int callbackId) throws JSONException
  {
    JSONObject dataUpdate = new JSONObject();
    // Adds the status and callbackId into the caller's own object rather than a copy.
    data.put("status", 1);
    data.put("callbackId", callbackId);

    dataUpdate.put("update", data);
    sendUpdate(dataUpdate);
  }
  
  private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException
  {
    JSONObject dataUpdate = new JSONObject();
    // Invalid Data is status code 0
    JSONObject data = new JSONObject();
    data.put("status", 0);
    data.put("callbackId", callbackId);
    // Sends the ordinal from FolioDataError as the code and its message string as the
    // errorMessage.
    data.put("errorCode", error.ordinal());
    data.put("errorMessage", error.toString());

    dataUpdate.put("update", data);
    sendUpdate(dataUpdate);
  }

}
