/*
 * Builds a read-only, vertically stacked summary of one commit: labelled lines for the hash, the
 * author and the date, a thin separator, the trimmed full message in a wrapping text area, then a
 * thicker closing separator. The constructor does all the work in one pass, calling addInfo once
 * per labelled line and addSegment once for the message. Every child is added in display order to
 * the BoxLayout, so the order of the add calls is the order on screen.
 */
package callera.sw.app.git;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;

import callera.app.comp.StyledTextAreaView;
import callera.app.lnf.DerivedColor;
import callera.app.lnf.Fonts;
import callera.core.SWC;

public class CommitInformationPanel
    extends JPanel
{
    private static final Logger log = Logger.getLogger(CommitInformationPanel.class);
    private final DateFormat fmt;

    /**
     * Colors both separator strips, derived from the editor background with
     * DerivedColor.BRIGHTER_OR_DARKER so the line differs from the panel behind it.
     */
    private static final DerivedColor TEXT_EDITOR_SEPARATOR =
            DerivedColor.of(StyledTextAreaView.TEXT_EDITOR_COLOR,
                    DerivedColor.BRIGHTER_OR_DARKER);

    public CommitInformationPanel (RevCommit commit)
    {
        fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBackground(StyledTextAreaView.TEXT_EDITOR_COLOR);

        setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));

        // Committer and author times are read separately because they differ when a commit was
        // rewritten or applied by someone other than its author.
        Date commitDate = commit.getCommitterIdent().getWhen();
        Date authorDate = commit.getAuthorIdent().getWhen();

        String commitTime = fmt.format(commitDate);
        String authorTime = fmt.format(authorDate);

        PersonIdent author = commit.getAuthorIdent();

        addInfo("Commit Hash: ", commit.getName());
        addInfo("Author: ", author.getName() + " <" + author.getEmailAddress() + ">");

        // The comparison runs on the minute-precision strings, not on the Date values, so two
        // times a few seconds apart inside the same minute print as one date.
        if(commitTime.equals(authorTime))
        {
            addInfo("Date: ", authorTime);
        }

        else
        {
            addInfo("Date: ", authorTime + ", committed on " + commitTime);
        }

        // createVerticalStrut returns a Box.Filler, and making it opaque with a background turns
        // the 1-pixel strut into a visible horizontal line.
        Box.Filler filler = (Box.Filler) Box.createVerticalStrut(1);
        filler.setOpaque(true);
        filler.setBackground(TEXT_EDITOR_SEPARATOR);
        add(filler);

        add(Box.createVerticalStrut(5));
        addSegment(commit.getFullMessage().trim());
        add(Box.createVerticalStrut(5));

        filler = (Box.Filler) Box.createVerticalStrut(3);
        filler.setOpaque(true);
        filler.setBackground(TEXT_EDITOR_SEPARATOR);
        add(filler);
    }

    private void addInfo (String label, String info)
    {
        add(Box.createVerticalStrut(5));
        StyledLabel infoLabel = new StyledLabel(label + info);
        infoLabel.setFont(SWC.get(Fonts.class).getNormalFont());
        infoLabel.setForeground(StyledTextAreaView.TEXT_COLOR_BASE);
        // The plain style range starts right after the label and spans only the value, so the
        // prefix keeps the label's own font style.
        infoLabel.addStyleRange(new StyleRange(label.length(), info.length(), Font.PLAIN));
        add(infoLabel);
    }

    private void addSegment (String info)
    {
        JTextArea textArea = new JTextArea()
        {
            // Reporting a zero minimum lets BoxLayout shrink the area below the width of its
            // longest unwrapped line.
            @Override
            public Dimension getMinimumSize ()
            {
                // Force JTextArea not to impose a min width.
                return new Dimension(0, 0);
            }

            // Width comes from the enclosing panel, not the text, so line wrapping follows the
            // panel; e.g. a panel 400 wide with its 6+6 border and this area's 10-pixel left
            // border yields 378.
            @Override
            public Dimension getPreferredSize()
            {
                // Force JTextArea to fit parent's size.
                Insets insets = getInsets();
                Insets parentInsets = CommitInformationPanel.this.getInsets();
                int fitWidth = CommitInformationPanel.this.getWidth()
                        - parentInsets.left - parentInsets.right - insets.left - insets.right;
                // The height still comes from the text area's own preferred size, so it grows with
                // the number of wrapped lines.
                return new Dimension(fitWidth, super.getPreferredSize().height);
            }
        };
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        // BoxLayout aligns children by alignmentX, and left alignment keeps the message flush with
        // the labels above.
        textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea.setText(info);
        textArea.setFont(SWC.get(Fonts.class).getNormalFont().deriveFont(Font.PLAIN, 14f));
        textArea.setForeground(StyledTextAreaView.TEXT_COLOR_BASE);
        add(textArea);
    }
}
