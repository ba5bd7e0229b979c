/*
 * Dagger binding for StorageLocationFactory. get builds it with the empty constructor because the
 * class has no injected fields, and the true flag marks the binding as a singleton.
 */
package au.com.nordario.digital.virginaust.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory>
    implements
    Provider<StorageLocationFactory>
{
	public StorageLocationFactory$$InjectAdapter()
	{
		super(
		    "au.com.nordario.digital.virginaust.utils.StorageLocationFactory",
		    "members/au.com.nordario.digital.virginaust.utils.StorageLocationFactory",
		    true, StorageLocationFactory.class);
	}

	@Override
	public StorageLocationFactory get()
	{
		return new StorageLocationFactory();
	}
}
