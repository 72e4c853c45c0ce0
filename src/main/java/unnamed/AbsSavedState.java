package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
	public static final Parcelable.Creator<AbsSavedState> CREATOR = new SavedStateCreator(0);

	/**
	 * Marker for "no superclass state". The constructors map it to and from null in mSuperState.
	 */
	public static final EmptySuperState EMPTY_STATE = new EmptySuperState();

	public final Parcelable mSuperState;

	/**
	 * Constructor used to make the EMPTY_STATE singleton
	 */
	public AbsSavedState() {
		mSuperState = null;
	}

	/**
	 * Constructor called by derived classes when creating their SavedState objects
	 *
	 * @param superState The state of the superclass of this view
	 */
	public AbsSavedState(Parcelable superState) {
		// A null superState is rejected, so this constructor never completes with it.
		if (superState == null) {
			MultiHandler.throwIllegalArgumentMessage("superState must not be null");
			throw null;
		}
		this.mSuperState = superState == EMPTY_STATE ? null : superState;
	}

	public AbsSavedState(Parcel source, ClassLoader loader) {
		Parcelable superState = source.readParcelable(loader);
		// A null read from the parcel becomes EMPTY_STATE, never null.
		this.mSuperState = superState != null ? superState : EMPTY_STATE;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mSuperState, flags);
	}
}
