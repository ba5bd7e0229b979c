/*
 * Fills the ThreadUtils field of a JsApiMediator when the application graph injects it. attach
 * resolves the binding by key, getDependencies reports it so the graph can check it, and
 * injectMembers copies the resolved instance into the field.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class implementation that can provide Dagger with a means to perform compile-time 
 * dependency injection upon construction.
 *
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
	
	private Binding<ThreadUtils> _threadUtils;
	
	/**
	 * Default constructor
	 */
	public JsApiMediator$$InjectAdapter() {
		// A null provide key means the graph never constructs a JsApiMediator itself; it only
		// injects into instances built elsewhere.
		super(null, "members/au.com.nordario.digital.virginaust.jsapi.JsApiMediator", false, JsApiMediator.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_threadUtils = (Binding<ThreadUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", JsApiMediator.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_threadUtils);
	}

	@Override
	public void injectMembers(JsApiMediator instance) {
		instance._threadUtils = _threadUtils.get();
	}
}
