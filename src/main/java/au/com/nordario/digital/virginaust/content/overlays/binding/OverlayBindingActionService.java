package au.com.nordario.digital.virginaust.content.overlays.binding;

import android.view.View;

import au.com.nordario.digital.virginaust.content.overlays.IOverlayView;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the overlay views of the current folio by article and overlay id, and runs the actions
 * bound to their events.
 */
@Singleton
public class OverlayBindingActionService {

	private final BackgroundExecutor _executor;

	private Folio _currentFolio = null;
	private final Map<Article, Map<String, View>> _overlays = new HashMap<Article, Map<String, View>>();

	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor) {
		_executor = executor;
	}

	/**
	 * Forgets the overlay views of the previous folio.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		if (folio != _currentFolio) {
			_overlays.clear();
			_currentFolio = folio;
		}
	}

	/**
	 * Makes an overlay view reachable as the target of actions; a later view with the same id replaces it.
	 */
	public synchronized void registerOverlay(IOverlayView overlayView) {
		Map<String, View> articleOverlays = _overlays.get(overlayView.getArticle());
		if (articleOverlays == null) {
			articleOverlays = new HashMap<String, View>();
			_overlays.put(overlayView.getArticle(), articleOverlays);
		}
		articleOverlays.put(overlayView.getData().id, overlayView.getView());
	}

	/**
	 * @return the view of the overlay with this id in the article, or null
	 */
	public synchronized View getOverlayById(Article article, String overlayId) {
		Map<String, View> articleOverlays = _overlays.get(article);
		return articleOverlays == null ? null : articleOverlays.get(overlayId);
	}

	/**
	 * Runs, on the background executor, the actions of the bindings for this event. Actions of a
	 * group block their thread while they wait for their targets.
	 */
	public void runBindings(IOverlayView sender, List<OnEventOverlayBinding> bindings, OnEventOverlayBinding.Type event) {
		if (bindings == null) {
			return;
		}
		for (OnEventOverlayBinding binding : bindings) {
			if (binding.type == event) {
				Runnable task = OverlayActionTasks.createTaskForAction(binding.action, sender, sender.getData().id, event, this);
				if (task != null) {
					_executor.execute(task);
				}
			}
		}
	}
}
