package callera.app.comp.datatypes.filepath;

public class FilePathEditor
{
}
