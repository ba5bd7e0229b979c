/*
 * Extends HashMap so that puts and removals dispatch a List of the affected values on an add or
 * remove signal, reached through the SignalingMap getters. Each instance creates its own signals
 * from a static SignalFactory, which must be injected before the first instance is built.
 */
package au.com.nordario.digital.virginaust.signal.collection;

import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A {@link java.util.HashMap} which dispatches {@link Signal}s whenever values are added, or removed.
 * Allows listeners to be notified of changes to the structure.
 *
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {


    private static final long serialVersionUID = 6199928296346095212L;
    /**
     * Until static injection sets this field, it is null, and constructing a map throws
     * NullPointerException.
     */
    @Inject static SignalFactory _signalFactory;


    protected final SignalFactory.SignalImpl<List<V>> _addSignal = SignalingHashMap._signalFactory.createSignal();
    protected final SignalFactory.SignalImpl<List<V>> _removeSignal = SignalingHashMap._signalFactory.createSignal();


    @Override()
    public void clear() {
        // Values are copied before super.clear() so that the remove signal can carry them. An
        // empty map dispatches nothing.
        List<V> list = new ArrayList<V>(values());
        super.clear();
        if (!list.isEmpty())
            _removeSignal.dispatch(list);
    }


    @Override
    public V put(K key, V value) {
        // The new value is dispatched even when it replaces an existing one. The previous value is
        // returned but not signalled.
        V v = super.put(key, value);
        List<V> list = new ArrayList<V>();
        list.add(value);
        _addSignal.dispatch(list);

        return v;
    }


    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Entries go through super.put, so the whole map produces one add signal rather than one
        // per entry.
        for (Entry<? extends K, ? extends V> entry : map.entrySet())
            super.put(entry.getKey(), entry.getValue());

        if (!map.isEmpty())
            _addSignal.dispatch(new ArrayList<V>(map.values()));
    }


    @Override
    public V remove(Object object) {
        V v = null;

        // Absent keys and null values both yield null, so neither dispatches.
        if ((v = super.remove(object)) != null) {
            List<V> list = new ArrayList<V>();
            list.add(v);
            _removeSignal.dispatch(list);
        }

        return v;
    }


    /**
     * Collects the removed values for all keys and dispatches once. For example, with keys [a, x]
     * where only a is mapped, the payload is [value of a].
     */
    public void removeAll(List<? extends K> keys) {
        List<V> values = new ArrayList<V>();

        for (K key : keys) {
            V value = super.remove(key);
            if (value != null)
                values.add(value);
        }

        if (!values.isEmpty())
            _removeSignal.dispatch(values);
    }


    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }


    @Override
    public Signal<List<V>> getRemoveSignal() {
        return _removeSignal;
    }


    @Override
    public Map<K, V> clone() {
        // Returns a plain HashMap copy, so changes to the copy dispatch no signals.
        return new HashMap<K, V>(this);
    }


}
