/*
 * Builds LibraryApi instances. attach resolves the LibraryModel binding and the FolioApiService
 * members binding. get passes the model to the constructor and then calls injectMembers, which
 * hands the remaining field injection to the superclass binding.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Inject adapter for LibraryApi
 * 
 *
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
	private Binding<LibraryModel> libraryModel;
	private Binding<FolioApiService> supertype;

    public LibraryApi$$InjectAdapter() {
      // The third argument marks the binding as a singleton, matching @Singleton on LibraryApi, so
      // every mediator that asks for it shares one instance.
      super("au.com.nordario.digital.virginaust.jsapi.LibraryApi", "members/au.com.nordario.digital.virginaust.jsapi.LibraryApi", true, LibraryApi.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      libraryModel = (Binding<LibraryModel>) linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", LibraryApi.class);
      supertype = (Binding<FolioApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.FolioApiService", LibraryApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // LibraryModel goes under getBindings because get() needs it to call the constructor; the
      // supertype binding is needed only for member injection.
      getBindings.add(libraryModel);
      injectMembersBindings.add(supertype);
    }

    @Override
    public LibraryApi get() {
      LibraryApi result = new LibraryApi(libraryModel.get());
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(LibraryApi object) {
      supertype.injectMembers(object);
    }
}
