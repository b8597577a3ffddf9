package callera.core.ext.addon;

public class AddonManager
{
}
