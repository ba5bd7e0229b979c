package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binder for static field injection
 */
 public final class FolioArchive$$StaticInjection extends StaticInjection {
 private Binding<PersistenceManager> _persistenceManager;



 /**
 * Used internally to link bindings/providers together
 */
 @Override public void attach(Linker linker) {
 _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("au.com.nordario.digital.virginaust.persistence.PersistenceManager", FolioArchive.class);
 }

 /**
 * Assigns the injected value to the static field of FolioArchive.
 */
 @Override public void inject() {
 // Until this runs, FolioArchive._persistenceManager is null and FolioArchive.getDao() fails with
 // a NullPointerException.
 FolioArchive._persistenceManager = _persistenceManager.get();
 }

 }
