package callera.core.util;

/**
 * Shows the progress of fetching files, one after the other: in a window, or as text.
 */
public interface ProgressTracker
{
	void setTitle(String title);

	void updateFile(int fileNum, int totalFiles, String file);

	/**
	 * @param time the milliseconds left, or -1 when unknown
	 */
	void updateFileSize(int size, int totalSize, long time);

	void update(double pct);

	boolean isGuiTracker();

	void setVisible(boolean b);

	void repaint();

	void dispose();
}
