package trace;

/**
 * Defines whether generated trace is for transmitted or received data.
 */
public enum Direction
{
	/** Traced data is being transmitted. */
	Transmit,
	/** Traced data is being received. */
	Receive,
	/** Traced data is not being transmitted nor being received. */
	None
}
