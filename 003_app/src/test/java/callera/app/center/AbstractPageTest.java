/*
 * Checks that an AbstractPage lists its model's items in order, selects the first, and narrows the
 * list to matching names as text is typed into its search field. A reflection proxy IProject
 * answers only the two module lookups the page makes. A small Pack page subclass feeds three fixed
 * packs through its model. All Swing work runs on the event thread through onEdt, and the test
 * thread polls for the delayed filter.
 */
package callera.app.center;

import static callera.app.SwingTestSupport.onEdt;
import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.app.SwingTestSupport;
import callera.app.comp.GenQuickListFilterField;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.ResourceBucket;

class AbstractPageTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// Runs once per test run: Config and the look and feel must be in place before any page is
		// built.
		SwingTestSupport.start();
	}

	/**
	 * A project that only gives the page its (empty) plugins and resource actions.
	 */
	private static IProject pluginsOnlyProject()
	{
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class }, (proxy, method, args) ->
		{
			// args[0] is the class being asked for. Any other call throws, so the test fails if
			// the page needs more from the project than these two modules.
			if (method.getName().equals("module") && args[0] == PagePluginProvider.class)
				return (PagePluginProvider) page -> List.of();
			if (method.getName().equals("module") && args[0] == ResourceActionProvider.class)
				return (ResourceActionProvider) listing -> List.of();
			throw new UnsupportedOperationException(method.getName());
		});
	}

	private static final class PackPageUnderTest extends AbstractPage<Pack>
	{
		private final List<Pack> packs;

		PackPageUnderTest(IProject project, List<Pack> packs)
		{
			super(project, CoreResourceTypes.pack, false);
			this.packs = packs;
			// packs is assigned before init, so if building the page refreshes the model,
			// refresh() reads the real list rather than null.
			init(null, false, false, true, false);
		}

		@Override
		protected AbstractList<Pack> createList(GenQuickListFilterField<Pack> searchField)
		{
			// The list shows the search field's display model, so what it holds is the filtered
			// view rather than the raw page model.
			return new AbstractList<>(this, new DefaultListCellRenderer(), this, searchField.getGenDisplayListModel(), 120, 24);
		}

		@Override
		protected AbstractListModel<Pack> getModel()
		{
			return new AbstractListModel<>()
			{
				@Override
				public void refresh()
				{
					// Clearing first makes each refresh rebuild the contents, so repeated
					// refreshes do not duplicate entries.
					removeAllElements();
					addAll(packs);
				}
			};
		}

		@Override
		public String getPageName()
		{
			return "Packs";
		}

		@Override
		public void dropImage(BufferedImage image, Element location, boolean replaceExisting)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void dropPlainImage(BufferedImage image, String location, boolean replaceExisting)
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Reads the names from the displayed list model on the event thread, so the result reflects
	 * the current filter.
	 */
	private static List<String> shown(AbstractPage<Pack> page) throws Exception
	{
		return onEdt(() ->
		{
			List<String> names = new ArrayList<>();
			for (int i = 0; i < page.getList().getModel().getSize(); i++)
				names.add(page.getList().getModel().getElementAt(i).getName());
			return names;
		});
	}

	@Test
	void listsTheItemsAndFiltersThemByTypedText() throws Exception
	{
		IProject project = pluginsOnlyProject();
		List<Pack> packs = List.of(
			new Pack(project, "Forest Tiles", "", 1, new ResourceBucket.BucketMap<>(), 0),
			new Pack(project, "Dungeon Tiles", "", 2, new ResourceBucket.BucketMap<>(), 0),
			new Pack(project, "Hero Sounds", "", 3, new ResourceBucket.BucketMap<>(), 0));

		PackPageUnderTest page = onEdt(() -> new PackPageUnderTest(project, packs));

		assertThat(shown(page)).containsExactly("Forest Tiles", "Dungeon Tiles", "Hero Sounds");
		// Building the page selects the first item without any click.
		assertThat(onEdt(() -> page.getSelectedValue().getName())).isEqualTo("Forest Tiles");

		// "dun" matches only "Dungeon Tiles" even though the name starts with an upper-case D, so
		// the filter ignores case.
		typeAndWait(page, "dun", 1);
		assertThat(shown(page)).containsExactly("Dungeon Tiles");

		// Clearing the text restores all three packs in their original order.
		typeAndWait(page, "", 3);
		assertThat(shown(page)).containsExactly("Forest Tiles", "Dungeon Tiles", "Hero Sounds");
	}

	/**
	 * The filter may apply after a delay, so this waits up to five seconds for the count.
	 */
	private static void typeAndWait(AbstractPage<Pack> page, String text, int count) throws Exception
	{
		onEdt(() ->
		{
			page.searchField.getTextField().setText(text);
			return null;
		});
		// Polls at most 100 times at 50 ms, about five seconds. On timeout it returns quietly and
		// leaves the following assertion to report the wrong count.
		for (int i = 0; i < 100 && shown(page).size() != count; i++)
			Thread.sleep(50);
	}
}
