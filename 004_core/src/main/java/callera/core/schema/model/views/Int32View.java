/*
 * Reads an untyped or int value as a 32-bit int. The static factories hand out one view per value
 * from weak caches through DataView.cached. Each view works out its result lazily: the first call
 * to isValid or getValue runs constructInternalInt, which fills isValidInt and asInt and clears
 * dirty. Later calls reuse those fields.
 */
package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.UntypedValue;

/**
 * This class describes a view of how to interpret either an untyped value or an int value as a 32-bit integer.
 * This is useful for when reading from and writing to schema assets.
 */
public abstract class Int32View implements DataView<Integer> {
    /**
     * Each cache is typed to its own subclass, and an entry drops away once its value or its view
     * is no longer used elsewhere.
     */
    private static final WeakHashMap<UntypedValue, WeakReference<Int32ViewFromUntyped>> cacheFromUntyped = new WeakHashMap<>();
    private static final WeakHashMap<IntValue, WeakReference<Int32ViewFromInt>> cacheFromInt = new WeakHashMap<>();

    public static Int32View ofUntyped(UntypedValue plainValue) {
        return DataView.cached(cacheFromUntyped, plainValue, (v) -> new Int32ViewFromUntyped(v));
    }

    public static Int32View ofInt(IntValue intValue) {
        return DataView.cached(cacheFromInt, intValue, (v) -> new Int32ViewFromInt(v));
    }

    public static final class Int32ViewFromUntyped extends Int32View {
        UntypedValue plainValue;

        public Int32ViewFromUntyped(UntypedValue plainValue) {
            this.plainValue = plainValue;
        }

        @Override
        public UntypedValue getData() {
            return plainValue;
        }

        @Override
        public void constructInternalInt() {
            if(dirty) {
                // A null result from IntValue.parseInt32 marks the text as not an int, and asInt
                // is then left as it was.
                Integer parsed = IntValue.parseInt32(plainValue.value);

                if (parsed != null) {
                    asInt = parsed;
                    isValidInt = true;
                } else {
                    isValidInt = false;
                }

                dirty = false;
            }
        }
    }

    public static final class Int32ViewFromInt extends Int32View {
        IntValue intValue;

        public Int32ViewFromInt(IntValue intValue) {
            this.intValue = intValue;
        }

        @Override
        public IntValue getData() {
            return intValue;
        }

        @Override
        public void constructInternalInt() {
            if (dirty) {
                if (intValue.value != null) {
                    try {
                        // intValueExact throws when the number needs more than 32 bits, so
                        // 2147483648 (2^31) is invalid while 2147483647 is accepted.
                        asInt = intValue.value.intValueExact();
                        isValidInt = true;
                    } catch (ArithmeticException ex) {
                        isValidInt = false;
                    }
                } else {
                    isValidInt = false;
                }

                dirty = false;
            }
        }
    }

    boolean dirty = true;
    boolean isValidInt;
    /**
     * Only set on success, so on a view that never parsed it stays 0 and getValue returns 0; check
     * isValid first.
     */
    int asInt;

    @Override
    public boolean isValid() {
        constructInternalInt();
        return isValidInt;
    }

    @Override
    public Integer getValue() {
        constructInternalInt();
        return asInt;
    }

    public abstract void constructInternalInt();
}
