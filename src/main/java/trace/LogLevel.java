package trace;

/**
 * Defines the three possible levels of verbosity available
 * in the trace package.
 */
public enum LogLevel
{
	/** Logging is disabled. */
	OFF,
	/** Logging produces minimal output. */
	TERSE,
	/** Logging produces verbose output. */
	VERBOSE
}
