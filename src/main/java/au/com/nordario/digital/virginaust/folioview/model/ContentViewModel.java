/*
 * Base for view models that wrap a required content model and its article. It gives subclasses one
 * read/write lock pair to guard their mutable state, and it injects its own dependencies in the
 * constructor so the signal factory is ready for subclass field initializers, which run after it.
 */
package au.com.nordario.digital.virginaust.folioview.model;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T> {
	public static enum DispatchChange {
		YES,
		NO
	}

	/**
	 * Readers can hold the read lock together, while a writer holds the write lock alone.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	
    public final T model;
    public final Article article;
    
    @Inject
    SignalFactory _signalFactory;
    
    public ContentViewModel(T model, Article article) {
        // Only the model is checked, so the article may be null.
        if(model==null) {
            throw new IllegalArgumentException("Overlay must not be null");
        }
        this.model = model;
        this.article = article;

        // Dependency-inject ourselves
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
}
