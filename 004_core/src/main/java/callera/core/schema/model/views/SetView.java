package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import callera.core.schema.model.values.ListValue;

/**
 * This class describes a view of how to interpret a ListValue.
 * This is useful for when reading from and writing to schema assets.
 */
public class SetView implements DataView<Set<?>> {
    /**
     * One view is kept per ListValue key while it is in use, so the built set is shared across lookups.
     */
    private static final WeakHashMap<ListValue, WeakReference<SetView>> cache = new WeakHashMap<>();
    ListValue listValue;

    public static SetView of(ListValue listValue) {
        return DataView.cached(cache, listValue, (v) -> new SetView(v));
    }

    public SetView(ListValue listValue) {
        this.listValue = listValue;
    }

    boolean dirty = true;
    boolean isValidSet;
    Set<?> asSet;

    @Override
    public ListValue getData() {
        return listValue;
    }

    @Override
    public boolean isValid() {
        constructInternalSet();
        return isValidSet;
    }

    @Override
    public Set<?> getValue() {
        constructInternalSet();
        return asSet;
    }

    public void constructInternalSet() {
        // Rebuilds whenever asSet is null or dirty is set, so an invalid list is scanned again on
        // each read.
        if(asSet == null || dirty) {
            Set<Object> newSet = new HashSet<>();

            isValidSet = true;
            for (ListValue.ListEntry listItem : listValue.value) {
                // add returns false for an entry equal to an earlier one. A single duplicate makes
                // the whole set invalid.
                if (!newSet.add(listItem.constraint())) {
                    isValidSet = false;
                    asSet = null;
                    break;
                }
            }

            if (isValidSet) {
                asSet = newSet;
            }

            return;
        }
    }

    /**
     * Call after the underlying list changes, so that the next read rebuilds the set.
     */
    public void listChanged() {
        dirty = true;
        asSet = null;
    }
}
