/*
 * Keeps a filtered, sorted list of the library's folios for display and signals when that list
 * changes. The constructor fills its fields from the application graph, then listens for added
 * operations and for LibraryModel changes. When the model's current state-changing operation
 * becomes a LibraryUpdate or SignOut, a handler waits for its work-done signal and, if it ended
 * without a throwable, rebuilds the list on the background executor. A rebuild filters, sorts,
 * swaps in the new list under the object's lock only when it differs, and then dispatches the
 * changed signal.
 */
package au.com.nordario.digital.virginaust.library.model;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioDownloadProgress;
import au.com.nordario.digital.virginaust.library.operation.LibraryUpdate;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationManager;
import au.com.nordario.digital.virginaust.library.operation.SignOut;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.RenditionUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Transforms library data into a viewable subset.
 */
@Singleton
public class LibraryViewModel
{
   
   /**
    * Set by the application graph inside the constructor; the injection adapter sets these fields
    * again after construction.
    */
   @Inject
   BackgroundExecutor _executor;
   
   @Inject
   LibraryModel _libraryModel;
   
   @Inject
   OperationManager _operationManager;
   
   @Inject
   RenditionUtils _renditionUtils;
   
   @Inject
   SettingsService _settingsService;
   
   /**
    * Dispatched when the displayable folios change.
    */
   private final SignalFactory.SignalImpl<Void> _changedSignal;
   
   /**
    * Stays null until the first update finishes, so getDisplayableFolios can return null.
    */
   private List<Folio> _displayableFolios = null;
   
   private String _filterConstraint = null;
   
   @Inject
   public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel)
   {
      // Completely inject library before anything happens.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      
      // Relies on the injection call above having set _operationManager; the handler fields are
      // already non-null because field initializers run before the constructor body.
      _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);
      
      _changedSignal = signalFactory.createSignal();
      
      libraryModel.getChangedSignal().add(_changeHandler);
   }
   
   public SignalFactory.SignalImpl<Void> getChangedSignal()
   {
      return _changedSignal;
   }
   
   private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
   {
      @Override
      public void onDispatch(List<PropertyChange<LibraryModel>> payload)
      {
         for (PropertyChange<LibraryModel> change : payload)
         {
            // Other property changes in the same batch are ignored; only this name triggers a look
            // at the current operation.
            if (change.getPropertyName().equals("currentStateChangingOperation"))
            {
               Operation currentStateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
               if (currentStateChangingOperation instanceof LibraryUpdate || currentStateChangingOperation instanceof SignOut)
               {
                  // Registered with addOnce on each qualifying change, so the rebuild waits for
                  // this operation's work to finish.
                  currentStateChangingOperation.getWorkDoneSignal().addOnce(_updateDoneHandler);
               }
            }
         }
      }
   };
   
   private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>()
   {
      @Override
      public void onDispatch(Operation<Void> payload)
      {
         // A failed update or sign-out leaves the displayed list as it was.
         if (payload.getThrowable() == null)
         {
            updateDisplayableFoliosAsync();
         }
      }
   };
   
   private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
   {
      @Override
      public void onDispatch(Operation<FolioDownloadProgress> payload)
      {
      }
   };
   
   private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>()
   {
      @Override
      public void onDispatch(Operation<Void> payload)
      {
      }
   };
   
   private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>()
   {
      @Override
      public void onDispatch(List<Operation<?>> addedOperations)
      {
         // Only the first element of the added batch is examined.
         Operation<?> operation = addedOperations.get(0);
         if (operation != null)
         {
            // Downloads and archives get a handler on their removed signal; other operation types
            // get none.
            if (operation instanceof FolioDownload)
            {
               ((FolioDownload)operation).getRemovedSignal().add(_folioDownloadDoneHandler);
            }
            else if (operation instanceof FolioArchive)
            {
               ((FolioArchive)operation).getRemovedSignal().add(_folioArchiveDoneHandler);
            }
         }
      }
   };
   
   /**
    * Orders folios by date, magazine title, folio number and staging.
    */
   public final Comparator<Folio> _folioComparator = new Comparator<Folio>()
   {
      @Override
      public int compare(Folio folio1, Folio folio2)
      {
         // Fields are compared in order, each one consulted only on a tie. Example: two folios
         // with equal dates and titles and numbers "10" and "9" sort "10" first, because the
         // numbers compare as text.
         int result;
         
         Date publishedDate1 = folio1.getDate();
         Date publishedDate2 = folio2.getDate();
         // A folio with no date sorts before any dated folio; the same null-first rule applies to
         // titles and numbers below.
         if (publishedDate1 == null && publishedDate2 == null)
         {
            result = 0;
         }
         else if (publishedDate1 == null)
         {
            result = -1;
         }
         else if (publishedDate2 == null)
         {
            result = 1;
         }
         else
         {
            // Latest dates come first.
            result = -publishedDate1.compareTo(publishedDate2);
         }
         
         if (result == 0)
         {
            String folioTitle1 = folio1.getMagazineTitle();
            String folioTitle2 = folio2.getMagazineTitle();
            if (folioTitle1 == null && folioTitle2 == null)
            {
               result = 0;
            }
            else if (folioTitle1 == null)
            {
               result = -1;
            }
            else if (folioTitle2 == null)
            {
               result = 1;
            }
            else
            {
               result = folioTitle1.compareToIgnoreCase(folioTitle2);
            }
         }
         
         if (result == 0)
         {
            String folioNumber1 = folio1.getFolioNumber();
            String folioNumber2 = folio2.getFolioNumber();
            if (folioNumber1 == null && folioNumber2 == null)
            {
               result = 0;
            }
            else if (folioNumber1 == null)
            {
               result = -1;
            }
            else if (folioNumber2 == null)
            {
               result = 1;
            }
            else
            {
               result = folioNumber1.compareToIgnoreCase(folioNumber2);
            }
         }
         
         // Boolean order puts false before true, and the arguments are swapped, so a staged folio1
         // against an unstaged folio2 gives -1 and the staged one comes first.
         if (result == 0)
         {
            // Staged ones come first.
            result = Boolean.valueOf(folio2.isStage()).compareTo(folio1.isStage());
         }
         
         return result;
      }
   };
   
   /**
    * Returns at once; the new list shows up through getDisplayableFolios and the changed signal
    * once the executor has run it.
    */
   public void updateDisplayableFoliosAsync()
   {
      _executor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            updateDisplayableFolios();
         }
      });
   }
   
   public void updateDisplayableFolios()
   {
      // Read once through the synchronized getter, so the whole pass uses one constraint even if
      // it is changed meanwhile.
      String constraint = getFilterConstraint();
      
      // Works on a copy of the map's values, so removals here leave the model untouched.
      List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());
      for (Iterator<Folio> i = folios.iterator(); i.hasNext();)
      {
         Folio folio = i.next();
         // In Adobe viewer mode a folio stays only if free or viewable; otherwise it also stays
         // when it has a state-changing operation, a non-empty entitlement type or a non-empty
         // price. In both modes it must also match the text constraint.
         if (_settingsService.isAdobeContentViewer())
         {
            //Constraints for Adobe Content Viewer
            if ((folio.isFree() || folio.isViewable()) && (folioMatchesConstraint(folio, constraint)))
            {
               //Do nothing
            }
            else
            {
               i.remove();
            }
            
         }
         else
         {
            //Constraints for our own content viewer
            if ((folio.isViewable() || folio.getCurrentStateChangingOperation() != null || folio.isFree() ||
                  (!Strings.isNullOrEmpty(folio.getEntitlementType())) || (!Strings.isNullOrEmpty(folio.getPrice()))) &&
                  (folioMatchesConstraint(folio, constraint)))
            {
               //Do nothing
            }
            else
            {
               i.remove();
            }
         }
      }
      
      // Sort before comparing with the current list.
      Collections.sort(folios, _folioComparator);
      
      // List equality compares elements in order, so a change in membership or in sort order
      // counts as a change; the first run always counts because the old value is null.
      boolean changed = false;
      synchronized (this)
      {
         if (!folios.equals(_displayableFolios))
         {
            _displayableFolios = folios;
            changed = true;
         }
      }
      // Dispatched with a null payload after the lock is released, so listeners run without
      // holding this object's lock.
      if (changed)
      {
         _changedSignal.dispatch(null);
      }
      
   }
   
   /**
    * Returns the stored list itself rather than a copy, or null before the first update.
    */
   public synchronized List<Folio> getDisplayableFolios()
   {
      return _displayableFolios;
   }
   
   private boolean folioMatchesConstraint(Folio folio, CharSequence constraint)
   {
      boolean matches = true;
      
      // Case-insensitive substring match on title, folio number or product id; for example "abc"
      // matches the title "The ABC Issue". A null or empty constraint matches every folio.
      if (constraint != null && constraint.length() > 0)
      {
         constraint = constraint.toString().toUpperCase();
         matches = (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(constraint)) ||
               (folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(constraint)) ||
               (folio.getProductId() != null && folio.getProductId().toUpperCase().contains(constraint));
      }
      
      return matches;
   }
   
   /**
    * Does not rebuild the list; a caller must call updateDisplayableFolios or
    * updateDisplayableFoliosAsync to apply it.
    */
   public synchronized void setFilterConstraint(String constraint)
   {
      _filterConstraint = constraint;
   }
   
   public synchronized String getFilterConstraint()
   {
      return _filterConstraint;
   }
   
}
