/*
 * Parse error that keeps the full source text so getError and printError can show the message in
 * red at the error offset within that text.
 */
package callera.core.schema.io;

import java.text.ParseException;

import callera.core.schema.SchemaUtils;
import callera.core.schema.model.constraints.ConstraintSource;
import callera.core.util.cli.RGB;

public class ValueParseException extends ParseException {
    private final String content;

    /**
     * The source is cast to ValuePos, whose begin becomes the error offset and whose content
     * becomes the annotated text.
     */
    public ValueParseException(String message, ConstraintSource src) {
        super(message, ((ValuePos) src).begin());
        this.content = ((ValuePos) src).content();
    }
    public ValueParseException(String message, int errorOffset, String content) {
        super(message, errorOffset);
        this.content = content;
    }

    public String getError() {
        return SchemaUtils.getAnnotatedContent(content, getMessage(), new RGB(0xFF, 0, 0), getErrorOffset());
    }

    public void printError() {
        SchemaUtils.printAnnotatedContent(content, getMessage(), new RGB(0xFF, 0, 0), getErrorOffset());
    }
}
