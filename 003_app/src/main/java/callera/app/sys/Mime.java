package callera.app.sys;

public class Mime
{
}
