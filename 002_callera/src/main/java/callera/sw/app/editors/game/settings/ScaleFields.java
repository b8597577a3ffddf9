package callera.sw.app.editors.game.settings;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;

import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.Game.Scale;
import callera.sw.core.lib.game.Game.ScaleSettings;

/**
 * One checkbox per scale for a platform's scale settings. A scale the project leaves out cannot
 * be chosen for a platform.
 */
public final class ScaleFields
{
	private ScaleFields()
	{
	}

	/**
	 * Fills fields with a box per scale, named after it (DialogPanel captions a box by its name).
	 */
	public static void createScaleFields(Game game, EnumMap<Scale, JCheckBox> fields, ScaleSettings settings)
	{
		for(Scale scale : Scale.values())
		{
			JCheckBox field = new JCheckBox();
			field.setName(scale.name);
			field.setSelected(settings.isScaleEnabled(scale));
			field.setEnabled(game.projectScales.isScaleEnabled(scale));
			fields.put(scale, field);
		}
	}

	public static void writeScales(EnumMap<Scale, JCheckBox> fields, ScaleSettings settings)
	{
		for(Map.Entry<Scale, JCheckBox> entry : fields.entrySet())
		{
			settings.setScale(entry.getKey(), entry.getValue().isSelected());
		}
	}

	/**
	 * Follows the project's scale boxes: a scale unchecked there is unchecked and locked in fields.
	 */
	public static void refreshScaleFields(EnumMap<Scale, JCheckBox> projectFields, EnumMap<Scale, JCheckBox> fields)
	{
		for(Map.Entry<Scale, JCheckBox> entry : fields.entrySet())
		{
			JCheckBox project = projectFields.get(entry.getKey());
			boolean inProject = project != null && project.isSelected();
			if(!inProject)
			{
				entry.getValue().setSelected(false);
			}
			entry.getValue().setEnabled(inProject);
		}
	}
}
