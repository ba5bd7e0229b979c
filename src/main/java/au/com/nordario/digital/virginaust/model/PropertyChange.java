package au.com.nordario.digital.virginaust.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a model object, as sent by its changed signal.
 */
public class PropertyChange<T> {
	private final T _changedObject;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;

	public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue) {
		_changedObject = changedObject;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	/**
	 * A list holding the one change, ready to dispatch.
	 */
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue) {
		List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
		list.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
		return list;
	}

	public T getChangedObject() {
		return _changedObject;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public Object getOldValue() {
		return _oldValue;
	}

	public Object getNewValue() {
		return _newValue;
	}

	@Override
	public String toString() {
		return _propertyName + ": " + _oldValue + " -> " + _newValue;
	}
}
