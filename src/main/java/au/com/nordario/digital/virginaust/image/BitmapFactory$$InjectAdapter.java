/*
 * Lets the Dagger object graph create BitmapFactory instances and fill their six injected instance
 * fields. The linker calls attach first, which looks up one binding per dependency by its fully
 * qualified class name, and getDependencies then reports those bindings as member dependencies.
 * get constructs a BitmapFactory and hands it to injectMembers, which copies each binding's
 * current value into the matching field.
 */
package au.com.nordario.digital.virginaust.image;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Resolves a class with fields to inject.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {

    /**
     * Each binding field stays null until attach runs, so get and injectMembers must not be called
     * before linking.
     */
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<FolioViewModel> _model;
    private Binding<MemoryManager> _memoryManager;

    public BitmapFactory$$InjectAdapter() {
        // The first key provides the type and the second injects its members; true marks the
        // binding as a singleton.
        super("au.com.nordario.digital.virginaust.image.BitmapFactory", "members/au.com.nordario.digital.virginaust.image.BitmapFactory", true, BitmapFactory.class);
    }

    @Override public void attach(Linker linker) {
        // BitmapFactory.class is passed as the class that requires each binding.
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", BitmapFactory.class);
        _settingService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", BitmapFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.BitmapUtils", BitmapFactory.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapPool", BitmapFactory.class);
        _model = (Binding<FolioViewModel>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", BitmapFactory.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("au.com.nordario.digital.virginaust.content.MemoryManager", BitmapFactory.class);
    }

    @Override public void getDependencies(Set<Binding<?>> providerBindings, Set<Binding<?>> memberBindings) {
        // All six go into memberBindings and none into providerBindings, because they fill fields
        // rather than constructor arguments.
        memberBindings.add(_fileUtils);
        memberBindings.add(_settingService);
        memberBindings.add(_bitmapUtils);
        memberBindings.add(_bitmapPool);
        memberBindings.add(_model);
        memberBindings.add(_memoryManager);
    }

    @Override public BitmapFactory get() {
        // Fields are set by injectMembers after construction, not passed to the constructor.
        BitmapFactory result = new BitmapFactory();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(BitmapFactory object) {
        object._fileUtils = _fileUtils.get();
        object._settingService = _settingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._bitmapPool = _bitmapPool.get();
        object._model = _model.get();
        object._memoryManager = _memoryManager.get();
    }

}
