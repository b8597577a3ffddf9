/*
 * Checks three schema model pieces: a ListByIndex built from a map of index ranges to constraints,
 * ColorView reading a color from a hex integer, and comparisons against numbers that hold no
 * value.
 */
package callera.core.schema.model;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ValuePos;
import callera.core.schema.io.ValueReader;
import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.views.ColorView;

class SchemaModelTest {

    @Test
    void listByIndexSpansTheLargestIndexOfAnyRange() throws Exception {
        // Keys give ranges and single indexes: 3-4 and 0 are int, 1-2 are string. Indexes 0 to 4
        // are therefore covered, and the size is 5.
        Constraint<?> ranges = ValueReader.valueFromString("{{\"3-4,0\": int, \"1-2\": string}}");
        ListByIndex list = new ListByIndex.ListByIndexParser().read(new ValuePos("", 0, 0), List.of(new AttributedConstraint<>(ranges, null)));
        assertThat(list.size()).isEqualTo(5);
        assertThat(list.check(ValueReader.valueFromString("[0, \"a\", \"b\", 3, 4]").ctype(), new EvaluationContext())).isTrue();
    }

    @Test
    void colorViewCountsHexDigits() {
        ColorView opaque = ColorView.ofInt(new IntValue("0xFFFFFF"));
        assertThat(opaque.isValid()).isTrue();
        assertThat(opaque.getValue()).isEqualTo(Color.WHITE);
        // With eight hex digits, the first byte is alpha, so 0x80 gives alpha 128 on red 255.
        assertThat(ColorView.ofInt(new IntValue("0x80FF0000")).getValue()).isEqualTo(new Color(255, 0, 0, 128));
        // Nine hex digits are more than a color holds, so the view reports itself invalid.
        assertThat(ColorView.ofInt(new IntValue("0x1FFFFFFFF")).isValid()).isFalse();
    }

    @Test
    void numbersWithoutAValueAreNotComparable() {
        EvaluationContext ctx = new EvaluationContext();
        // "n/a" makes an int or float with no numeric value, and a comparison against it returns
        // false.
        assertThat(new Comparisons.GtConstraint(new Constraint<>(new IntValue("n/a")), true).check(new FloatValue("1.5"), ctx)).isFalse();
        assertThat(new Comparisons.LtConstraint(new Constraint<>(new FloatValue("n/a")), true).check(new FloatValue("1.5"), ctx)).isFalse();
    }
}
