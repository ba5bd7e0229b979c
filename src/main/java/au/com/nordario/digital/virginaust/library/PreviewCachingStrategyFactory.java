/*
 * Singleton factory that builds a PreviewCachingStrategy from each given cover grid view and the
 * one injected folio preview provider.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory
{
    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    /**
     * The provider field is filled by injection after construction, so an instance made with plain
     * new would pass null here.
     */
    public PreviewCachingStrategy create(CoverGridView coverGridView)
    {
        return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
    }

    @Inject
    public PreviewCachingStrategyFactory()
    {
    }
}
