/*
 * Holds named definitions and swaps a DefinitionReference for the definition stored under its
 * name. Anything else, or an unknown name, is left as it was.
 */
package callera.core.schema.eval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.values.DefinitionReference;

public class EvaluationContext {

    private final Map<String, Constraint> definitions = new HashMap<>();

    public EvaluationContext() {}

    /**
     * The mappings are copied, so later changes to the given map do not reach this context.
     */
    public EvaluationContext(Map<String, Constraint<?>> definitions) {
        this.definitions.putAll(definitions);
    }

    public Constraint get(String key) {
        return definitions.get(key);
    }

    public boolean containsKey(String key) {
        return definitions.containsKey(key);
    }

    public void put(String key, Constraint constraint) {
        definitions.put(key, constraint);
    }

    public Constraint<?> resolve(Constraint<?> c) {
        if (c.ctype() instanceof DefinitionReference dref) {
            // getOrDefault keeps the reference itself when the name is not defined.
            return definitions.getOrDefault(dref.value, c);
        }
        return c;
    }

    public ConstraintPredicate resolve(ConstraintPredicate cp) {
        if (cp instanceof DefinitionReference dref) {
            if (definitions.get(dref.value) instanceof Constraint<?> c) {
                // Only the definition's predicate is returned, not the constraint wrapping it.
                return c.ctype();
            }
        }
        return cp;
    }



    /**
     * The returned list is unmodifiable and does not grow with later puts.
     */
    public List<Map.Entry<String, Constraint>> getDefinitions() {
        return List.copyOf(definitions.entrySet());
    }

}
