/*
 * Lets Dagger fill the injected fields of an existing ArticleParse: five of its own, then those of
 * its Operation superclass through a separate members binding. There is no provider and the
 * provide key is null, so instances are built by their own constructor and only passed here for
 * injection. attach must run before injectMembers, since every binding field is null until then.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ArticleParse>} implementation which satisfies
 * Dagger's required virtual method pattern.
 */
public final class ArticleParse$$InjectAdapter
    extends Binding<ArticleParse>
    implements MembersInjector<ArticleParse>
{
    private Binding<FileUtils> _fileUtils;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<LoggingService> _loggingService;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<StreamFactory> _streamFactory;
    /**
     * Members binding of the Operation superclass, used to inject the fields it declares.
     */
    private Binding<Operation> supertype;

    /**
     * Create a {@code Binding<ArticleParse>} with all the
     * specified {@code @Inject}-installed members.
     */
    public ArticleParse$$InjectAdapter()
    {
        // A null provide key registers only the members key, and false marks the binding as not a
        // singleton.
        super(
            null,
            "members/au.com.nordario.digital.virginaust.library.operation.ArticleParse",
            false,
            ArticleParse.class
        );
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader",
            ArticleParse.class);
        _streamFactory = (Binding<StreamFactory>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.utils.factories.StreamFactory",
            ArticleParse.class);
        _fileUtils = (Binding<FileUtils>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.utils.FileUtils",
            ArticleParse.class);
        _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.persistence.PersistenceManager",
            ArticleParse.class);
        _loggingService = (Binding<LoggingService>)linker.requestBinding(
            "au.com.nordario.digital.virginaust.logging.LoggingService",
            ArticleParse.class);
        // Requested by members key rather than type key, so it injects an existing object instead
        // of providing a new Operation.
        supertype = (Binding<Operation>)linker.requestBinding(
            "members/au.com.nordario.digital.virginaust.library.operation.Operation",
            ArticleParse.class,
            false,
            true);
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(
        Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings)
    {
        // Fields.
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_loggingService);
        // The superclass binding is a members dependency too, since injectMembers delegates to it.
        injectMembersBindings.add(supertype);
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(ArticleParse object)
    {
        // Subclass fields are set directly because they are package-private in the same package.
        object._folioXmlReader = _folioXmlReader.get();
        object._streamFactory = _streamFactory.get();
        object._fileUtils = _fileUtils.get();
        object._persistenceManager = _persistenceManager.get();
        object._loggingService = _loggingService.get();
        // The superclass's fields are filled after this class's own.
        supertype.injectMembers(object);
    }
}
