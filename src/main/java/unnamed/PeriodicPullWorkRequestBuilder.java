/*
 * Builds one of two kinds of work request, chosen by the constructor. One is a one-time request
 * for any given worker class. The other is a periodic request for MessagingPullWorker, whose
 * interval is given in minutes. The periodic constructor writes the interval and flex straight
 * into the builder's WorkSpec, raising the interval to at least the platform minimum and keeping
 * the flex between the minimum flex and the interval. buildInternal later copies the id, spec and
 * tags into a WorkManager builder of the matching kind.
 */
package unnamed;

import androidx.work.Logger;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

import com.zaldera.speedifyandroid.MessagingManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Builder for a one-time or a periodic work request */
public final class PeriodicPullWorkRequestBuilder
		extends WorkRequest.Builder<PeriodicPullWorkRequestBuilder, WorkRequest> {
	/**
	 * Set to 0 by the class constructor and 1 by the minutes constructor, and never changed
	 * afterwards.
	 */
	public final int kind;

	public PeriodicPullWorkRequestBuilder(Class target) {
		super(target);
		kind = 0;
	}

	/**
	 * Example: 5 minutes is 300000 ms, below the 900000 minimum, so the interval becomes 900000
	 * and the flex is raised to 900000 and stays there. 30 minutes gives 1800000 for both.
	 */
	public PeriodicPullWorkRequestBuilder(long minutes) {
		super(MessagingManager.MessagingPullWorker.class);
		kind = 1;
		TimeUnit timeUnit = TimeUnit.MINUTES;
		WorkSpec spec = getWorkSpec$work_runtime_release();
		long intervalMillis = timeUnit.toMillis(minutes);
		String tag = Logger.tagWithPrefix("WorkSpec");
		long minInterval = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;
		if (intervalMillis < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
		}
		long interval;
		if (intervalMillis < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			interval = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;
		} else {
			interval = intervalMillis;
		}
		// The flex duration starts out equal to the interval.
		long flexMillis = intervalMillis;
		if (flexMillis < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			flexMillis = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;
		}
		if (interval < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
		}
		// The interval has already been clamped, so it is stored unchanged here.
		spec.intervalDuration = interval >= PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS ? interval : minInterval;
		if (flexMillis < PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS) {
			Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
		}
		if (flexMillis > spec.intervalDuration) {
			Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + interval);
		}
		// The flex is clamped into the range from the minimum flex to the stored interval, so it
		// never exceeds the interval.
		spec.flexDuration = kotlin.ranges.RangesKt.coerceIn(flexMillis, PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS, spec.intervalDuration);
	}

	@Override
	public final PeriodicPullWorkRequestBuilder getThisObject$work_runtime_release() {
		return this;
	}

	/** Called by build(): the request of this builder's id, spec and tags. */
	@Override
	public final WorkRequest buildInternal$work_runtime_release() {
		UUID id = getId$work_runtime_release();
		// Kind 0 builds a one-time request, and any other value falls through to the periodic
		// path.
		switch (kind) {
			case 0:
				OneTimeWorkRequest.Builder oneTime = new OneTimeWorkRequest.Builder(getWorkerClass$work_runtime_release());
				oneTime.setId$work_runtime_release(id);
				oneTime.setWorkSpec$work_runtime_release(getWorkSpec$work_runtime_release());
				oneTime.getTags$work_runtime_release().addAll(getTags$work_runtime_release());
				return new OneTimeWorkRequest(oneTime);
		}
		WorkSpec spec = getWorkSpec$work_runtime_release();
		// An expedited spec is rejected through the throw helper, and the null return is reached
		// only if that helper returns.
		if (!spec.expedited) {
			PeriodicWorkRequest.Builder periodic = new PeriodicWorkRequest.Builder(getWorkerClass$work_runtime_release(), spec.intervalDuration, TimeUnit.MILLISECONDS);
			periodic.setId$work_runtime_release(id);
			periodic.setWorkSpec$work_runtime_release(spec);
			periodic.getTags$work_runtime_release().addAll(getTags$work_runtime_release());
			return new PeriodicWorkRequest(periodic);
		} else {
			MultiHandler.throwIllegalArgumentMessage("PeriodicWorkRequests cannot be expedited");
			return null;
		}
	}
}
