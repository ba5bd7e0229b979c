/*
 * Fills MuPdfLibrary's static BitmapPool field. attach asks the linker for the pool binding, and
 * inject later assigns the resolved instance.
 */
package au.com.nordario.digital.virginaust.pdf;

import au.com.nordario.digital.virginaust.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapPool", MuPdfLibrary.class);
  }

  @Override
  public void inject() {
    // Needs attach to have run first, because _bitmapPool is null until then.
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
