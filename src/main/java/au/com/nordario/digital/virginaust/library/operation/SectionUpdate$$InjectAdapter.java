/*
 * Dagger binding that builds a SectionUpdate and fills its injected fields. attach looks up one
 * binding for the FolioFactory field and a members binding for the BaseSectionDownload superclass,
 * and getDependencies reports both. get calls the package-private no-argument constructor and then
 * injectMembers, which sets the local field before passing the object to the superclass binding.
 * attach has to run first, since both bindings are null until then.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection Adapter class to allow POJO Injection
 * 
 */

public final class SectionUpdate$$InjectAdapter extends Binding<SectionUpdate>
    implements MembersInjector<SectionUpdate>, Provider<SectionUpdate> {
  private Binding<FolioFactory> _folioFactory;
  private Binding<BaseSectionDownload> supertype;

  public SectionUpdate$$InjectAdapter() {
    // Gives both a provider key and a members key, so this binding can create instances as well as
    // inject them; false means it is not a singleton.
    super("au.com.nordario.digital.virginaust.library.operation.SectionUpdate",
        "members/au.com.nordario.digital.virginaust.library.operation.SectionUpdate",
        false, SectionUpdate.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioFactory =
        (Binding<FolioFactory>) linker
            .requestBinding(
                "au.com.nordario.digital.virginaust.model.FolioFactory",
                SectionUpdate.class);
    supertype =
        (Binding<BaseSectionDownload>) linker
            .requestBinding(
                "members/au.com.nordario.digital.virginaust.library.operation.BaseSectionDownload",
                SectionUpdate.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionSet,
      Set<Binding<?>> dependenciesSet) {
    dependenciesSet.add(_folioFactory);
    dependenciesSet.add(supertype);
  }

  @Override
  public SectionUpdate get() {
    SectionUpdate result = new SectionUpdate();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SectionUpdate object) {
    // Assigning the field directly works only because the adapter is in SectionUpdate's package.
    object._folioFactory = _folioFactory.get();
    supertype.injectMembers(object);
  }
}
