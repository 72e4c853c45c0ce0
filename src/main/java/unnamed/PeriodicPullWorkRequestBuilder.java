package unnamed;

import com.zaldera.speedifyandroid.MessagingManager$MessagingPullWorker;

import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Builder for a one-time or a periodic work request */
public final class PeriodicPullWorkRequestBuilder
		extends WorkRequestBuilder {
	/**
	 * Set by the constructors: 0 for a one-time request on the given class, 1 for the periodic
	 * pull worker.
	 */
	public final int kind;

	public PeriodicPullWorkRequestBuilder(Class target) {
		super(target);
		kind = 0;
	}

	public PeriodicPullWorkRequestBuilder(long minutes) {
		super(MessagingManager$MessagingPullWorker.class);
		kind = 1;
		TimeUnit timeUnit = TimeUnit.MINUTES;
		WorkSpec spec = (WorkSpec) workSpec;
		// Interval and flex are both raised to at least 900000 ms. Flex is then clamped to
		// 300000..interval. With minutes = 5, 300000 becomes 900000 for both. With minutes = 30,
		// both are 1800000.
		long intervalMillis = timeUnit.toMillis(minutes);
		String tag = WorkSpec.TAG;
		long minInterval = 900000L;
		if (intervalMillis < 900000L) {
			Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
		}
		long interval;
		if (intervalMillis < 900000L) {
			interval = 900000L;
		} else {
			interval = intervalMillis;
		}
		// The flex duration starts out equal to the interval.
		long flexMillis = intervalMillis;
		if (flexMillis < 900000L) {
			flexMillis = 900000L;
		}
		if (interval < 900000L) {
			Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
		}
		spec.intervalDuration = interval >= 900000L ? interval : minInterval;
		if (flexMillis < 300000L) {
			Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
		}
		if (flexMillis > spec.intervalDuration) {
			Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + interval);
		}
		spec.flexDuration = Utils.coerceIn(flexMillis, 300000L, spec.intervalDuration);
	}

	@Override
	public final WorkRequest build() {
		switch (kind) {
			case 0:
				return new OneTimeWorkRequest((UUID) id, (WorkSpec) workSpec, (LinkedHashSet) tags);
		}
		WorkSpec spec = (WorkSpec) workSpec;
		// Periodic requests must not be expedited. That case throws instead of returning.
		if (!spec.expedited) {
			return new PeriodicWorkRequest((UUID) id, spec, (LinkedHashSet) tags);
		} else {
			MultiHandler.throwIllegalArgumentMessage("PeriodicWorkRequests cannot be expedited");
			return null;
		}
	}
}
