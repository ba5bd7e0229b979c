/*
 * Builds ReadingApi instances. attach resolves the FolioViewModel binding and the FolioApiService
 * members binding. get passes the view model to the constructor and then calls injectMembers,
 * which leaves all field injection to the superclass binding.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ReadingApi injection adapter
 * 
 *
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
	private Binding<FolioViewModel> folioViewModel;
	private Binding<FolioApiService> supertype;

    public ReadingApi$$InjectAdapter() {
      // The singleton flag is true, matching @Singleton on ReadingApi, so every mediator that
      // requests it shares one instance and one set of signal subscriptions.
      super("au.com.nordario.digital.virginaust.jsapi.ReadingApi", "members/au.com.nordario.digital.virginaust.jsapi.ReadingApi", true, ReadingApi.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", ReadingApi.class);
      supertype = (Binding<FolioApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.FolioApiService", ReadingApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // get() needs the view model to construct the object; the supertype binding is needed only
      // when injecting members.
      getBindings.add(folioViewModel);
      injectMembersBindings.add(supertype);
    }

    @Override
    public ReadingApi get() {
      ReadingApi result = new ReadingApi(folioViewModel.get());
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(ReadingApi object) {
      supertype.injectMembers(object);
    }
}
