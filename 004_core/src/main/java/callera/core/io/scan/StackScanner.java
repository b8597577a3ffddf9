package callera.core.io.scan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

import callera.core.api.tasks.TaskNotifications;
import callera.core.api.tasks.TaskStateHandle;

/**
 * Reads the output of a tool that runs other tools. The root scanner reads it until it asks for a
 * sub-tool's scanner; that one then reads every line until the line that ends the sub-tool, which
 * goes back to the scanner below. Sub-tools nest. A sub-tool with no scanner registered stays
 * with the current one.
 */
public class StackScanner implements SubScanner
{
	/**
	 * What a scanner asks for after a line.
	 */
	public interface ParseResult
	{
	}

	/**
	 * Hands the lines after this one to the scanner registered under the name, up to the line the
	 * end marker accepts.
	 */
	public record ActivateSubtool(String name, Predicate<String> endMarker) implements ParseResult
	{
	}

	private record Active(SubScanner scanner, Predicate<String> endMarker)
	{
	}

	private final Map<String, Supplier<SubScanner>> subtools;
	private final Deque<Active> stack = new ArrayDeque<>();
	private final List<SubScanner> used = new ArrayList<>();

	public StackScanner(SubScanner root, Map<String, Supplier<SubScanner>> subtools)
	{
		this.subtools = subtools;
		stack.push(new Active(root, line -> false));
		used.add(root);
	}

	@Override
	public ParseResult handleLine(Logger log, String output, TaskStateHandle task)
	{
		if (stack.size() > 1 && stack.peek().endMarker().test(output))
			stack.pop();
		ParseResult result = stack.peek().scanner().handleLine(log, output, task);
		if (result instanceof ActivateSubtool activate && subtools.get(activate.name()) instanceof Supplier<SubScanner> supplier)
		{
			SubScanner scanner = supplier.get();
			stack.push(new Active(scanner, activate.endMarker()));
			used.add(scanner);
			return null;
		}
		return result;
	}

	/**
	 * The errors of every scanner that read a line, in the order the scanners started.
	 */
	@Override
	public List<Consumer<TaskNotifications>> results()
	{
		List<Consumer<TaskNotifications>> all = new ArrayList<>();
		for (SubScanner scanner : used)
			all.addAll(scanner.results());
		return all;
	}
}
