package callera.core.api;

public class VerificationHelper
{
}
