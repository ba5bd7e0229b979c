/*
 * Supplies RenditionUtils instances to a Dagger object graph. attach resolves bindings for the
 * three injected fields by key. getDependencies reports those bindings to the graph. get builds an
 * instance with the no-argument constructor, then fills its fields through injectMembers. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils>
    implements
    MembersInjector<RenditionUtils>,
    Provider<RenditionUtils>
{
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<LibraryModel> _libraryModel;
	private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

	public RenditionUtils$$InjectAdapter()
	{
		// The true flag marks this binding as a singleton, matching the class's @Singleton
		// annotation. The "members/" key is the one used when injecting into an object that
		// already exists.
		super("au.com.nordario.digital.virginaust.utils.RenditionUtils",
		    "members/au.com.nordario.digital.virginaust.utils.RenditionUtils", true,
		    RenditionUtils.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils",
		    RenditionUtils.class);
		_libraryModel = (Binding<LibraryModel>)linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel",
		    RenditionUtils.class);
		_folioDescriptorUtils = (Binding<FolioDescriptorUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.FolioDescriptorUtils",
		    RenditionUtils.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_folioDescriptorUtils);
	}

	@Override
	public RenditionUtils get()
	{
		RenditionUtils result = new RenditionUtils();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(RenditionUtils object)
	{
		object._deviceUtils = _deviceUtils.get();
		object._libraryModel = _libraryModel.get();
		object._folioDescriptorUtils = _folioDescriptorUtils.get();
	}
}
