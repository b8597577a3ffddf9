// Replaces the commercial JIDE com.jidesoft.grid.QuickFilterField: a text field whose text filters
// something, case-insensitively: entries containing it (or starting with it), with * and ? as
// wildcards when enabled, applied after a delay.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class QuickFilterField extends JPanel
{
	private final JTextField textField = new JTextField();
	private final JLabel iconLabel = new JLabel();
	private final Timer timer = new Timer(200, e -> applyFilter());
	private boolean fromStart;
	private boolean wildcardEnabled;

	protected QuickFilterField()
	{
		super(new BorderLayout());
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		iconLabel.setVisible(false);
		add(iconLabel, BorderLayout.WEST);
		add(textField, BorderLayout.CENTER);
		timer.setRepeats(false);
		textField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				textChanged();
			}
		});
	}

	private void textChanged()
	{
		if(timer.getInitialDelay() <= 0)
		{
			applyFilter();
		}
		else
		{
			timer.restart();
		}
	}

	/** Filters with the current text. */
	protected abstract void applyFilter();

	public JTextField getTextField()
	{
		return textField;
	}

	public String getText()
	{
		return textField.getText();
	}

	public void setText(String text)
	{
		textField.setText(text);
	}

	/** Shown left of the text. */
	public void setFilterIcon(Icon icon)
	{
		iconLabel.setIcon(icon);
		iconLabel.setVisible(icon != null);
	}

	/** Whether entries must start with the text rather than contain it. */
	public void setFromStart(boolean fromStart)
	{
		this.fromStart = fromStart;
		applyFilter();
	}

	/** Whether * matches any characters and ? one character. */
	public void setWildcardEnabled(boolean wildcardEnabled)
	{
		this.wildcardEnabled = wildcardEnabled;
		applyFilter();
	}

	/** Milliseconds between the last keystroke and the filtering; 0 filters at once. */
	public void setSearchingDelay(int delay)
	{
		timer.setInitialDelay(delay);
	}

	/** The text of an entry that the filter text is matched against. */
	protected String convertElementToString(Object element)
	{
		return element == null ? "" : element.toString();
	}

	/** A matcher for the current text, or null while the text is empty (everything matches). */
	protected Pattern createPattern()
	{
		String text = getText();
		if(text.isEmpty())
		{
			return null;
		}
		StringBuilder regex = new StringBuilder(fromStart ? "^" : "");
		for(char c : text.toCharArray())
		{
			if(wildcardEnabled && c == '*')
			{
				regex.append(".*");
			}
			else if(wildcardEnabled && c == '?')
			{
				regex.append('.');
			}
			else
			{
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}
}
