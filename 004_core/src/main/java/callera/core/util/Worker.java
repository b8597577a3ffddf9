package callera.core.util;

/**
 * A piece of work handed to code that decides when it runs.
 */
@FunctionalInterface
public interface Worker
{
	void doWork();
}
