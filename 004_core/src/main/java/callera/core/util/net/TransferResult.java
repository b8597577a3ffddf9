package callera.core.util.net;

/**
 * How a download ended.
 */
public enum TransferResult
{
	SUCCESS, FAILED, CANCELED
}
