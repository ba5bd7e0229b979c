/*
 * Dagger binding that supplies FileUtils, marked singleton by the true flag; get() builds an
 * instance with the no-argument constructor and injects nothing.
 */
package au.com.nordario.digital.virginaust.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<FileUtils>} with annotation {@code @Singleton()}
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

    public FileUtils$$InjectAdapter() {
        super("au.com.nordario.digital.virginaust.utils.FileUtils", "members/au.com.nordario.digital.virginaust.utils.FileUtils", true, FileUtils.class);
    }

    @Override
    public FileUtils get() {
        return new FileUtils();
    }
}
