package callera.app.comp;

/**
 * Marks a component that keeps its own size in a compact dialog row.
 */
public interface NonCompact
{
}
