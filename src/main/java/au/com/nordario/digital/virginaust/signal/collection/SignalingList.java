/*
 * Exposes a list's add, remove and reorder signals alongside size, indexed reads, toArray and
 * iteration, without any mutating methods.
 */
package au.com.nordario.digital.virginaust.signal.collection;

import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.List;

public interface SignalingList<E> extends Iterable<E>
{
	public Signal<List<E>> getAddSignal();

	public Signal<List<E>> getRemoveSignal();

	public Signal<List<E>> getReorderSignal();

	public int size();

	public E get(int index);

	public <T> T[] toArray(T[] a);
}
