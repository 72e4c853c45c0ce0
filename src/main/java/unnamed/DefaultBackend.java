/*
 * Adds six metadata entries from android.os.Build to each event, with the SDK level turned into a
 * string. It returns the result of the last withMetadata call in the chain.
 */
package unnamed;

import android.os.Build;

/**
 * The default datatransport backend: decorates each event with the device's build details before
 * it is stored.
 */
public final class DefaultBackend implements TransportBackend {
    @Override
    public final TransportEvent decorate(TransportEvent event) {
        return event.withMetadata("sdk-version", String.valueOf(Build.VERSION.SDK_INT))
                .withMetadata("model", Build.MODEL)
                .withMetadata("hardware", Build.HARDWARE)
                .withMetadata("device", Build.DEVICE)
                .withMetadata("product", Build.PRODUCT)
                .withMetadata("manufacturer", Build.MANUFACTURER);
    }
}
