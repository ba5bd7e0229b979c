/*
 * Binding that builds PdfManager with its no-argument constructor and then field-injects its
 * BackgroundExecutor. attach must run first so that the executor binding is resolved.
 * getDependencies reports the executor as a members dependency, and get combines construction with
 * injectMembers.
 */
package au.com.nordario.digital.virginaust.pdf;

import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.pdf.PdfManager", "members/au.com.nordario.digital.virginaust.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", PdfManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    // Assigned on an already built object, so this runs after the constructor and the field
    // initializers have finished.
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}
