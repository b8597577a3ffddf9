package callera.sw.core.lib.joints;

public class CalleraJointDef 
{
}
