/*
 * Gives any editor builder two chained setters for string checks. Each stores its argument as a
 * property and returns the builder cast to its own type, so calls such as regex(p).verifier(v)
 * chain.
 */
package callera.app.comp.datatypes.string;

import java.util.function.Predicate;

import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.PropertyBuilder;
import callera.core.datatypes.StringType;

public interface StringEditorBuilder<ThisType extends DataEditorBuilder> extends PropertyBuilder
{
    default ThisType regex(String pattern)
    {
        // A verifier, if also set, overrides this regex in the string editors.
        putProp(StringType.REGEX, pattern);
        //noinspection unchecked
        return (ThisType) this;
    }

    default ThisType verifier(Predicate<String> verifier)
    {
        putProp(StringType.VERIFIER, verifier);
        //noinspection unchecked
        return (ThisType) this;
    }
}
