package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.utils.HttpUtils;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a folio's library preview from the distribution server and scales it to the
 * descriptor's size.
 */
public class RemotePreviewProvider implements PreviewProvider {
    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException {
        final String url = _distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation);
        if (url == null) {
            return null;
        }

        final byte[] data;
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                throw new IOException("Preview request failed with " + connection.getResponseCode() + ": " + url);
            }
            final InputStream in = connection.getInputStream();
            try {
                data = ByteStreams.toByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }

        final RefCountedBitmap source = _bitmapFactory.decodeByteArray(data, 0, data.length);
        if (source == null) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "[Remote Provider] [%s] could not decode %d bytes", descriptor, data.length);
            return null;
        }

        // A height of 0 keeps the image's aspect ratio.
        final int sourceWidth = source.getBitmap().getWidth();
        final int sourceHeight = source.getBitmap().getHeight();
        final int width = descriptor.dimensions.width;
        final int height = descriptor.dimensions.height > 0 ? descriptor.dimensions.height
                : Math.max(1, Math.round((float) sourceHeight * width / sourceWidth));

        final RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(source, width, height);
        if (scaled != source) {
            source.release();
        }
        return scaled;
    }
}
