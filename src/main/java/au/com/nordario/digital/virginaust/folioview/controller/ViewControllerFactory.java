/*
 * Builds the folio view's controllers from one shared, injected instance. Article, article content
 * and folio controllers are built only from the arguments passed in. The back stack manager and
 * HUD controller also receive collaborators that injection has placed in this object's fields.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import android.app.Activity;
import android.content.Context;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory
{
  /**
   * Filled by field injection after construction; an instance made with a plain new leaves them
   * null, and createBackStackManager and createHudViewController would then pass those nulls on.
   */
  @Inject FolioViewUtils _folioViewUtils;
  @Inject SettingsService _settingsService;
  @Inject SignalFactory _signalFactory;

  @Inject
  public ViewControllerFactory()
  {
  }

  /**
   * Arguments pass straight through to the controller's constructor; the factory adds none of its
   * own state.
   */
  public ArticleViewController createArticleController(Article article,
                                                       int articleIndex,
                                                       Context context,
                                                       int distanceFromFocusArticle,
                                                       boolean visibleToUser,
                                                       float currentScaleFactor,
                                                       Dimension currentFolioDimensions)
  {
    return new ArticleViewController(article, articleIndex, context, distanceFromFocusArticle, visibleToUser, currentScaleFactor, currentFolioDimensions);
  }

  public ArticleContentViewController createArticleContentController(Article article,
                                                                     Context context,
                                                                     int distanceFromFocusArticle,
                                                                     boolean visibleToUser,
                                                                     float scale,
                                                                     Dimension folioDimension)
  {
    return new ArticleContentViewController(article, context, distanceFromFocusArticle, visibleToUser, scale, folioDimension);
  }

  public FolioViewController createFolioController(Folio folio,
                                                  Context context)
  {
    return new FolioViewController(folio, context);
  }

  /**
   * Each call returns a new manager for the given folio, sharing this factory's signal factory and
   * view utilities.
   */
  public FolioBackStackManager createBackStackManager(Folio folio)
  {
    return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
  }

  public HudViewController createHudViewController(Activity activity, Folio folio)
  {
    // The controller receives the folio through initWithFolio straight after construction, so
    // callers get it already set up for that folio.
    HudViewController hudViewController = new HudViewController(activity, _settingsService);
    hudViewController.initWithFolio(folio);
    return hudViewController;
  }
}
