/*
 * Holds a pending scroll request for a RecyclerView and applies it in runScroll. A set target
 * position is handled first and then cleared. Otherwise a pending smooth scroll with dx, dy,
 * duration and an optional interpolator is started. changeCount counts consecutive updates so that
 * overly frequent changes get logged.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class SmoothScrollAction
{

    public int duration;
    public Interpolator interpolator;
    public int changeCount;
    public boolean pendingChange;
    public int dx, dy, targetPosition;

    public final void runScroll(RecyclerView recyclerView)
    {
        // The target position is reset to -1 before it is used, so it is applied once. A pending
        // smooth-scroll change made at the same time is discarded.
        if (targetPosition >= 0)
        {
            int position = this.targetPosition;
            targetPosition = -1;
            recyclerView.O(position);
            pendingChange = false;
            return;
        }
        // When no change is pending, changeCount is reset, so only uninterrupted runs of updates
        // count towards the warning.
        if (pendingChange)
        {
            Interpolator interpolator = this.interpolator;
            // An interpolator needs a duration of at least 1. Without an interpolator, a duration
            // below 1 still fails in the else branch below.
            if (interpolator != null && this.duration < 1)
            {
                MultiHandler.throwIllegalState("If you provide an interpolator, you must set a positive duration");
                return;
            }
            int duration = this.duration;
            if (duration >= 1)
            {
                recyclerView.e0.c(this.dx, this.dy, duration, interpolator);
                this.changeCount++;
                // The warning starts at the 11th consecutive update. The count keeps rising until
                // a call finds no pending change.
                if (this.changeCount > 10)
                    Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary");
                this.pendingChange = false;
            }
            else
                MultiHandler.throwIllegalState("Scroll duration must be a positive number");
        }
        else
            this.changeCount = 0;
    }

}
