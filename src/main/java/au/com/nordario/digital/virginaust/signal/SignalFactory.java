/*
 * Creates signals that store each handler with a flag telling whether it is dropped after its next
 * dispatch.
 */
package au.com.nordario.digital.virginaust.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}

	public static class SignalImpl<T> implements Signal<T>
	{
		/**
		 * Keys are held weakly, so a handler with no other reference can vanish without remove.
		 * Adding an existing handler again only overwrites its flag.
		 */
		private WeakHashMap<Handler<T>, Boolean> _listeners;

		private SignalImpl()
		{
			_listeners = new WeakHashMap<Handler<T>, Boolean>();
		}

		@Override
		public void add(Handler<T> handler)
		{
			synchronized (this)
			{
				_listeners.put(handler, false);
			}
		}

		@Override
		public void addOnce(Handler<T> handler)
		{
			synchronized (this)
			{
				_listeners.put(handler, true);
			}
		}

		@Override
		public void remove(Handler<T> handler)
		{
			synchronized (this)
			{
				_listeners.remove(handler);
			}
		}

		@Override
		public void removeAll()
		{
			synchronized (this)
			{
				_listeners.clear();
			}
		}

		public void dispatch(T arg)
		{
			// Targets are copied under the lock and called outside it, so handlers may add or
			// remove handlers safely mid-loop. A handler removed meanwhile still receives this
			// call, and one that throws stops the rest.
			List<Handler<T>> targets = new ArrayList<Handler<T>>();
			synchronized (this)
			{
				Iterator<Map.Entry<Handler<T>, Boolean>> iterator = _listeners.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<Handler<T>, Boolean> entry = iterator.next();

					targets.add(entry.getKey());

					// handlers added with addOnce are dropped after their first dispatch
					if (entry.getValue())
					{
						iterator.remove();
					}
				}
			}
			for (Handler<T> target : targets)
			{
				target.onDispatch(arg);
			}
		}
	}

	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}
}
