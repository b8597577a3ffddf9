/*
 * Checks that a SectionNode tells its listeners of each change on the event dispatch thread, even
 * though the test changes it from its own thread, and that its elements and title match the calls
 * made.
 */
package callera.sw.app.editors.snippet.designer.palette.tree;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

class SectionNodeTest
{
	@Test
	void listenersHearEveryChangeOnTheEventThread() throws Exception
	{
		SectionNode section = new SectionNode("Actors");
		// The listener appends on the event thread while the test thread reads, so the list must
		// tolerate both.
		List<Boolean> heardOnEdt = new CopyOnWriteArrayList<>();
		section.addListDataListener(new ListDataListener()
		{
			@Override
			public void intervalAdded(ListDataEvent e) {}
			
			@Override
			public void intervalRemoved(ListDataEvent e) {}
			
			@Override
			public void contentsChanged(ListDataEvent e)
			{
				heardOnEdt.add(SwingUtilities.isEventDispatchThread());
			}
		});
		
		LabelNode label = new LabelNode("Properties");
		section.addItem(label);
		section.addItem(0, new SpacerNode());
		section.replace(List.of(label));
		// This empty task runs only after notifications already queued on the event thread, so all
		// three have been heard before the asserts.
		SwingUtilities.invokeAndWait(() -> {});
		
		assertThat(heardOnEdt).containsExactly(true, true, true);
		assertThat(section.getElements()).containsExactly(label);
		assertThat(section.getTitle()).isEqualTo("Actors");
		
		section.clear();
		SwingUtilities.invokeAndWait(() -> {});
		assertThat(section.getElements()).isEmpty();
		// Clearing counts as a fourth change.
		assertThat(heardOnEdt).hasSize(4);
	}
}
