/*
 * Fills the four injected fields of a LoadPreview, then the ones it inherits from Operation, using
 * bindings the Dagger linker resolves. attach must run before getDependencies or injectMembers,
 * because attach is what sets every binding field. The provide key is null, so this adapter can
 * only inject an instance that already exists, never create one.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A members-injection {@code Binding} for {@link au.com.nordario.digital.virginaust.library.operation.LoadPreview}.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview>
    implements MembersInjector<LoadPreview> {

  private Binding<ImageLoader> _imageloader;

  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  /**
   * Members binding of the superclass, so Operation's own injected fields are filled through its
   * adapter rather than here.
   */
  private Binding<Operation> supertype;

  public LoadPreview$$InjectAdapter() {
    // The null provide key plus the members/ key register this adapter for members injection only,
    // and false marks it as not a singleton.
    super(null,
          "members/au.com.nordario.digital.virginaust.library.operation.LoadPreview",
          false,
          au.com.nordario.digital.virginaust.library.operation.LoadPreview.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
	  _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader",
		          au.com.nordario.digital.virginaust.library.operation.LoadPreview.class);
	  _distributionService = (Binding<DistributionService>) linker.requestBinding(
        "au.com.nordario.digital.virginaust.distribution.DistributionService",
        au.com.nordario.digital.virginaust.library.operation.LoadPreview.class);
	  _libraryModel = (Binding<LibraryModel>) linker.requestBinding(
        "au.com.nordario.digital.virginaust.library.model.LibraryModel",
        au.com.nordario.digital.virginaust.library.operation.LoadPreview.class);
	  _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
        "au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils",
        au.com.nordario.digital.virginaust.library.operation.LoadPreview.class);
    // Requested by its members key, so the returned binding injects Operation's fields instead of
    // constructing an Operation.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/au.com.nordario.digital.virginaust.library.operation.Operation",
        au.com.nordario.digital.virginaust.library.operation.LoadPreview.class,
        false,
        true);
  }

  /**
   * Reports all five bindings as members-injection dependencies and none as get dependencies, so
   * the linker links them before use.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  injectMembersBindings.add(_imageloader);
	  injectMembersBindings.add(_distributionService);
	  injectMembersBindings.add(_libraryModel);
	  injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LoadPreview object) {
	  // Replaces the instance the LoadPreview constructor took from ImageLoader.getInstance() with
	  // the bound one.
	  object._imageloader = _imageloader.get();
	  object._distributionService = _distributionService.get();
	  object._libraryModel = _libraryModel.get();
	  object._folioViewUtils = _folioViewUtils.get();
    // Runs after the subclass fields and fills _executor, _operationManager and _signalFactory.
    // Without it those stay null, and Operation.postConstruct would fail on _signalFactory.
    supertype.injectMembers(object);
  }

}
