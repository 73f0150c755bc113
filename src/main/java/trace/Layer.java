package trace;

/**
 * Defines the available layers of the protocol stack for which trace
 * output may be generated.
 */
public enum Layer
{
	/**
	 * Trace applies to the tran layer.
	 */
	tran,
	/** Trace applies to the protocol layer. */
	proto,
	/** Trace applies to the MAR layer. */
	mar,
	/** Trace applies to the RPC layer. */
	rpc,
	/** Trace applies to the application layer. */
	app,
	/** Trace applies to the proxies layer. */
	proxy
}
