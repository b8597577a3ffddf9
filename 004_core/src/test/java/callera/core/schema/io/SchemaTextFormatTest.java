/*
 * Checks the schema text format by reading with ValueReader and writing with ValueWriter through
 * one shared IoContext that knows the ListByIndex parser. A resource file must read into known
 * values and write back identical in multiline mode, even when the writer was used before. Parse
 * errors must carry their message, offset and caret display. Further cases cover the bottom value
 * _|_, an attribute with an empty value and an open list.
 */
package callera.core.schema.io;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatExceptionOfType;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.StructValue;

class SchemaTextFormatTest {
    private static final IoContext IO = new IoContext(List.of(new ListByIndex.ListByIndexParser()), List.of());

    /**
     * Finds the struct entry with the given key and returns its value's ctype; orElseThrow fails
     * the test when the key is missing.
     */
    private static Object field(StructValue struct, String key) {
        return struct.value.stream().filter(e -> e.key().equals(key)).findFirst().orElseThrow().value().ctype();
    }

    @Test
    void schemaFileReadsAndWritesBackUnchanged(@TempDir Path dir) throws Exception {
        Path in = Path.of(getClass().getResource("tiles.txt").toURI());
        StructValue read = new ValueReader(IO).readFile(in).ctype();
        // However tint is spelled in the file, it must read as the integer 0xFF8800.
        assertThat(((IntValue) field(read, "tint")).value).isEqualTo(BigInteger.valueOf(0xFF8800));
        // The note must come back with a real line break and plain quotes.
        assertThat(((StringValue) field(read, "note")).value).isEqualTo("first line\nsays \"hi\"");
        assertThat(field(read, "never")).isInstanceOf(Constraint.BOTTOM.class);

        ValueWriter writer = new ValueWriter(IO);
        writer.setMultiline(true);
        Path out = dir.resolve("tiles.txt");
        writer.writeFile(out, read);
        // Written in multiline mode, the read value must reproduce the input file's text exactly.
        assertThat(out).hasSameTextualContentAs(in);
    }

    @Test
    void fileWrittenAfterAStringHoldsOnlyTheFile(@TempDir Path dir) throws Exception {
        Path in = Path.of(getClass().getResource("tiles.txt").toURI());
        StructValue read = new ValueReader(IO).readFile(in).ctype();
        ValueWriter writer = new ValueWriter(IO);
        writer.setMultiline(true);
        // Writing a string first must leave nothing behind in the writer, so the file still
        // matches the input exactly.
        writer.writeToString(new Constraint<>(new StringValue("a\nb")));
        Path out = dir.resolve("tiles.txt");
        writer.writeFile(out, read);
        assertThat(out).hasSameTextualContentAs(in);
    }

    @Test
    void parseErrorGivesItsMessageAndACaretUnderTheFault(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("bad.txt");
        Files.writeString(file, "a: 1,\nb: [1 2],\n");
        assertThatExceptionOfType(ValueParseException.class)
                .isThrownBy(() -> new ValueReader(IO).readFile(file))
                .withMessage("Comma expected between list items")
                .satisfies(ex -> {
                    // Offset 12 is the 2 in b: [1 2]. The text "a: 1," and its newline take
                    // positions 0 to 5, so b is at 6, [ at 9, 1 at 10, the space at 11 and 2 at
                    // 12.
                    assertThat(ex.getErrorOffset()).isEqualTo(12);
                    // The regex strips ANSI color codes so that only the text is compared. The
                    // caret sits six spaces in, under the 2, because that line starts at offset 6.
                    assertThat(ex.getError().replaceAll("\u001B\\[[;\\d]*m", ""))
                            .isEqualTo("a: 1,\nb: [1 2],\n      ^ Comma expected between list items\n");
                });
    }

    @Test
    void bottomReadsAsBottomAndWritesBackInAList() throws Exception {
        Constraint<?> list = ValueReader.valueFromString("[_|_]");
        assertThat(((ListValue) list.ctype()).get(0).constraint().ctype()).isInstanceOf(Constraint.BOTTOM.class);
        // When written, every list item gets a trailing comma, so [_|_] becomes [_|_,].
        assertThat(ValueWriter.valueToString(list.ctype(), IO)).isEqualTo("[_|_,]");
    }

    @Test
    void structAndMapEntriesNeedCommasBetweenThem() {
        assertThatExceptionOfType(ValueParseException.class)
                .isThrownBy(() -> ValueReader.valueFromString("{a: 1 b: 2}"))
                .withMessage("Comma expected between struct items");
        assertThatExceptionOfType(ValueParseException.class)
                .isThrownBy(() -> ValueReader.valueFromString("{{\"a\": 1 \"b\": 2}}"))
                .withMessage("Comma expected between map items");
    }

    @Test
    void attributeWithAnEmptyValueIsWritten() throws Exception {
        assertThat(ValueWriter.valueToString(ValueReader.valueFromString("[1 @doc(\"\")]").ctype(), IO)).isEqualTo("[1 @doc(\"\"),]");
    }

    @Test
    void openListWithNoRestConstraintWritesItsRestAsAnyValue() throws Exception {
        // A rest marker with nothing after it is written as ..._, the any value, and the line
        // break before the closing bracket is dropped.
        assertThat(ValueWriter.valueToString(ValueReader.valueFromString("[1, ...\n]").ctype(), IO)).isEqualTo("[1,..._]");
    }
}
