/*
 * Parses a text schema notation into trees of Constraint objects, each tagged with a ValuePos span
 * of the source text. Every reader method shares the content string and the index cursor, and each
 * consumes exactly what it parses and leaves index on the next unread character. readFile and
 * valueFromString are the entry points. Both go to readFullValue, which combines single values
 * with & and |. readSingleValue chooses a reader by the first character (string, list, map,
 * struct, reference, default, comparison, keyword, function call, number or context token), and
 * the container readers recurse through readConstraintAndAttributes.
 */
package callera.core.schema.io;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import callera.core.api.tasks.Console;
import callera.core.schema.SchemaUtils;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.DefaultConstraint;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.constraints.TypeConstraints;
import callera.core.schema.model.functions.UnknownFunction;
import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.NullValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.StructValue;

/**
 * Holds mutable cursor state (content, index), so one instance parses one input at a time;
 * readFile resets that state when it returns normally.
 */
public class ValueReader {
    /**
     * Text being parsed; every helper reads it through index, and readFile sets it back to null
     * once parsing succeeds.
     */
    String content = null;
    /**
     * Offset of the next unread character; after a trailing line comment with no final newline it
     * can end up one past content.length().
     */
    int index = 0;
    /**
     * Supplies functionReaders and tokenReaders, which readSingleValue looks up by bare-word name.
     */
    IoContext ctx;
    /**
     * When true, a call like name(args) with no registered function reader becomes an
     * UnknownFunction constraint instead of a parse error.
     */
    boolean allowUnknownFunctions = false;
    /// Whether tokens should be allowed to not be defined
    boolean allowUnknownTokens = false;

    public ValueReader(IoContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Parses a sample list of open-list items with an empty context and prints the parse error, if
     * any, through ValueParseException.printError.
     */
    public static void main(String[] args)  {
        ValueReader reader = new ValueReader(new IoContext(List.of(), List.of()));
        // The trailing newline lets advance and peekAhead step past the final ']' without hitting
        // the end-of-file check.
        reader.content = "[[...#AlchemyBubble],[...#AlchemyBubble],[...#AlchemyBubble],[...#AlchemyBubble],[...#AlchemyVial],[...#AlchemyLiquidShop]]\n";
        try {
            reader.readList();
        } catch(ValueParseException ex) {
            ex.printError();
        }
    }

    /**
     * Reads a whole file of top-level "key: value" entries separated by commas into one struct
     * constraint covering the entire text, with newlines and // comments allowed between entries.
     */
    public Constraint<StructValue> readFile(Path path) throws IOException, ValueParseException {
        content = Files.readString(path);
        index = 0;

        List<StructValue.StructEntry> topLevelValues = new ArrayList<>();
        // Comma bookkeeping: after an entry, only a comma may follow before the next one; a
        // trailing comma before end of file is accepted because the loop can end right after it.
        boolean newValueAllowed = true;
        int lastParsedValueEnd = 0;
        while(index<content.length() && goToNextToken()) {
            if(!newValueAllowed && skipCharacter(',')) {
                newValueAllowed = true;
                continue;
            } else if(!newValueAllowed) {
                // Reports the error at the end of the previous entry, not at the unexpected
                // character.
                throw new ValueParseException("Missing comma after value", lastParsedValueEnd, content);
            }
            newValueAllowed = false;
            // Only spaces, not newlines, may sit between the key, the ':' and the value.
            String key = getToken();
            skipSpaces();
            expectCharacter(':');
            skipSpaces();
            ClEntry value = readConstraintAndAttributes();
            topLevelValues.add(new StructValue.StructEntry(key, value));
            lastParsedValueEnd = index;
        }
        int end = content.length();
        // The root constraint's position spans the whole text, offset 0 to content.length().
        Constraint<StructValue> toReturn = new Constraint<>(new StructValue(topLevelValues), new ValuePos(content, 0, end));

        // Checking that all parsed constraints have ValuePos
        List<Constraint> allReadConstraints = SchemaUtils.recursiveGather(Constraint.class, toReturn, c -> c.ctype().subConstraints(), c -> true);
        for(var c: allReadConstraints) {
            if(!(c.src() instanceof ValuePos)) {
                throw new ValueParseException("Parsed constraint missing source info", 0, content);
            }
        }


        // Clears the cursor state so the same reader can parse another file.
        index = 0;
        content = null;
        return toReturn;
    }

    /// Parses a single constraint value from a string
    public static Constraint valueFromString(String string) throws ValueParseException {
        // Uses an IoContext built from two empty lists.
        ValueReader reader = new ValueReader(new IoContext(List.of(), List.of()));
        // Appends a newline so that advance and peekAhead, which throw once the cursor reaches the
        // end, can step past the value's last character.
        reader.content = string + '\n';
        // Skips leading spaces, newlines and comments; input with nothing else raises an
        // end-of-file error.
        if (!reader.goToNextToken()) {
            reader.throwEof();
        }
        // Only the first full value is parsed; any text after it is not examined.
        return reader.readFullValue();
    }

    /**
     * Skips spaces, newlines and // line comments; returns true with index on a significant
     * character, or false at the end of the text.
     */
    private boolean goToNextToken() throws ValueParseException {
        while(index < content.length()) {
            char ch = content.charAt(index);

            // The index+1 bound keeps peekAhead from throwing when a lone '/' is the last
            // character.
            if(index+1 < content.length() && ch == '/' && peekAhead(1) == '/') {
                index+=2;
                while(index<content.length()&& content.charAt(index)!='\n') {
                    index++;
                }
                // Steps over the newline that ends the comment.
                index++;
            } else if(isWhitespace(content.charAt(index))) {
                index++;
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Requires exactly numChars spaces at the cursor and consumes them; the bound uses >=, so at
     * least one character must also follow them (index 10, numChars 4, length 14 throws).
     */
    private void ensureWhitespace(int numChars) throws ValueParseException {
        if(index+numChars >= content.length()) {
            throw new ValueParseException("Unexpected end of file", content.length(), content);
        }
        for(int i=0; i<numChars; i++) {
            if(content.charAt(index+i)!=' ') {
                throw new ValueParseException("Whitespace expected for "+numChars+" characters, but found "+i, index+i, content);
            }
        }
        index+=numChars;
    }

    /**
     * Consumes one required character, or throws with the character actually found, or 'EOL' at
     * the end of the text.
     */
    private void expectCharacter(char expected) throws ValueParseException {
        if(index >= content.length()) {
            throw new ValueParseException("Expected char '"+expected+"', but got 'EOL'", index, content);
        }
        char ch = content.charAt(index);
        if(ch != expected) {
            throw new ValueParseException("Expected char '"+expected+"', but got '"+ch+"'", index, content);
        }
        index++;
    }

    /**
     * Returns the character numChars past the cursor without moving, throwing an end-of-file error
     * if that position is beyond the text.
     */
    private char peekAhead(int numChars) throws ValueParseException {
        if(index+numChars >= content.length()) {
            throw new ValueParseException("Unexpected end of file", content.length(), content);
        }
        return content.charAt(index+numChars);
    }

    /**
     * Consumes the character only if it matches, so callers can test and consume in one step.
     */
    private boolean skipCharacter(char skippable) {
        if(index<content.length() && content.charAt(index)==skippable) {
            index++;
            return true;
        }
        return false;
    }

    private boolean skipWhitespace() {
        if(index >= content.length()) {
            return false;
        }
        if(!isWhitespace(content.charAt(index))) {
            return false;
        }
        index++;
        while(index<content.length() && isWhitespace(content.charAt(index))) {
            index++;
        }
        return true;
    }

    /**
     * Skips spaces only, not newlines, so operators such as & and | and attributes written with @
     * must stay on the same line as the value before them.
     */
    private void skipSpaces() {
        if(index >= content.length()) {
            return;
        }
        while(index<content.length() && content.charAt(index)==' ') {
            index++;
        }
    }

    private boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\n';
    }

    /**
     * Moves the cursor and throws if it lands at or past the end, so advancing over a text's very
     * last character throws; input therefore needs a trailing character such as a newline.
     */
    private void advance(int numChars) throws ValueParseException {
        index+=numChars;
        if(index >= content.length()) {
            throw new ValueParseException("Unexpected end of file", content.length(), content);
        }
    }


    /**
     * Container and unknown-function readers build a full Constraint in toReturn; every other
     * branch builds only a predicate, which is wrapped at the end with the span from start to the
     * cursor.
     */
    private Constraint readSingleValue() throws ValueParseException {
        Constraint<?> toReturn = null;
        ConstraintPredicate parsedPredicate = null;
        int start = index;

        if(index >= content.length()) {
            throw new ValueParseException("Unexpected end of file", content.length(), content);
        }
        char ch = content.charAt(index);
        if(ch=='"') {
            toReturn = readString();
        } else if(ch=='[') {
            toReturn = readList();
        } else if(ch=='{') {
            // "{{" opens a map and a single "{" opens a struct; peekAhead throws if '{' is the
            // final character.
            if(peekAhead(1) == '{') {
                toReturn = readMap();
            } else {
                toReturn = readStruct();
            }
        } else if(ch=='#') {
            // getToken keeps the '#' prefix, so "#Foo" becomes a DefinitionReference named "#Foo";
            // it is not resolved here.
            String token = getToken();
            parsedPredicate = new DefinitionReference(token);
        } else if(ch=='*' && peekAhead(1) != '*') {
            advance(1);
            parsedPredicate = new DefaultConstraint(readSingleValue());
        } else if(ch=='>' && peekAhead(1)=='=') {
            advance(2);
            skipSpaces();
            // Comparison operands are limited to a quoted string, an integer or a float token.
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.GtConstraint(other, true);
        } else if(ch=='<' && peekAhead(1)=='=') {
            advance(2);
            skipSpaces();
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.LtConstraint(other, true);
        } else if(ch=='>') {
            advance(1);
            skipSpaces();
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.GtConstraint(other, false);
        } else if(ch=='<') {
            advance(1);
            skipSpaces();
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.LtConstraint(other, false);
        } else if(ch=='=' && peekAhead(1)=='=') {
            advance(2);
            skipSpaces();
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.EqualConstraint(other);
        } else if(ch=='!' && peekAhead(1)=='=') {
            advance(2);
            skipSpaces();
            Constraint other = getIntFloatOrString();
            parsedPredicate = new Comparisons.NotEqualConstraint(other);
        } else if(ch=='~' && peekAhead(1)=='=') {
            advance(2);
            skipSpaces();
            // The pattern must be a quoted string; getToken has already removed its escape
            // backslashes.
            String pattern = getString();
            parsedPredicate = new Comparisons.StringPatternConstraint(pattern);
        } else {
            String token = getToken();
            ConstraintPredicate predicate = switch(token) {
                case "_" -> {
                    // "_|_" written without spaces is bottom; a lone "_" is top, so "_ | _" with
                    // spaces becomes top joined with top in readFullValue.
                    if(index+1 < content.length() && peekAhead(0) == '|' && peekAhead(1) == '_') {
                        index += 2;
                        yield new Constraint.BOTTOM();
                    }
                    yield new Constraint.TOP();
                }
                case "null" -> new NullValue();
                case "true" -> new BoolValue(true);
                case "false" -> new BoolValue(false);
                case "bool" -> new TypeConstraints.BooleanType();
                case "number" -> new TypeConstraints.NumberType();
                case "float" -> new TypeConstraints.FloatType();
                case "int" -> new TypeConstraints.IntegerType();
                case "string" -> new TypeConstraints.StringType();
                default -> null;
            };
            parsedPredicate = predicate;
            if(parsedPredicate == null) {
                // A bare word followed directly by '(' (no space) is a function call whose
                // arguments run up to the matching ')'.
                if(index < content.length() && content.charAt(index)=='(') { // function
                    index++;
                    List<AttributedConstraint<?>> args = readConstraintList(')');
                    ValuePos pos = posFrom(start);
                    // A registered function parser receives the call's position and its parsed
                    // arguments and returns the predicate.
                    if(ctx.functionReaders().get(token) instanceof ValueFunctionParser fvp) {
                        parsedPredicate = fvp.read(pos, args);
                    } else if(allowUnknownFunctions) {
                        toReturn = new Constraint(new UnknownFunction(token, args), pos);
                    } else {
                        throw new ValueParseException("Unknown function: "+token, start, content);
                    }

                } else {
                    // Lookup order: integer, then float, then a context token reader, then
                    // UnknownToken if allowed, else an error; a name that parses as a number never
                    // reaches the token readers, so "12" is always an IntValue.
                    if (getIntOrNull(token) instanceof BigInteger asInt) {
                        parsedPredicate = new IntValue(token, asInt);
                    } else if (getFloatOrNull(token) instanceof BigDecimal asFloat) {
                        parsedPredicate = new FloatValue(token, asFloat);
                    } else if (ctx.tokenReaders().get(token) instanceof ConstraintSupplier constraintSupplier) {
                        parsedPredicate = constraintSupplier.get();
                    } else if(allowUnknownTokens) {
                        parsedPredicate = new UnknownToken(token);
                    } else {
                        throw new ValueParseException("Unexpected token: " + token, start, content);
                    }
                }

            }
        }

        if(toReturn == null) {
            toReturn = new Constraint<>(parsedPredicate, posFrom(start));
        }

        // printed returns the constraint unchanged.
        return printed("read single value", toReturn);
    }

    private AttributedConstraint<?> readConstraintAndAttributes() throws ValueParseException {
        Constraint<?> pc = readFullValue();
        skipSpaces();

        List<Attribute> attrs = null;
        if(index < content.length() && content.charAt(index)=='@') {
            attrs = new ArrayList<>();

            while(index < content.length() && content.charAt(index)=='@') {
                int start = index;
                index++;
                String attrName = getToken();
                expectCharacter('(');
                // This local shadows the content field only inside the loop body; the loop
                // condition still reads the field.
                String content = getString();
                expectCharacter(')');
                attrs.add(new Attribute(attrName, content, posFrom(start)));
                skipSpaces();
            }
        }
        return new AttributedConstraint(pc, attrs);
    }

    /**
     * Combines single values with & binding tighter than |, left to right: "int & >0 | string"
     * pushes int, replaces it with met(int, >0), then pushes string, giving joined(met(int, >0),
     * string).
     */
    private Constraint readFullValue() throws ValueParseException {
        int start = index;
        Constraint head = readSingleValue();
        // A value that reaches the end of the text cannot be followed by an operator.
        if(index >= content.length()) {
            return printed("read full value", head);
        }
        skipSpaces();
        char ch = content.charAt(index);
        if(ch != '&' && ch != '|') {
            return printed("read full value", head);
        }

        Stack<Constraint> singles = new Stack<>();
        singles.push(head);
        while(ch=='&' || ch=='|') {
            boolean join = ch=='|';
            advance(1);
            skipSpaces();
            Constraint next = readSingleValue();
            if(join) {
                singles.push(next);
            } else {
                // The met constraint pairs the previous stack top with the new value, and its
                // position starts at the beginning of the whole expression, so in "a | b & c" it
                // covers the full text.
                singles.push(new Constraint<>(new MetConstraint(new Constraint[]{singles.pop(), next}), posFrom(start)));
            }
            skipSpaces();
            // A space stands in for end of text so the loop stops.
            ch = index < content.length() ? content.charAt(index) : ' ';
        }

        // A single entry left means every operator was &, or there were none.
        if(singles.size() == 1) {
            return printed("read full value", singles.pop());
        }

        // More than ten alternatives that are all string literals become a string-set constraint;
        // eleven quoted strings joined by | qualify, ten do not.
        if(singles.size() > 10 && singles.stream().allMatch(c -> c.ctype() instanceof StringValue)) {
            return printed("read full value", new Constraint<>(new JoinedConstraint.StringSetConstraint(singles.toArray(Constraint[]::new)), posFrom(start)));
        }
        return printed("read full value", new Constraint<>(new JoinedConstraint.JoinedTypesConstraint(singles.toArray(Constraint[]::new)), posFrom(start)));
    }

    private Constraint printed(String message, Constraint c) {
        return c;
    }


    /**
     * Prints each line containing the begin or end offset of vp, wrapping the range in ANSI
     * green-background and reset codes; lines wholly between those two are not printed. It reads
     * the content field, so it only works while content is set.
     */
    public void printPosition(ValuePos vp) {
        String[] lines = content.split("\n", -1);
        int pos = 0;
        StringBuilder contextBuilder = new StringBuilder();
        for(int line=0; line<lines.length; line++) {
            int firstChar = pos;
            int lastChar = pos+lines[line].length();
            boolean firstCharInRange = inRange(vp.begin(), firstChar,lastChar);
            // The end offset may sit one past lastChar because ValuePos ends are exclusive.
            boolean lastCharInRange = inRange(vp.end(), firstChar,lastChar+1);
            if(firstCharInRange || lastCharInRange) { // need to report
                if(!contextBuilder.isEmpty()) {
                    contextBuilder.append('\n');
                }
                if(firstCharInRange) {
                    contextBuilder.append(content, firstChar, vp.begin());
                    contextBuilder.append("\u001B[42m");
                    if(lastCharInRange) {
                        contextBuilder.append(content, vp.begin(), vp.end());
                        contextBuilder.append("\u001B[0m");
                        contextBuilder.append(content, vp.end(), lastChar);
                    } else {
                        contextBuilder.append(content, vp.begin(), lastChar);
                        contextBuilder.append("\u001B[0m");
                    }
                } else {
                    contextBuilder.append("\u001B[42m");
                    contextBuilder.append(content, firstChar, vp.end());
                    contextBuilder.append("\u001B[0m");
                    contextBuilder.append(content, vp.end(),lastChar);
                }
                contextBuilder.append('\n');
            }
            // The +1 accounts for the newline removed by split.
            pos = lastChar+1;
        }
        if(!contextBuilder.isEmpty()) {
            // remove the last \n
            contextBuilder.setLength(contextBuilder.length()-1);
        }
        Console.get().out.println(contextBuilder);
    }

    private boolean inRange(int val, int min, int max) {
        return min <= val && val <= max;
    }

    /**
     * Reads either a quoted string, keeping its quotes and dropping each escape backslash ("a\"b"
     * becomes "a"b" with quotes), or an optional '-' or '#' followed by letters, digits, '.' and
     * '_', so "-1.5e3" is one token; a first character outside these sets gives an "Empty token"
     * error.
     */
    private String getToken() throws ValueParseException {
        StringBuilder tokenBuilder = new StringBuilder();

        if(index >= content.length()) {
            throw new ValueParseException("Unexpected end of file", content.length(), content);
        }
        char ch = content.charAt(index);
        if(ch=='"') {
            tokenBuilder.append(ch);
            index++;
            ch = content.charAt(index);
            while(ch != '"') {
                if(ch=='\\') {
                    index++;
                    ch = content.charAt(index);
                }
                tokenBuilder.append(ch);
                index++;
                ch = content.charAt(index);
            }
            tokenBuilder.append(ch);
            index++;
            return tokenBuilder.toString();
        }

        if(ch=='-' || ch=='#') { // number sign or definition reference prefix
            tokenBuilder.append(ch);
            index++;
            ch = content.charAt(index);
        }
        while((ch>='a'&&ch<='z') ||(ch>='A'&&ch<='Z') ||(ch>='0'&&ch<='9')|| ch=='.' || ch=='_') {
            tokenBuilder.append(ch);
            index++;
            // A space stands in for end of text so the loop stops.
            ch = index < content.length() ? content.charAt(index) : ' ';
        }
        if(tokenBuilder.isEmpty()) {
            throw new ValueParseException("Empty token", index, content);
        }
        return tokenBuilder.toString();
    }

    /**
     * Returns a StringValue with the quotes stripped, else an IntValue, else a FloatValue, from
     * one token.
     */
    private Constraint getIntFloatOrString() throws ValueParseException {
        int start = index;
        String token = getToken();
        if(tokenIsString(token)) {
            return new Constraint(new StringValue(token.substring(1, token.length()-1)), posFrom(start));
        }
        BigInteger asInt = getIntOrNull(token);
        if(asInt != null) {
            return new Constraint(new IntValue(token, asInt), posFrom(start));
        }
        BigDecimal asFloat = getFloatOrNull(token);
        if(asFloat != null) {
            return new Constraint(new FloatValue(token, asFloat), posFrom(start));
        }
        // index minus the token length points back at the token's first character.
        throw new ValueParseException("Unexpected token: "+ token, index - token.length(), content);
    }

    /**
     * Accepts only a quoted token and returns its inner text.
     */
    private String getString() throws ValueParseException {
        String token = getToken();
        if(tokenIsString(token)) {
            return token.substring(1, token.length()-1);
        }
        throw new ValueParseException("Unexpected token: "+ token, index - token.length(), content);
    }

    private BigInteger getIntOrNull(String token) {
        return IntValue.parseInteger(token);
    }

    private BigDecimal getFloatOrNull(String token) {
        return FloatValue.parseFloat(token);
    }

    /**
     * A token counts as a string when it has at least two characters with quotes at both ends, so
     * "" yields the empty string.
     */
    private boolean tokenIsString(String token) {
        return token.length() >= 2 && token.charAt(0) == '"' && token.charAt(token.length()-1) == '"';
    }


    private void throwEof() throws ValueParseException {
        throw new ValueParseException("Unexpected end of file", content.length(), content);
    }

    /**
     * Reads comma-separated attributed constraints up to listEnd, allowing newlines and comments
     * between items; "f()" gives an empty list and a trailing comma as in "f(a,)" is accepted.
     */
    private List<AttributedConstraint<?>> readConstraintList(char listEnd) throws ValueParseException {
        List<AttributedConstraint<?>> values = new ArrayList<>();
        boolean newValueAllowed = true;
        char ch;
        while(true) {
            if(!goToNextToken()) {
                throwEof();
            }

            if(!newValueAllowed && skipCharacter(',')) {
                newValueAllowed = true;
                continue;
            }

            ch = content.charAt(index);
            if(ch == listEnd) {
                index++;
                return values;
            }
            if(!newValueAllowed) {
                throw new ValueParseException("Expected ',' but got '"+ch+"'", index, content);
            }

            values.add(readConstraintAndAttributes());
            newValueAllowed = false;
        }
    }

    /**
     * Reads "[a, b, ...rest]": a "..." item makes the list open and must be the last item; rest is
     * read directly after the dots ("[int, ...string]"), and "..." followed immediately by a
     * newline leaves the open list without a rest constraint.
     */
    private Constraint<ListValue> readList() throws ValueParseException {
        List<ListValue.ListEntry> values = new ArrayList<>();
        boolean isOpen = false;
        ListValue.ListEntry openConstraint = null;
        char ch;

        int start = index;
        expectCharacter('[');
        boolean newValueAllowed = true;
        while(true) {
            if(!goToNextToken()) {
                throwEof();
            }
            if(!newValueAllowed && skipCharacter(',')) {
                newValueAllowed = true;
                continue;
            }
            ch = content.charAt(index);
            if(ch==']') {
                index++;
                return new Constraint<>(new ListValue(values, isOpen, openConstraint), posFrom(start));
            }
            // This check follows the ']' check, so a comma after the rest item ("[...int,]") is
            // still accepted.
            if (isOpen) {
                throw new ValueParseException("Cannot declare additional list items after the rest item (...)", index, content);
            }
            if(!newValueAllowed) {
                throw new ValueParseException("Comma expected between list items", index, content);
            }
            if (ch=='.' && peekAhead(1)=='.' && peekAhead(2)=='.') {
                advance(3);
                isOpen = true;
                if(content.charAt(index)!='\n') {
                    openConstraint = new ListValue.ListEntry(readConstraintAndAttributes());
                }
            } else {
                values.add(new ListValue.ListEntry(readConstraintAndAttributes()));
            }
            newValueAllowed = false;
        }
    }

    /**
     * A quote followed directly by a newline starts a verbatim string; any other quote starts a
     * single-line string.
     */
    private Constraint<StringValue> readString() throws ValueParseException {
        // Reads single-line strings and verbatim (multi-line) strings
        StringBuilder newString = new StringBuilder();
        char ch;

        int start = index;
        expectCharacter('"');
        if(skipCharacter('\n')) {
            // verbatim strings, indented from the indentation of the line the string starts on
            int depth = 0;
            while(content.charAt(content.lastIndexOf('\n', start) + 1 + depth) == ' ') depth++;
            while(true) {
                // Content lines must carry depth+2 spaces, which are stripped, and the closing
                // quote sits at exactly depth spaces: with the opening line indented 2, lines "
                // hello", "    world" and "  \"" give "hello\nworld". An empty content line still
                // needs that indentation.
                if(peekAhead(depth) == '"') {
                    ensureWhitespace(depth);
                    advance(1);
                    if(!newString.isEmpty()) {
                        // Drops the newline added after the last content line; a verbatim string
                        // with no content lines yields "".
                        newString.setLength(newString.length()-1); // removing the \n at end
                    }
                    return new Constraint<>(new StringValue(newString.toString()), posFrom(start));
                }
                depth+=2;
                ensureWhitespace(depth);

                // The rest of the line is copied as is, including any indentation beyond depth+2.
                while(!skipCharacter('\n')) {
                    char ch2 = content.charAt(index);
                    newString.append(ch2);
                    advance(1);
                }
                newString.append('\n');
                depth-=2;
            }
        }

        // Single-line strings copy backslashes literally, and the first '"' ends the string.
        while(true) {
            ch = content.charAt(index);
            if(ch=='\n') {
                throw new ValueParseException("Unexpected linebreak in single-line string", index, content);
            }
            if(skipCharacter('"')) {
                break;
            }
            newString.append(ch);
            advance(1);
        }
        return new Constraint<>(new StringValue(newString.toString()), posFrom(start));
    }

    /**
     * Reads "{{ key: value, ...restKey: restValue }}", where keys are full constraints such as
     * string, and the optional rest entry constrains any other keys.
     */
    private Constraint<MapValue> readMap() throws ValueParseException {
        List<MapValue.MapEntry> values = new ArrayList<>();
        boolean isOpen = false;
        MapValue.MapEntry openConstraint = null;
        char ch;

        int start = index;
        expectCharacter('{');
        expectCharacter('{');
        boolean newValueAllowed = true;
        while(true) {
            if(!goToNextToken()) {
                throwEof();
            }
            if(!newValueAllowed && skipCharacter(',')) {
                newValueAllowed = true;
                continue;
            }
            // After an entry, only a comma or the closing brace may follow.
            if(!newValueAllowed && content.charAt(index)!='}') {
                throw new ValueParseException("Comma expected between map items", index, content);
            }
            newValueAllowed = false;
            if(skipCharacter('}')) {
                // Closing needs two adjacent braces, so "} }" is rejected.
                expectCharacter('}');
                return new Constraint<>(new MapValue(values, isOpen, openConstraint), posFrom(start));
            }
            if(isOpen) {
                throw new ValueParseException("Cannot declare additional map items after the rest item (...)", index, content);
            }
            if(content.charAt(index)=='.' && peekAhead(1)=='.' && peekAhead(2)=='.') {
                advance(3);
                isOpen = true;
                ch = content.charAt(index);
                // "..." followed directly by a newline marks the map open without a rest key or
                // value.
                if(ch=='\n') {
                    // no open rest constraint
                    continue;
                }
                Constraint<?> openKeyConstraint = readFullValue();
                skipSpaces();
                expectCharacter(':');
                skipSpaces();
                ClEntry openValueAndAttrs = readConstraintAndAttributes();
                openConstraint = new MapValue.MapEntry(openKeyConstraint, openValueAndAttrs.constraint(), openValueAndAttrs.attributes());
                continue;
            }

            Constraint<?> key = readFullValue();
            skipSpaces();
            expectCharacter(':');
            skipSpaces();
            ClEntry valueAndAttrs = readConstraintAndAttributes();
            values.add(new MapValue.MapEntry(key, valueAndAttrs.constraint(), valueAndAttrs.attributes()));
        }
    }


    /**
     * Reads "{key: value, ...}"; keys come from getToken, so a quoted key keeps its quotes, and
     * ':' must follow the key with no space between them.
     */
    private Constraint<StructValue> readStruct() throws ValueParseException {
        List<StructValue.StructEntry> values = new ArrayList<>();

        int start = index;
        expectCharacter('{');
        boolean newValueAllowed = true;
        while(true) {
            if(!goToNextToken()) {
                throwEof();
            }
            if(!newValueAllowed && skipCharacter(',')) {
                newValueAllowed = true;
                continue;
            }
            if(!newValueAllowed && content.charAt(index)!='}') {
                throw new ValueParseException("Comma expected between struct items", index, content);
            }
            newValueAllowed = false;
            if(skipCharacter('}')) {
                return new Constraint<>(new StructValue(values), posFrom(start));
            }
            String key = getToken();
            expectCharacter(':');
            skipSpaces();
            ClEntry valueAndAttrs = readConstraintAndAttributes();
            values.add(new StructValue.StructEntry(key, valueAndAttrs.constraint(), valueAndAttrs.attributes()));
        }
    }

    /**
     * The span runs from start to the current cursor, end exclusive, over the current content.
     */
    private ValuePos posFrom(int start) {
        return new ValuePos(content, start, index);
    }


}
