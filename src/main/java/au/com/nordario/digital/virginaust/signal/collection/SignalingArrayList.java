/*
 * Extends ArrayList so that a successful add or remove dispatches a List of the affected elements
 * on the add or remove signal. Listeners reach these signals through the SignalingList getters.
 * Each instance creates its own signals from a static SignalFactory, which static injection must
 * set before the first instance is built.
 */
package au.com.nordario.digital.virginaust.signal.collection;

import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * A {@link java.util.ArrayList} which dispatches {@link Signal}s whenever values are added, or removed.
 * Allows listeners to be notified of changes to the structure.
 *
 */
public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {


    private static final long serialVersionUID = 4281171889657403472L;
    /**
     * The field is static so the field initialisers below can read it. Until injection sets it,
     * the field is null, and constructing an instance throws NullPointerException.
     */
    @Inject static SignalFactory _signalFactory;


    /**
     * Each instance gets its own signals, so listeners on one list never see another list's
     * changes.
     */
    protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();
    protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();
    protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();


    @Override
    public boolean add(E e) {
        if (super.add(e)) {
            // Listeners always receive a List, so a single element is wrapped in a fresh
            // one-element list.
            List<E> list = new ArrayList<E>();
            list.add(e);
            _addSignal.dispatch(list);

            return true;
        } else
            return false;
    }


    @Override
    public void add(int i, E e) {
        // super.add either inserts or throws IndexOutOfBoundsException, so once it returns the
        // signal is dispatched unconditionally.
        super.add(i, e);
        List<E> list = new ArrayList<E>();
        list.add(e);
        _addSignal.dispatch(list);
    }


    @Override
    public boolean addAll(Collection<? extends E> collection) {
        if (super.addAll(collection)) {
            // The payload is a copy of the argument. For example, addAll([a, b]) dispatches [a,
            // b], while an empty argument returns false and dispatches nothing.
            _addSignal.dispatch(new ArrayList<E>(collection));
            return true;
        } else
            return false;
    }


    @Override
    public boolean addAll(int i, Collection<? extends E> collection) {
        if (super.addAll(i, collection)) {
            _addSignal.dispatch(new ArrayList<E>(collection));
            return true;
        } else
            return false;
    }


    @Override
    public void clear() {
        if (!isEmpty()) {
            // The contents are cloned before super.clear() so that the remove signal can carry
            // every dropped element. Clearing an empty list dispatches nothing.
            List<E> list = (List<E>) clone();
            super.clear();
            _removeSignal.dispatch(list);
        }
    }


    @Override
    public E remove(int i) {
        List<E> list = new ArrayList<E>();

        E e = super.remove(i);
        // If the removed element is null, the method returns null and dispatches no signal.
        if (e != null) {
            list.add(e);
            _removeSignal.dispatch(list);
        }

        return e;
    }


    @Override
    public boolean remove(Object object) {
        if (super.remove(object)) {
            List<E> list = new ArrayList<E>();
            // The cast is unchecked because remove(Object) accepts any type. super.remove returned
            // true, so an equal element was in the list.
            list.add((E) object);
            _removeSignal.dispatch(list);

            return true;
        } else
            return false;
    }


    @Override
    public boolean removeAll(Collection<?> collection) {
        if (super.removeAll(collection)) {
            // The payload copies the whole argument. For example, removeAll([a, z]) on [a, b]
            // dispatches [a, z].
            _removeSignal.dispatch(new ArrayList<E>((Collection<? extends E>) collection));

            return true;
        } else
            return false;
    }


    @Override
    public Signal<List<E>> getAddSignal() {
        return _addSignal;
    }


    @Override
    public Signal<List<E>> getRemoveSignal() {
        return _removeSignal;
    }


    @Override
    public Signal<List<E>> getReorderSignal() {
        return _reorderSignal;
    }
}
