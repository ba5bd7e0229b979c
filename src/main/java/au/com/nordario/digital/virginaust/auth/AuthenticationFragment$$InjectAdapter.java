/*
 * Dagger binding that fills AuthenticationFragment's six @Inject fields. The linker calls attach
 * first to look up one binding per field type, keyed by fully qualified class name.
 * getDependencies then reports those bindings as members-injection dependencies. injectMembers
 * copies each binding's value into a fragment, and get builds a new fragment and injects it.
 * attach must run before get or injectMembers, since until then the stored bindings are null.
 */
package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements
    MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment>
  {
  private Binding<LibraryModel> _libraryModel;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public AuthenticationFragment$$InjectAdapter()
    {
    // The false flag marks this binding as not a singleton, so each get call builds a separate
    // fragment.
    super("au.com.nordario.digital.virginaust.auth.AuthenticationFragment", "members/au.com.nordario.digital.virginaust.auth.AuthenticationFragment", false, AuthenticationFragment.class);
    }

  @Override
  public void attach(Linker linker)
    {
    // Each lookup names AuthenticationFragment as the requiring class, and each unchecked cast
    // relies on the requested key naming that same type.
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", AuthenticationFragment.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding(
        "au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory", AuthenticationFragment.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory", AuthenticationFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", AuthenticationFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", AuthenticationFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", AuthenticationFragment.class);
    }

  /**
   * Only the members set is filled, because the fragment is built with its plain constructor and
   * every dependency arrives through field injection; getBindings is left untouched.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_externalIntentHandler);
    }

  /**
   * Serves requests for the fragment itself from the graph, whereas the fragment's onAttach
   * injects an instance that already exists.
   */
  @Override
  public AuthenticationFragment get()
    {
    AuthenticationFragment result = new AuthenticationFragment();
    injectMembers(result);
    return result;
    }

  /**
   * Fields are assigned directly, so the fields in AuthenticationFragment must stay non-private
   * and keep these exact names and types for this code to compile.
   */
  @Override
  public void injectMembers(AuthenticationFragment object)
    {
    object._libraryModel = _libraryModel.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    }

  }
