/*
 * Fills the static PersistenceManager field of BaseFolioDownload: attach looks up its binding by
 * type name, and inject, which must come after attach, stores the bound instance in the class-wide
 * field that every download shares.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which injects the static
 * members of {@code BaseFolioDownload}.
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    public BaseFolioDownload$$StaticInjection() {
    }

    @Override public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("au.com.nordario.digital.virginaust.persistence.PersistenceManager", BaseFolioDownload.class);
    }

    @Override public void inject() {
        BaseFolioDownload._persistenceManager = _persistenceManager.get();
    }
}
