/*
 * Decides once, at construction, whether the review service exists. It asks the package manager
 * for services that answer SERVICE_ACTION inside SERVICE_PACKAGE, and creates a
 * ReviewServiceConnection only when at least one matches. A null result and an empty list both
 * leave connection null, so users of connection must check for null. packageName is the name
 * requests are sent under.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/** The app's client of the store's in-app review service; no connection when the store lacks it. */
public final class ReviewServiceClient {
    public static final PlayCoreLogger logger = new PlayCoreLogger("ReviewService");
    public static final String SERVICE_ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    public static final String SERVICE_PACKAGE = "com.android.vending";

    public final Context context;
    public final String packageName;
    public final ReviewServiceConnection connection;

    public ReviewServiceClient(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        List services = context.getPackageManager().queryIntentServices(intent, 0);
        this.connection = services == null || services.isEmpty() ? null : new ReviewServiceConnection(context, intent);
    }
}
