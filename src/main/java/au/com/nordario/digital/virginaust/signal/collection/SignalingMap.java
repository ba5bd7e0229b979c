/*
 * Exposes a map's add and remove signals, whose payloads are lists of values, together with
 * read-only queries and clone(). No method declared here changes the map.
 */
package au.com.nordario.digital.virginaust.signal.collection;

import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SignalingMap<K, V> {

    public Signal<List<V>> getAddSignal();

    public Signal<List<V>> getRemoveSignal();

    public boolean isEmpty();

    public int size();

    public V get(Object key);

    public boolean containsKey(Object key);

    public boolean containsValue(Object value);

    public Set<K> keySet();

    public Collection<V> values();

    public Map<K, V> clone();
}
