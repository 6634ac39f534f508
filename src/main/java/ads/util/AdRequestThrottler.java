package ads.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AdRequestThrottler {

	private static final AtomicInteger tokens = new AtomicInteger(10);
	private static Timer refillTimer = null;

	/** Acquire a token to perform ad request.  If request is throttled and not allowed to proceed, returns false. */
	public static boolean acquire() {

		// The monitor on tokens is needed for wait/notifyAll, and the refill task takes the same
		// lock.
		synchronized (tokens) {

			// Wait for at most throttle-timeout milliseconds
			long endTime = System.currentTimeMillis() + AdConfig.getRequestThrottleTimeout();

			// Wait for an available token until we hit the end time
			while (tokens.get() == 0 &&
					System.currentTimeMillis() < endTime) {
				Logger.trace("AdRequestThrottler", "Request throttled");
				try {
					// The refill's notifyAll can wake this early, so the loop rechecks both the
					// tokens and the deadline, and waits only for the time that is left.
					tokens.wait(Math.max(1, endTime - System.currentTimeMillis()));
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					// The caller is cancelled: its flag is kept and it waits no longer.
					Thread.currentThread().interrupt();
					break;
				}
			}

			// Remove a token
			if (tokens.get() >= 1) {
				tokens.decrementAndGet();
				return true;
			} else {
				return false;
			}
		}
	}

	/** Start the refill timer.  The period between each time the bucket
	 * is refilled depends on the maxRequestsPerSecond config value. */
	public static void startRefillTimer() {

		// Below 1 request/s the bucket gets one token per longer period (0.5 gives one every 2000
		// ms). Otherwise it gets round(rate) tokens each second (2.0 gives 2).
		long period = AdConfig.getMaxRequestsPerSecond() < 1 ? Math.round(1000.0 / AdConfig.getMaxRequestsPerSecond()) :
				1000L;

		final int amount = AdConfig.getMaxRequestsPerSecond() < 1 ? 1 :
				(int)Math.round(AdConfig.getMaxRequestsPerSecond());

		// Cancel any earlier timer so that repeated starts don't stack refills.
		if (refillTimer != null) {
			refillTimer.cancel();
			refillTimer = null;
		}

		refillTimer = new Timer();
		refillTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (tokens) {
					// The bucket never holds more than 10 tokens, its starting amount.
					tokens.set(Math.min(10, tokens.get() + amount));
					tokens.notifyAll();
				}
			}
		}, 0, period);
	}
}
