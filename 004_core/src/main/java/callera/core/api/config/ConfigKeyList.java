package callera.core.api.config;

/**
 * A class holding static {@link ConfigKey} fields. Implementations are listed in
 * META-INF/services/callera.core.api.config.ConfigKeyList, where Config finds them.
 */
public interface ConfigKeyList
{
}
