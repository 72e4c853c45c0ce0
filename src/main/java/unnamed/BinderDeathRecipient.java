/*
 * Fails every pending callback of a ClientOwner once its remote binder dies, then resets the owner
 * under its lock. When death is reported, the owner's ref is checked first. If it holds null, each
 * queued CallbackRunnable's CompletionSource gets a RemoteException, the pending list is cleared
 * and reset runs. If ref still holds a value, none of that happens.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public final class BinderDeathRecipient implements IBinder.DeathRecipient
{
    public final ClientOwner owner;

    public BinderDeathRecipient(ClientOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public final void binderDied()
    {
        ClientOwner owner = this.owner;
        CallbackLogger log = owner.logger;
        log.debug("reportBinderDeath");
        // Cleanup runs only when owner.ref is empty; a non-null ref leaves the pending list and
        // the owner state untouched.
        if(owner.ref.get() == null)
        {
            owner.logger.debug("%s : Binder has died.", owner.name);
            ArrayList pending = owner.pending;
            int size = pending.size();
            int index = 0;

            while(index < size)
            {
                Object item = pending.get(index);
                ++index;
                CallbackRunnable runnable = (CallbackRunnable)item;
                String name = String.valueOf(owner.name);
                // Each callback gets its own exception instance whose message is the owner name
                // followed by " : Binder has died.".
                RemoteException exception = new RemoteException(name.concat(" : Binder has died."));
                CompletionSource callback = runnable.callback;
                // Runnables without a callback are skipped here but are still dropped by the clear
                // below.
                if(callback != null)
                {
                    callback.setException(exception);
                }
            }

            // Clearing after the loop means a second death report finds nothing left to fail.
            owner.pending.clear();
            // Only reset is guarded by owner.lock; the pending list above is read and cleared
            // outside it.
            synchronized(owner.lock)
            {
                owner.reset();
            }
        }
        else
        {
            io.sentry.z1.g();
        }
    }
}
