package callera.core.lib.code.design.block;

/**
 * The shape of a block: a value (NORMAL), a statement (ACTION), a statement holding a group of
 * statements (WRAPPER), or the head of an event (EVENT).
 */
public enum BlockType
{
	NORMAL, ACTION, WRAPPER, EVENT
}
