/*
 * Lets Dagger create and fill LibraryViewModel objects. attach asks the linker for one binding per
 * dependency, and getDependencies reports the two constructor bindings apart from the five field
 * bindings. get builds an instance from the SignalFactory and LibraryModel constructor bindings,
 * then calls injectMembers to set the five package-private fields. attach must run before get or
 * injectMembers, because every binding field is null until then.
 */
package au.com.nordario.digital.virginaust.library.model;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.operation.OperationManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.RenditionUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LibraryViewModel>} implementation which satisfies
 * Dagger's required virtual method pattern.
 */
public final class LibraryViewModel$$InjectAdapter
    extends Binding<LibraryViewModel>
    implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel>
{
    /**
     * One binding per injected field of LibraryViewModel; each stays null until attach runs.
     */
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<LibraryModel> libraryModelBinding;
    private Binding<OperationManager> operationManagerBinding;
    private Binding<RenditionUtils> renditionUtilsBinding;
    private Binding<SettingsService> settingsServiceBinding;

    /** Used internally to link bindings/providers together at run time
        according to their dependency graph. */
    private Binding<LibraryModel> constructorLibraryModelBinding;
    /** Used internally to link bindings/providers together at run time
        according to their dependency graph. */
    private Binding<SignalFactory> signalFactoryBinding;

    /**
     * Create a {@code Binding<LibraryViewModel>} with all the
     * specified {@code @Inject}-installed members.
     */
    public LibraryViewModel$$InjectAdapter()
    {
        // Registers under the class name as provide key plus a members key, with the true flag
        // marking the binding as a singleton, matching the @Singleton annotation on
        // LibraryViewModel.
        super(
            "au.com.nordario.digital.virginaust.library.model.LibraryViewModel",
            "members/au.com.nordario.digital.virginaust.library.model.LibraryViewModel",
            true,
            LibraryViewModel.class
        );
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Each lookup is keyed by the dependency's fully qualified type name, and
        // LibraryViewModel.class is passed as the object that requires it.
        signalFactoryBinding = (Binding<SignalFactory>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.signal.SignalFactory",
            LibraryViewModel.class);
        // LibraryModel is requested twice: this binding feeds the constructor argument, and the
        // next one feeds the _libraryModel field.
        constructorLibraryModelBinding = (Binding<LibraryModel>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.library.model.LibraryModel",
            LibraryViewModel.class);
        libraryModelBinding = (Binding<LibraryModel>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.library.model.LibraryModel",
            LibraryViewModel.class);
        executorBinding = (Binding<BackgroundExecutor>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor",
            LibraryViewModel.class);
        renditionUtilsBinding = (Binding<RenditionUtils>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.utils.RenditionUtils",
            LibraryViewModel.class);
        settingsServiceBinding = (Binding<SettingsService>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.configuration.SettingsService",
            LibraryViewModel.class);
        operationManagerBinding = (Binding<OperationManager>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.library.operation.OperationManager",
            LibraryViewModel.class);
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(
        Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings)
    {
        // Constructor dependencies.
        getBindings.add(signalFactoryBinding);
        // Bindings placed in getBindings are the ones needed before the constructor can be called.
        getBindings.add(constructorLibraryModelBinding);

        // Injected Fields.
        injectMembersBindings.add(libraryModelBinding);
        // Field bindings are needed only when injectMembers runs, so they go in the second set.
        injectMembersBindings.add(executorBinding);
        injectMembersBindings.add(renditionUtilsBinding);
        injectMembersBindings.add(settingsServiceBinding);
        injectMembersBindings.add(operationManagerBinding);
    }

    /** {@inheritDoc} */
    @Override
    public LibraryViewModel get()
    {
        // The constructor itself also fills the fields through the application graph before
        // subscribing to signals, so those fields are set during this call.
        LibraryViewModel result = new LibraryViewModel(
            signalFactoryBinding.get(),
            constructorLibraryModelBinding.get());
        // The fields are set again here from this adapter's bindings, after the constructor has
        // returned.
        injectMembers(result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(LibraryViewModel object)
    {
        // Writes the fields directly, which works because they are package-private and this
        // adapter sits in the same package.
        object._libraryModel = libraryModelBinding.get();
        object._executor = executorBinding.get();
        object._renditionUtils = renditionUtilsBinding.get();
        object._settingsService = settingsServiceBinding.get();
        object._operationManager = operationManagerBinding.get();
    }
}
