package callera.core.platform.config;

public class PublishConfig
{
}
