package callera.core.util.net;

public class UploadHelper
{
}
