/*
 * Dagger binding that builds FolioDescriptorUtils and sets its LibraryModel field. The linker
 * supplies the LibraryModel binding in attach(), which must run before get() or injectMembers(),
 * because both read that binding. getDependencies() lists it only among the members-injection
 * dependencies.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioDescriptorUtils>} with annotation {@code @Singleton()}
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils> {
    private Binding<LibraryModel> _libraryModel;

    public FolioDescriptorUtils$$InjectAdapter() {
        // The true argument marks this binding as a singleton; the final argument names the class
        // that requires it.
        super("au.com.nordario.digital.virginaust.utils.FolioDescriptorUtils", "members/au.com.nordario.digital.virginaust.utils.FolioDescriptorUtils", true,
                FolioDescriptorUtils.class);
    }

    @Override
    public void attach(@SuppressWarnings("hiding") Linker linker) {
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", FolioDescriptorUtils.class);
    }

    @Override
    public void getDependencies(@SuppressWarnings("hiding") Set<Binding<?>> getBindings, @SuppressWarnings("hiding") Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_libraryModel);
    }

    @Override
    public FolioDescriptorUtils get() {
        // The instance comes from the no-argument constructor, and its field is injected before it
        // is returned.
        FolioDescriptorUtils result = new FolioDescriptorUtils();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioDescriptorUtils object) {
        object._libraryModel = _libraryModel.get();
    }
}
