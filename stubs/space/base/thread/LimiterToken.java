package space.base.thread;

/**
 * Stand-in for the base library's permit handle of a ConcurrencyLimiter.
 */
public class LimiterToken {
}
