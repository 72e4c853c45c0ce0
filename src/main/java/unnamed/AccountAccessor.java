package unnamed;

import android.os.IInterface;

/** Gives an API client access to the signed-in account (IAccountAccessor). */
public interface AccountAccessor extends IInterface {
}
