/*
 * Checks the two ways a properties sheet writes to its value map. With useProxy, edits fire
 * property change events but reach the map only on applyChanges, and refreshAllFields throws away
 * edits not yet applied. Without the proxy, each edit goes straight into the map, and refreshField
 * pulls a value changed in the map back into its editor. Both tests build the same two-field sheet
 * on the event thread.
 */
package callera.app.comp.propsheet;

import static callera.app.SwingTestSupport.find;
import static callera.app.SwingTestSupport.onEdt;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.SwingTestSupport;
import callera.app.comp.datatypes.selection.DropdownMappedSelectionEditor;
import callera.app.comp.datatypes.string.SingleLineStringEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.datatypes.Types;

class PropertiesSheetSupportTest
{
	@BeforeAll
	static void start() throws Exception
	{
		SwingTestSupport.start();
	}

	/**
	 * A sheet as the preferences build it: a text field and a mapped choice over a map.
	 */
	private static PropertiesSheetSupport sheet(DialogPanel panel, Map<String, Object> values, boolean proxy)
	{
		// The map is the sheet's backing store: fields read their initial values from it by their
		// field names.
		PropertiesSheetSupport props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, values);
		if (proxy)
		{
			// useProxy is called before build(), so the fields are built against the proxy rather
			// than the map.
			props.useProxy();
		}
		// Each option pairs a label with the value it stores. Dropdown index 0 stores 0 and index
		// 1 stores 1.
		props.build().header("Settings")
			.field("path").label("Path")._editor(SingleLineStringEditor.BUILDER).add()
			.field("resize").label("Resize")._editor(DropdownMappedSelectionEditor.getBuilder(Types._IntSelection))
				.option("Nearest", 0).option("Smooth", 1).add()
			.finish();
		return props;
	}

	@Test
	void heldEditsReachTheMapOnlyWhenApplied() throws Exception
	{
		Map<String, Object> values = new HashMap<>(Map.of("path", "/old", "resize", 0));
		List<String> changed = new ArrayList<>();

		onEdt(() ->
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			PropertiesSheetSupport props = sheet(panel, values, true);
			props.addPropertyChangeListener(e -> changed.add(e.getPropertyName() + "=" + e.getNewValue()));

			JTextField path = find(panel, JTextField.class).get(0);
			assertThat(path.getText()).isEqualTo("/old");
			path.setText("/new");
			// Index 1 is "Smooth", so the property changes to the mapped value 1.
			find(panel, JComboBox.class).get(0).setSelectedIndex(1);

			// containsSubsequence allows other events to fall between these two.
			assertThat(changed).containsSubsequence("path=/new", "resize=1");
			// Until the changes are applied, the map still holds its original values.
			assertThat(values).containsEntry("path", "/old").containsEntry("resize", 0);

			props.applyChanges();
			assertThat(values).containsEntry("path", "/new").containsEntry("resize", 1);

			path.setText("/dropped");
			// After applyChanges, refreshing reloads "/new", so the unapplied "/dropped" is lost
			// and never reaches the map.
			props.refreshAllFields();
			assertThat(path.getText()).isEqualTo("/new");
			assertThat(values).containsEntry("path", "/new");
			return null;
		});
	}

	@Test
	void editsGoStraightIntoTheMapWithoutProxy() throws Exception
	{
		Map<String, Object> values = new HashMap<>(Map.of("path", "", "resize", 1));

		onEdt(() ->
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			PropertiesSheetSupport props = sheet(panel, values, false);
			// The stored value 1 selects the "Smooth" entry at index 1 when the sheet is built.
			assertThat(find(panel, JComboBox.class).get(0).getSelectedIndex()).isEqualTo(1);

			find(panel, JTextField.class).get(0).setText("origin");
			assertThat(values).containsEntry("path", "origin");

			values.put("path", "upstream");
			// A change made directly to the map shows in the editor only after that field is
			// refreshed.
			props.refreshField("path");
			assertThat(find(panel, JTextField.class).get(0).getText()).isEqualTo("upstream");
			return null;
		});
	}
}
