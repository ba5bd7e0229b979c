/*
 * Builds each kind of library operation through one sequence: construct it with its own arguments,
 * set the caller's id where the kind takes one, inject its fields through the application
 * ObjectGraph, then call postConstruct. The FolioDownload, FolioUpdate, FolioArchive,
 * SectionDownload and SectionUpdate kinds get their folio or section last. Overloads without an id
 * pass null, and OperationManager.registerOperation assigns an id to any operation whose getId is
 * null. _applicationGraph must be injected before any create method runs, because each one calls
 * inject on it.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.purchasing.PurchasingService;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory responsible for creating Operations and injecting any dependencies
 * 
 */
@Singleton
public class OperationFactory {

    /**
     * Set by the adapter's injectMembers. If the factory were built with new instead of through
     * the graph, this would stay null and every create method would throw NullPointerException.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * Constructor for the OperationFactory
     */
    @Inject
    public OperationFactory() {
    }

    /**
     * Create a new library update operation
     * 
     * @param id the operation id, or null to have one generated
     * @param libraryModel the library model to use as a reference
     * @return the new operation
     */
    public LibraryUpdate createUpdate(String id, LibraryModel libraryModel) {
        // The id is set before inject and postConstruct, so both already see the caller's id.
        // inject comes before postConstruct, so injected fields are filled by the time it runs.
        LibraryUpdate update = new LibraryUpdate(libraryModel);
        update.setId(id);
        _applicationGraph.inject(update);
        update.postConstruct();
        return update;
    }

    /**
     * Create a new get folio info operation
     * 
     * @param id the operation id, or null to have one generated
     * @param folioId the id of the folio to get
     * @param libraryModel the library model to use as a reference
     * @return the new operation
     */
    public GetFolioInfo createGetFolioInfo(String id, String folioId, LibraryModel libraryModel) {
        GetFolioInfo getFolioInfo = new GetFolioInfo(libraryModel, folioId);
        getFolioInfo.setId(id);
        _applicationGraph.inject(getFolioInfo);
        getFolioInfo.postConstruct();
        return getFolioInfo;
    }

    /**
     * Passes a null id, leaving the id to be assigned later when
     * OperationManager.registerOperation finds getId null.
     */
    public LibraryUpdate createUpdate(LibraryModel libraryModel) {
        return createUpdate(null, libraryModel);
    }

    public SignIn createSignIn(String id, String username, String password, String token) {
        SignIn signIn = new SignIn(username, password, token);
        signIn.setId(id);
        _applicationGraph.inject(signIn);
        signIn.postConstruct();
        return signIn;
    }

    public SignIn createSignIn(String username, String password, String token) {
        return createSignIn(null, username, password, token);
    }

    public SignOut createSignOut(String id) {
        SignOut signOut = new SignOut();
        signOut.setId(id);
        _applicationGraph.inject(signOut);
        signOut.postConstruct();
        return signOut;
    }

    public SignOut createSignOut() {
        return createSignOut(null);
    }

    /**
     * Takes no id and makes no setId call, so a Subscribe keeps whatever id its constructor
     * leaves. The listener goes straight to the constructor.
     */
    public Subscribe createSubscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse listener) {
        Subscribe subscribe = new Subscribe(libraryModel, productId, listener);
        _applicationGraph.inject(subscribe);
        subscribe.postConstruct();
        return subscribe;
    }
    
    /**
     * The folio is set only after postConstruct, so postConstruct runs before the operation has
     * its folio, unlike constructor-argument kinds such as GetFolioInfo. FolioUpdate and
     * FolioArchive follow the same order.
     */
    public FolioDownload createFolioDownload(String id, Folio folio) {
        FolioDownload folioDownload = new FolioDownload();
        folioDownload.setId(id);
        _applicationGraph.inject(folioDownload);
        folioDownload.postConstruct();
        folioDownload.setFolio(folio);
        return folioDownload;
    }
    
    public FolioDownload createFolioDownload(Folio folio) {
        return createFolioDownload(null, folio);
    }

    public FolioUpdate createFolioUpdate(Folio folio) {
        return createFolioUpdate(null, folio);
    }
    
    public FolioUpdate createFolioUpdate(String id, Folio folio) {
        FolioUpdate folioUpdate = new FolioUpdate();
        folioUpdate.setId(id);
        _applicationGraph.inject(folioUpdate);
        folioUpdate.postConstruct();
        folioUpdate.setFolio(folio);
        return folioUpdate;
    }

    public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity activity) {
        return createFolioPurchase(null, folio, activity);
    }
    
    /**
     * The PurchasingActivity goes to the constructor together with the folio, so both are in place
     * before injection and postConstruct.
     */
    public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity activity) {
        FolioPurchase folioPurchase = new FolioPurchase(folio, activity);
        folioPurchase.setId(id);
        _applicationGraph.inject(folioPurchase);
        folioPurchase.postConstruct();
        return folioPurchase;
    }

    /**
     * Takes no id, so a RegisterReceipt's id is whatever its constructor leaves. Its postConstruct
     * makes the folio its owner.
     */
    public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt) {
        RegisterReceipt registerReceipt = new RegisterReceipt(folio, receipt);
        _applicationGraph.inject(registerReceipt);
        registerReceipt.postConstruct();
        return registerReceipt;
    }

    public FolioArchive createFolioArchive(Folio folio) {
        return createFolioArchive(null, folio);
    }
    
    public FolioArchive createFolioArchive(String id, Folio folio) {
        FolioArchive folioArchive = new FolioArchive();
        folioArchive.setId(id);
        _applicationGraph.inject(folioArchive);
        folioArchive.postConstruct();
        folioArchive.setFolio(folio);
        return folioArchive;
    }

    /**
     * Orientation, width and height are handed to LoadPreview unchanged, with no range check here.
     */
    public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int width, int height) {
        LoadPreview loadPreview = new LoadPreview(folio, orientation, width, height);
        loadPreview.setId(id);
        _applicationGraph.inject(loadPreview);
        loadPreview.postConstruct();
        return loadPreview;
    }
    
    public ViewFolio createViewFolio(String id, Folio folio) {
        ViewFolio viewFolio = new ViewFolio(folio);
        viewFolio.setId(id);
        _applicationGraph.inject(viewFolio);
        viewFolio.postConstruct();
        return viewFolio;
    }
    
    /**
     * Like the folio kinds, the section is attached after postConstruct. Neither section factory
     * method takes an id.
     */
    public SectionDownload createSectionDownload(Section section) {
        SectionDownload sectionDownload = new SectionDownload();
        _applicationGraph.inject(sectionDownload);
        sectionDownload.postConstruct();
        sectionDownload.setSection(section);
        return sectionDownload;
    }
    
    public SectionUpdate createSectionUpdate(Section section) {
        SectionUpdate sectionUpdate = new SectionUpdate();
        _applicationGraph.inject(sectionUpdate);
        sectionUpdate.postConstruct();
        sectionUpdate.setSection(section);
        return sectionUpdate;
    }
    
    /**
     * FolioPart<?> accepts a part of any content type, and the part goes in through the
     * constructor.
     */
    public PartDownload createPartDownload(FolioPart<?> part) {
        PartDownload partDownload = new PartDownload(part);
        _applicationGraph.inject(partDownload);
        partDownload.postConstruct();
        return partDownload;
    }
    
    /**
     * currentArticleIndex is passed through with no bounds check here.
     */
    public FolioParse createFolioParse(Folio folio, int currentArticleIndex) {
        FolioParse parse = new FolioParse(folio, currentArticleIndex);
        _applicationGraph.inject(parse);
        parse.postConstruct();
        return parse;
    }

    /**
     * isRightBinding is passed straight to ArticleParse, which receives no id either.
     */
    public ArticleParse createArticleParse(Article article, boolean isRightBinding) {
        ArticleParse parse = new ArticleParse(article, isRightBinding);
        _applicationGraph.inject(parse);
        parse.postConstruct();
        return parse;
    }
    
}
