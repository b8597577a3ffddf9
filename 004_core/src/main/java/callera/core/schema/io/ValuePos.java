/*
 * A half-open span of source text; for example, content "abc" with begin 1 and end 3 prints as
 * "bc".
 */
package callera.core.schema.io;

import callera.core.schema.model.constraints.ConstraintSource;

public record ValuePos(String content, int begin, int end) implements ConstraintSource {
    @Override
    public String toString() {
        return content.substring(begin, end);
    }
}
