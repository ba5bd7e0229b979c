/*
 * Dagger binding that builds the singleton LibraryModel. attach looks up nine bindings by type
 * key, and getDependencies sorts them into two groups. Two of them are constructor arguments used
 * by get, and seven are fields filled by injectMembers. get runs the constructor first and injects
 * the fields afterwards, so the model's constructor can use only its two arguments. attach must be
 * called before get or injectMembers, since every binding field is null until then.
 */
package au.com.nordario.digital.virginaust.library.model;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  /**
   * Used for the injected _signalFactory field, kept apart from the constructor's signal factory
   * binding below even though both request the same key.
   */
  private Binding<SignalFactory> signalFactoryFieldBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * Supplies the signal factory passed to the constructor, which uses it to create the model's
   * changed signal.
   */
  private Binding<SignalFactory> signalFactoryParamBinding;

  public LibraryModel$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.library.model.LibraryModel", "members/au.com.nordario.digital.virginaust.library.model.LibraryModel", true, LibraryModel.class);
  }
  @Override
  public void attach(Linker linker) {
    // Each request uses the fully qualified type name as its key and the model class as the
    // requester. The order of the requests has no effect on the result.
    signalFactoryParamBinding = (Binding<SignalFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("au.com.nordario.digital.virginaust.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryFieldBinding = (Binding<SignalFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", LibraryModel.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The first two entries are needed to call the constructor, so they go in the get set. The
    // rest are only assigned to fields, so they go in the members-injection set.
    getBindings.add(signalFactoryParamBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryFieldBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }
  @Override
  public LibraryModel get() {
    // The constructor subscribes to the authentication provider's signal. That happens here,
    // before injectMembers sets the executor, factories and services below.
    LibraryModel result = new LibraryModel(signalFactoryParamBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(LibraryModel object) {
    // Assigns the model's package-private @Inject fields directly, one binding per field.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryFieldBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
