package callera.sw.core.lib.game.gamedata;

import callera.core.lib.code.attribute.AttributeType;

/**
 * One setting an extension keeps per game: its name, type, and how the built game gets it.
 */
public class Field
{
	public enum FieldAccessType
	{
		/** Set as a project define while the extension is included in the build. */
		INCLUDE,
		/** Read by the game from the extension's config at start. */
		CONFIG,
		/** Like CONFIG, and sent again to a running game when it changes. */
		RELOADABLE_CONFIG,
		/** Written into the generated config class as a constant. */
		EMBEDDED_CONFIG
	}

	/**
	 * A rule a field's value must meet for a build.
	 */
	public interface Constraint
	{
		boolean check(Object value);
	}

	private final String name;
	private final AttributeType type;
	private final FieldAccessType accessType;
	private final Constraint constraint;
	private final String platform;
	private final String error;

	/**
	 * @param constraint null when any value will do
	 * @param platform the build string the field is for, null for every platform
	 * @param error the text (or "@" language key) shown when the constraint fails, or null
	 */
	public Field(String name, AttributeType type, FieldAccessType accessType, Constraint constraint, String platform, String error)
	{
		this.name = name;
		this.type = type;
		this.accessType = accessType;
		this.constraint = constraint;
		this.platform = platform;
		this.error = error;
	}

	public String getName()
	{
		return name;
	}

	public AttributeType getType()
	{
		return type;
	}

	public FieldAccessType getAccessType()
	{
		return accessType;
	}

	public Constraint getConstraint()
	{
		return constraint;
	}

	public String getPlatform()
	{
		return platform;
	}

	public String getError()
	{
		return error;
	}
}
