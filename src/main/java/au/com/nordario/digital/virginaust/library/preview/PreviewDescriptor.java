package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;

/**
 * Names one preview image: a folio's cover in one orientation, scaled to a size. A height of 0
 * keeps the image's aspect ratio at the given width. Used as a map key, so equal descriptors name
 * the same image.
 */
public class PreviewDescriptor {
    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions) {
        this.folio = folio;
        this.orientation = orientation;
        this.dimensions = dimensions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreviewDescriptor)) {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) o;
        return folio.equals(other.folio) && orientation == other.orientation
                && dimensions.width == other.dimensions.width && dimensions.height == other.dimensions.height;
    }

    @Override
    public int hashCode() {
        int result = folio.hashCode();
        result = 31 * result + orientation.hashCode();
        result = 31 * result + dimensions.width;
        return 31 * result + dimensions.height;
    }

    @Override
    public String toString() {
        return folio.getId() + " " + orientation + " " + dimensions.width + "x" + dimensions.height;
    }
}
