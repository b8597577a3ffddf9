/*
 * Shows a CommitDetailsPage for the given change data in a visible 600 by 400 dialog. When the
 * window is closing, it closes the change data and rethrows any failure from that as an unchecked
 * exception.
 */
package callera.sw.app.git;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import callera.sw.core.util.GitSupport;

public class CommitDetailsWindow extends JDialog
{
	private CommitDetailsPage cdp;
	private GitSupport.ChangeData changeData;
	
	public CommitDetailsWindow(Window owner, GitSupport.ChangeData changeData)
	{
		super(owner, "Commit Details");
		setContentPane(cdp = new CommitDetailsPage(changeData));
		setSize(600,400);
		setVisible(true);
		
		addWindowListener(new WindowAdapter()
		{
			@Override
            public void windowClosing(WindowEvent e)
			{
                try
				{
					changeData.close();
                }
				catch(Exception ex)
				{
	                throw new RuntimeException(ex);
                }
            }
		});
	}
}
