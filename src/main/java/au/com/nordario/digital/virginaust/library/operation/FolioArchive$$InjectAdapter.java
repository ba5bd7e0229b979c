/*
 * Dagger binding that builds FolioArchive objects and fills in their @Inject fields. The Linker
 * first calls attach, which looks up one binding per field by its type key, plus the member
 * binding of the Operation superclass. getDependencies then reports all of these as
 * members-injection dependencies. get() constructs an instance and hands it to injectMembers,
 * which copies a value from each field binding and finally lets the Operation binding fill the
 * inherited fields. attach must run before get or injectMembers, because the binding fields stay
 * null until then.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of an object
 */
 public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements Provider<FolioArchive>, MembersInjector<FolioArchive> {
 /**
  * Each field binding is resolved by attach and read once per injected object in injectMembers.
  */
 private Binding<FileUtils> _fileUtils;
 private Binding<SettingsService> _settingsService;
 private Binding<AuthenticationProvider> _authenticationProvider;
 private Binding<LibraryModel> _libraryModel;
 private Binding<BackgroundExecutor> _executor;
 private Binding<DownloadManager> _downloadManager;
 private Binding<MediaPlaybackManager> _mediaPlaybackManager;
 private Binding<Operation> supertype;



 public FolioArchive$$InjectAdapter() {
 // The first key serves provider requests and the second, prefixed with members/, serves members
 // injection; false marks the binding as not a singleton, so each get() returns a new object.
 super("au.com.nordario.digital.virginaust.library.operation.FolioArchive", "members/au.com.nordario.digital.virginaust.library.operation.FolioArchive", false, FolioArchive.class);
 }

 /**
 * Used internally to link bindings/providers together
 */
 @Override public void attach(Linker linker) {
 _fileUtils = (Binding<FileUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", FolioArchive.class);
 _settingsService = (Binding<SettingsService>)linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", FolioArchive.class);
 _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthenticationProvider", FolioArchive.class);
 _libraryModel = (Binding<LibraryModel>)linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", FolioArchive.class);
 _executor = (Binding<BackgroundExecutor>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", FolioArchive.class);
 _downloadManager = (Binding<DownloadManager>)linker.requestBinding("au.com.nordario.digital.virginaust.library.operation.DownloadManager", FolioArchive.class);
 _mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding("au.com.nordario.digital.virginaust.content.MediaPlaybackManager", FolioArchive.class);
 // The members/ key asks for the field injector of Operation rather than a provider, because only
 // inherited fields are filled here and no separate Operation object is built.
 supertype = (Binding<Operation>)linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", FolioArchive.class, false, true);
 }

 /**
 * Used internally to collect the dependencies of this binding
 */
 @Override public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> injectMembersBindings) {
 // Every dependency goes into the members set and none into the inject set, since the object is
 // built with a no-argument constructor and all inputs arrive through fields.
 injectMembersBindings.add(_fileUtils);
 injectMembersBindings.add(_settingsService);
 injectMembersBindings.add(_authenticationProvider);
 injectMembersBindings.add(_libraryModel);
 injectMembersBindings.add(_executor);
 injectMembersBindings.add(_downloadManager);
 injectMembersBindings.add(_mediaPlaybackManager);
 injectMembersBindings.add(supertype);
 }

 /**
 * Returns a fully injected instance of FolioArchive.
 */
 @Override public FolioArchive get() {
 FolioArchive result = new FolioArchive();
 injectMembers(result);
 return result;
 }

 /**
 * Injects the {@code @Inject} annotated fields and then passes the instance
 * to the supertype binding for members injection.
 */
 @Override public void injectMembers(FolioArchive object) {
 object._fileUtils = _fileUtils.get();
 object._settingsService = _settingsService.get();
 object._authenticationProvider = _authenticationProvider.get();
 object._libraryModel = _libraryModel.get();
 object._executor = _executor.get();
 object._downloadManager = _downloadManager.get();
 object._mediaPlaybackManager = _mediaPlaybackManager.get();
 // Inherited Operation fields are filled last, after the seven FolioArchive fields above.
 supertype.injectMembers(object);
 }

 }
