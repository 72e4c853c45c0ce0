/*
 * Keeps remote callbacks for a MultiInstanceInvalidationService. When a callback's process dies,
 * it takes the Integer cookie registered with that callback and passes it to remove on the
 * service's d member.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class ClientCallbackList extends RemoteCallbackList
{
    public ClientCallbackList(MultiInstanceInvalidationService service)
    {
        super();
        this.service = service;
    }

    @Override
    public final void onCallbackDied(IInterface callback, Object cookie)
    {
        ((InvalidationCallback)callback).getClass();
        // The cookie must be a non-null Integer: getClass throws on null, and the cast fails on
        // any other type.
        cookie.getClass();
        int clientId = ((Integer)cookie).intValue();
        this.service.d.remove(Integer.valueOf(clientId));
    }

    public final MultiInstanceInvalidationService service;
}
