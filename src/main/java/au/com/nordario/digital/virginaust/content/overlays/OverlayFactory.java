/*
 * Turns an overlay model object into the view that renders it. contentForOverlay checks the
 * overlay's runtime type against a fixed list, then either calls a private builder or constructs
 * the view directly, passing only the injected services that view needs. Any unrecognised type
 * gives null. A hyperlink overlay is rebuilt as a synthetic ButtonOverlay with a click action and
 * then built as a button. An image overlay can be wrapped in a crossfade view that combines a
 * background thumbnail, the main image and a PDF viewport. Multi-state views receive the factory
 * itself and call createStateView back to build one view per state.
 */
package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.content.overlays.web.WebOverlayView;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.AudioOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ButtonOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HyperlinkOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImagePanOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageSequenceOverlay;
import au.com.nordario.digital.virginaust.foliomodel.MultiStateOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.OpenLinkAction;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.foliomodel.ScrollableFrameOverlay;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.foliomodel.WebviewOverlay;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.model.VideoOverlayViewModel;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.MediaUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class to create the concrete implementation of {@link IOverlayView} from the
 * {@link Overlay}.
 */
@Singleton
public class OverlayFactory {
	//region Private member variables
	@Inject RendererFactory _rendererFactory;
	/**
	 * These fields are package-visible so the injection adapter can assign them after
	 * construction; none of them is set while the constructor runs.
	 */
	@Inject FolioViewUtils _folioViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject PdfManager _pdfManager;
	@Inject FolioViewModel _folioViewModel;
	@Inject ThreadUtils _threadUtils;
	@Inject SignalFactory _signalFactory;
	@Inject ActivityLifecycleService _activityLifecycleService;
	@Inject OverlayBindingActionService _bindingService;
	@Inject BitmapUtils _bitmapUtils;
	@Inject BackgroundExecutor _executor;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject MediaUtils _mediaUtils;
	//endregion
	
	//region Public member methods
	/**
	 * Creates the required overlay view when the data for the overlay is loaded and ready from
	 * the data store.
	 * @param context {@link Context} from which the overlay is being displayed excluding the data store
	 * @param article {@link Article} associated with this overlay
	 * @param overlay {@link Overlay} instance
	 * @param dataStore {@link IOverlayDataStore} for the dynamic data associated with this overlay or the folio
	 * @param orient the {@link Orientation} to display the overlay in
	 * @return An {@link IOverlayView} or {@code null} if do not know
	 *         how to handle this overlay type.
	 */
	public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay,
			IOverlayDataStore dataStore, Orientation orient) {
		// The first matching instanceof test wins. If any of these model types extends another,
		// the more specific type must be tested earlier or it will be handled as its parent.
		if (overlay instanceof ImageOverlay) {
			return contentForImageOverlay(context, article, (ImageOverlay)overlay, orient);
		} else if (overlay instanceof HyperlinkOverlay) {
			return contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, dataStore, orient);
		} else if (overlay instanceof MultiStateOverlay) {
			return contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orient);
		} else if (overlay instanceof ButtonOverlay) {
			return contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orient);
		} else if (overlay instanceof WebviewOverlay) {
			return new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore,
					_activityLifecycleService, _signalFactory);
		} else if (overlay instanceof VideoOverlay) {
			// Video overlays are looked up in the folio view model rather than used directly. The
			// cast assumes getOverlay returns a VideoOverlayViewModel for a video overlay; any
			// other result throws ClassCastException.
			VideoOverlayViewModel viewModelOverlay = (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article);
			return new VideoOverlayView(context, article, viewModelOverlay, orient, _bindingService, 
			        _activityLifecycleService, _signalFactory);
		} else if (overlay instanceof ScrollableFrameOverlay) {
			return new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orient, _signalFactory);
		}else if(overlay instanceof ImageSequenceOverlay) {
		    return new ImageSequenceOverlayView(article, (ImageSequenceOverlay)overlay, context, orient, _bitmapUtils, _activityLifecycleService);
		}else if (overlay instanceof ImagePanOverlay) {
		    return new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orient, _signalFactory);
		} else if (overlay instanceof AudioOverlay){
		    return new AudioOverlayView(context, article, (AudioOverlay)overlay, orient, 
		            _bindingService, _executor, _activityLifecycleService, 
		            _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
		}
		// Reached for any type not listed above, and for a null overlay, because instanceof is
		// false for null.
		return null;
	}
	//endregion
	
	//region Private member methods
	private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay imageOverlay,
			Orientation orient) {
		// Get the asset that is to be used for this overlay
		Asset assetToUse = null;
		Asset backgroundAsset = null;
		// Any orientation other than PORTRAIT, including null, takes the landscape asset and
		// landscape thumbnail.
		if (orient == Orientation.PORTRAIT) {
			assetToUse = imageOverlay.portraitAsset;
			backgroundAsset = imageOverlay.portraitPdfThumbnail;
		} else {
			assetToUse = imageOverlay.landscapeAsset;
			backgroundAsset = imageOverlay.landscapePdfThumbnail;
		}
		
		IOverlayView viewToReturn;
		// A missing asset for the requested orientation is logged as a warning and gives a null
		// view instead of throwing.
		if (assetToUse == null) {
			DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orient);
			viewToReturn = null;
		} else {
			ImageOverlayView imageView = null;
			ImageOverlayView backgroundImageView = null;
			// The PDF flag selects the renderer for each layer. Every layer here also receives
			// !overlayIsPdf as its last constructor argument.
			boolean overlayIsPdf = assetToUse instanceof PdfAsset;
			if (backgroundAsset != null) {
				// For a PDF the background layer renders the thumbnail asset itself. Otherwise it
				// renders the main asset, but at the lower OVERLAY_BACKGROUND load priority.
				backgroundImageView = new ImageOverlayView(context, article, imageOverlay, backgroundAsset,
				        orient, 
						overlayIsPdf ? _rendererFactory.rendererForAsset(article, backgroundAsset)
								: _rendererFactory.rendererForAsset(article, assetToUse),
						LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !overlayIsPdf);
			}
			// The main layer and the viewport layer both use the PDF renderer, but with the last
			// boolean false here and true for the viewport.
			imageView = new ImageOverlayView(context, article, imageOverlay, assetToUse, orient,
					overlayIsPdf ? _rendererFactory.
							rendererForPdfAsset(article, (PdfAsset)assetToUse, true, false)
							: _rendererFactory.rendererForAsset(article, assetToUse),
					LoadPriority.ContentType.OVERLAY, _signalFactory, !overlayIsPdf);
			ImageOverlayView viewportView = null;
			if(overlayIsPdf) {
				viewportView = new ImageOverlayView(context, article, imageOverlay, assetToUse, orient,
						_rendererFactory.rendererForPdfAsset(article, (PdfAsset)assetToUse, true, true),
						LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !overlayIsPdf);
			}
			
			viewToReturn = imageView;
			// Worked cases: a raster asset without a thumbnail returns the bare imageView. A
			// raster asset with a thumbnail gives a crossfade view with a null viewport. A PDF
			// asset always has a viewport, so it always gets a crossfade view.
			if(viewportView != null || backgroundImageView != null) {
				viewToReturn = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, backgroundImageView,
					imageView, viewportView, _signalFactory, article,
					imageOverlay,-1);
			}
			// The description is set on whichever view is returned, so when the image is wrapped,
			// the crossfade wrapper carries it.
			if (imageOverlay.contentDescriptionForAutomation != null)
				viewToReturn.getView().setContentDescription(imageOverlay.contentDescriptionForAutomation);
		}
		return viewToReturn;
	}
	
	private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article,
			HyperlinkOverlay linkOverlay, IOverlayDataStore dataStore, Orientation orient) {
		// Get the bounds to be used for this overlay
		Rect bounds = null;
		// Only the current orientation's bounds decide whether a view is built and how big the
		// state assets are. Both sets of bounds are still copied to the button.
		if (orient == Orientation.PORTRAIT) {
			bounds = linkOverlay.portraitBounds;
		} else {
			bounds = linkOverlay.landscapeBounds;
		}
		
		ButtonOverlayView viewToReturn = null;
		// With no bounds for this orientation, no button is built and the caller receives null.
		if (bounds == null) {
			viewToReturn = null;
		} else {
			// Construct a button overlay
			ButtonOverlay buttonOverlay = new ButtonOverlay(linkOverlay.id);
			buttonOverlay.portraitBounds = linkOverlay.portraitBounds;
			buttonOverlay.landscapeBounds = linkOverlay.landscapeBounds;
			buttonOverlay.contentDescriptionForAutomation = linkOverlay.contentDescriptionForAutomation;
			
			// A single click binding opens the link's URI and carries the link's flags for
			// navigation confirmation and opening inside the application.
			OnEventOverlayBinding linkActionBinding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
				linkActionBinding.action = new OpenLinkAction(linkOverlay.uri,
						linkOverlay.requestNavigationConfirmation, linkOverlay.openInApplication);
				buttonOverlay.bindings.add(linkActionBinding);
			
			// Assign all the assets for the button state
			if (linkOverlay.upStateAssetUri != null){
			    // The raster asset is sized from the current orientation's bounds, and the same
			    // asset object is reused for landscape. For example, portrait bounds of 200×50
			    // give a 200×50 asset in both orientations.
			    buttonOverlay.portraitNormalAsset = new RasterAsset(linkOverlay.upStateAssetUri,
			            new Dimension(bounds.width(), bounds.height()));
			    buttonOverlay.landscapeNormalAsset = buttonOverlay.portraitNormalAsset;
			}
            if (linkOverlay.downStateAssetUri != null){
                buttonOverlay.portraitDownAsset = new RasterAsset(linkOverlay.downStateAssetUri,
                        new Dimension(bounds.width(), bounds.height()));
                buttonOverlay.landscapeDownAsset = buttonOverlay.portraitDownAsset;
            }
			// Build the button overlay view
			viewToReturn = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orient);
			// The hyperlink's own tracking covers this view, so the button's tracker is switched
			// off to keep the click from being recorded as a button press as well.
			viewToReturn.getTracker().setOwnTrackingEnabled(false); // Hyperlink is tracked by itself, not a button
		}
		return viewToReturn;
	}
	
	/** Creates the button overlay view. */
	private ButtonOverlayView contentForButtonOverlay(Context context, Article article,
			ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orient) {
		// Hyperlink overlays also pass through here, using the synthetic button built in
		// contentForHyperlinkOverlay.
		return new ButtonOverlayView(article, overlay, dataStore, context, orient, _bindingService,
				_rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
	}
	
	private MultiStateOverlayView contentForContainerOverlay(Context context, Article article,
			MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orient) {
		// Passing this lets the multi-state view call createStateView for its states. Each view
		// gets its own new PlaySlideshowTaskFactory.
		return new MultiStateOverlayView(article, overlay, dataStore, context, orient,
			this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory,
			_threadUtils, _bindingService);
	}

	
	/**
	 * Package-private callback for multi-state views. Each state view shares the tracker it is
	 * given and also receives this factory.
	 */
	StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore,
			Orientation orient, OverlayTracker tracker) {
		return new StateView(context, article, state, dataStore, orient, this, _folioViewUtils,
				_threadUtils, tracker, _signalFactory);
	}
	
	/**
	 * The package name comes from the application context rather than a passed-in context. The
	 * notification uses the app's custom notification layout.
	 */
	RemoteViews getViewForAudioNotification(){
	    return new RemoteViews(MainApplication.getAppContext().getPackageName(), 
                R.layout.custom_dps_notification_layout);
	}
	
	NotificationCompat.Builder getBuilderForAudioNotification(
	        Context context){
	    // A new builder is returned on each call, bound to the context the caller supplies.
	    return new NotificationCompat.Builder(context);
	}
	//endregion
}
