/*
 * Asks the user questions on the program console. Each method prints a header with the title
 * between double colons, then the message with every line prefixed by a colon, then a prompt, and
 * reads exactly one line from the console input to turn into a Choice or a File. The methods keep
 * no state between calls; each makes its own Scanner over the console input stream. Word prompts
 * accept any leading part of yes or no, numbered prompts need the exact digit, and file prompts
 * return the typed path as is, or null for a blank line.
 */
package callera.cli;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

import callera.core.api.Choice;
import callera.core.api.tasks.Console;
import callera.core.io.ConsolePrintStream;
import callera.core.io.FileFilter;

public class CliPrompt
{
	/**
	 * Returns YES when the lower-cased reply is a non-empty prefix of yes, so y, Ye and YES all
	 * count; yeah, a typo or a blank line give NO.
	 */
	public static Choice showYesNoPrompt(String title, String msg)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		// Splitting on newlines and rejoining with a colon prefix turns a message a\nb into the
		// two lines ': a' and ': b'.
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.print("yes/no: ");
		
		// If the input has ended, Scanner.nextLine throws NoSuchElementException instead of
		// returning a reply.
		String nextLine = reader.nextLine();
		if (!nextLine.isEmpty() && "yes".startsWith(nextLine.toLowerCase(Locale.ENGLISH)))
		{
			return Choice.YES;
		}
		else
		{
			return Choice.NO;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice showYesNoPrompt(String title, String msg, String yesText, String noText)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.println("1) " + yesText);
		out.println("2) " + noText);
		out.print("1/2: ");
		
		String nextLine = reader.nextLine();
		// Only the exact text 1 gives YES; a reply with surrounding spaces, such as ' 1', or any
		// other reply gives NO.
		if (!nextLine.isEmpty() && "1".equals(nextLine))
		{
			return Choice.YES;
		}
		else
		{
			return Choice.NO;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice showYesCancelPrompt(String title, String msg)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.print("yes/(cancel): ");
		
		String nextLine = reader.nextLine();
		// A blank reply falls through to CANCEL, which the parenthesized (cancel) in the prompt
		// marks as the default.
		if (!nextLine.isEmpty() && "yes".startsWith(nextLine.toLowerCase(Locale.ENGLISH)))
		{
			return Choice.YES;
		}
		else
		{
			return Choice.CANCEL;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice showYesCancelPrompt(String title, String msg, String yesText, String cancelText)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.println("1) " + yesText);
		out.println("2) " + cancelText);
		out.print("1/2: ");
		
		String nextLine = reader.nextLine();
		if (!nextLine.isEmpty() && "1".equals(nextLine))
		{
			return Choice.YES;
		}
		else
		{
			return Choice.CANCEL;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice showYesNoCancelPrompt(String title, String msg)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.print("yes/no/(cancel): ");
		
		String nextLine = reader.nextLine();
		// Yes is tested before no, so y gives YES and n gives NO; both tests need a non-empty
		// reply, so an empty line or unmatched text gives CANCEL.
		if (!nextLine.isEmpty() && "yes".startsWith(nextLine.toLowerCase(Locale.ENGLISH)))
		{
			return Choice.YES;
		}
		else if (!nextLine.isEmpty() && "no".startsWith(nextLine.toLowerCase(Locale.ENGLISH)))
		{
			return Choice.NO;
		}
		else
		{
			return Choice.CANCEL;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": " + StringUtils.join(msg.split("\n"), "\n: "));
		out.println("1) " + yesText);
		out.println("2) " + noText);
		out.println("3) " + cancelText);
		out.print("1/2/3: ");
		
		String nextLine = reader.nextLine();
		// 1 gives YES, 2 gives NO, and every other reply, blank included, gives CANCEL.
		if (!nextLine.isEmpty() && "1".equals(nextLine))
		{
			return Choice.YES;
		}
		else if (!nextLine.isEmpty() && "2".equals(nextLine))
		{
			return Choice.NO;
		}
		else
		{
			return Choice.CANCEL;
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static Choice promptToDownload(String message, List<String> downloads)
	{
		// The download names go one per line below the message, so the user confirms the whole
		// list with a single yes or no.
		return showYesNoPrompt("Downloads", message + "\n" + StringUtils.join(downloads, "\n"));
	}
	
	//------------------------------------------------------------------------------------------------//
	// FILE CHOOSERS
	
	public static File showSaveFileChooser(String selectedFile)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: save " + selectedFile + " ::");
		out.print("path: ");
		
		String nextLine = reader.nextLine();
		// A blank line means the user declined and yields null; otherwise the typed text becomes a
		// File, with no check that it exists or can be written.
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static File showSaveFileChooser(String title, String selectedFile)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.println(": save " + selectedFile);
		out.print("path: ");
		
		String nextLine = reader.nextLine();
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static File showOpenFileChooser(String title)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.print("open file: ");
		
		String nextLine = reader.nextLine();
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static File showOpenFileChooser(String title, FileFilter filter)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.print("open file: ");
		
		String nextLine = reader.nextLine();
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static File showOpenFileChooser(String title, String selectedDir, FileFilter filter)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		// The selected directory is only printed as a hint. The returned File comes from the typed
		// text alone, so a relative path resolves against the working directory, not selectedDir.
		out.println(": current dir " + selectedDir);
		out.print("open file: ");
		
		String nextLine = reader.nextLine();
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public static File showOpenFolderChooser(String title)
	{
		ConsolePrintStream out = Console.get().out;
		Scanner reader = new Scanner(Console.get().in);
		
		out.println(":: " + title + " ::");
		out.print("open folder: ");
		
		String nextLine = reader.nextLine();
		// This works like the file prompts: blank gives null, and nothing checks that the path is
		// a folder.
		if (nextLine.isEmpty())
		{
			return null;
		}
		else
		{
			return new File(nextLine);
		}
	}
}
