/*
 * Dagger binding for SharedPreferencesFactory. get calls the empty constructor directly because
 * the class has no injected fields, and the true flag marks the binding as a singleton.
 */
package au.com.nordario.digital.virginaust.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory>
    implements
    Provider<SharedPreferencesFactory>
{
	public SharedPreferencesFactory$$InjectAdapter()
	{
		super(
		    "au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory",
		    "members/au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory",
		    true, SharedPreferencesFactory.class);
	}

	@Override
	public SharedPreferencesFactory get()
	{
		return new SharedPreferencesFactory();
	}
}
