/*
 * Tests two parts of schema typing. tightenSingleTypeBounds receives a string-typed field named
 * color with the sample value red. The typer's identifierSets then decide whether the type narrows
 * to a reference to the set that holds the value. getGroupedValues matches a list against a join
 * of two list hints and must report captures only for the better-fitting member.
 */
package callera.core.schema;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.IoContext;
import callera.core.schema.io.ValueReader;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.TypeConstraints;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.StringValue;

class SchemaTypingTest {

    private static Constraint<?> typeRed(SchemaTyper.DataTyper typer) {
        return SchemaTyper.tightenSingleTypeBounds("color", typer,
                new Constraint<>(new TypeConstraints.StringType()), List.of(new Constraint<>(new StringValue("red"))));
    }

    @Test
    void stringsAreTypedWithTheTypersIdentifierSetsUnlessSetAnalysisIsSkipped() {
        SchemaTyper.DataTyper typer = new SchemaTyper.DataTyper();
        typer.identifierSets = Map.of("#Colors", Set.of("red", "green"));
        // red is in #Colors, so the plain string type is replaced by a reference to that set.
        assertThat(typeRed(typer).ctype()).isEqualTo(new DefinitionReference("#Colors"));
        typer.skipSetAnalysis = true;
        // With skipSetAnalysis on, the same input keeps the plain string type.
        assertThat(typeRed(typer).ctype()).isEqualTo(new TypeConstraints.StringType());
    }

    @Test
    void joinKeepsOnlyTheCapturesOfItsBestMember() throws Exception {
        // The first member matches a third of the list, enough to pass; the second matches all of it.
        Constraint<?> hint = ValueReader.valueFromString("[int, int, int] | [int, string, string]");
        Constraint<?> value = ValueReader.valueFromString("[1, \"a\", \"b\"]");
        var extracted = SchemaCapture.getGroupedValues("row", hint, value, new EvaluationContext(),
                new IoContext(List.of(), List.of()), SchemaCapture.ValueMatchingMode.GATHER_ERRORS);
        Constraint<?>[] members = ((JoinedConstraint) hint.ctype()).constraints();
        // The matches are keyed by the member constraint objects, taken in order from the parsed
        // join, so members[1] is [int, string, string], which fits all three items.
        assertThat(extracted.matches()).containsKey(members[1]).doesNotContainKey(members[0]);
    }
}
