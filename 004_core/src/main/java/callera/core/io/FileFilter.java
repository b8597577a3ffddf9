package callera.core.io;

/**
 * Which files a file chooser offers.
 */
public interface FileFilter extends java.io.FileFilter
{
}
