package callera.core.io;

public class Template
{
}
