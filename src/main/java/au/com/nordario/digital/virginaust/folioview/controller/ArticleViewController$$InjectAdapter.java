package au.com.nordario.digital.virginaust.folioview.controller;

import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for the injected members of
 * {@link ArticleViewController}.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<NavigationController> _navController;

  /**
   * Dagger members-only binding: there is no provide key, it is not a singleton, and the members
   * key names ArticleViewController.
   */
  public ArticleViewController$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.folioview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  /**
   * Attach the request bound injectable:
   * 
   * <ul>
   * <li> ViewControllerFactory </li>
   * <li> ViewFactory </li>
   * <li> FolioViewUtils </li>
   * <li> ThreadUtils </li>
   * <li> MemoryManager </li>
   * <li> NavigationController </li>
   * </ul>
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified name of the injected type. Renaming or moving one of these
    // classes means changing its key here.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory", ArticleViewController.class);
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.factories.ViewFactory", ArticleViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", ArticleViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", ArticleViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("au.com.nordario.digital.virginaust.content.MemoryManager", ArticleViewController.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.NavigationController", ArticleViewController.class);
  }

  /**
   * Add all injectables to the dependency list.
   * 
   * <ul>
   * <li> ViewControllerFactory </li>
   * <li> ViewFactory </li>
   * <li> FolioViewUtils </li>
   * <li> ThreadUtils </li>
   * <li> MemoryManager </li>
   * <li> NavigationController </li>
   * </ul>
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six are needed only for field injection, so they go into the members-injection set and
    // getBindings stays empty.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_navController);
  }

  /**
   * Inject members into the <code>object</code> passed in.
   * @param object To which members will be injected.
   */
  @Override
  public void injectMembers(ArticleViewController object) {
    // Assigns the fields directly, so they must stay non-private and in this package.
    object._controllerFactory = _controllerFactory.get();
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._navController = _navController.get();
  }

}
