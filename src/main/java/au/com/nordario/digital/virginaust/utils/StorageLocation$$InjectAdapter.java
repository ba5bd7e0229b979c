/*
 * Injects StorageUtils and FileUtils into a StorageLocation that already exists. The adapter
 * implements only MembersInjector, so it never constructs instances, and it passes a null provide
 * key and a false singleton flag. attach must run first, since it resolves the two bindings that
 * getDependencies reports and injectMembers reads.
 */
package au.com.nordario.digital.virginaust.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation>
    implements
    MembersInjector<StorageLocation>
{
	private Binding<StorageUtils> _storageUtils;
	private Binding<FileUtils> _fileUtils;

	public StorageLocation$$InjectAdapter()
	{
		super(null,
		    "members/au.com.nordario.digital.virginaust.utils.StorageLocation", false,
		    StorageLocation.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_storageUtils = (Binding<StorageUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.StorageUtils",
		    StorageLocation.class);
		_fileUtils = (Binding<FileUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils",
		    StorageLocation.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_storageUtils);
		injectMembersBindings.add(_fileUtils);
	}

	@Override
	public void injectMembers(StorageLocation object)
	{
		object._storageUtils = _storageUtils.get();
		object._fileUtils = _fileUtils.get();
	}
}
