package callera.app.comp.dg;

public class MessageDialogWithTextArea
{
}
