package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.UntypedValue;

/**
 * This class describes a view of how to interpret either an untyped value or a boolean value.
 * This is useful for when reading from and writing to schema assets.
 */
public abstract class BoolView implements DataView<Boolean> {
    /**
     * One view is kept per value key while it is in use, so repeated lookups for the same value
     * share a view and its parsed result.
     */
    private static final WeakHashMap<UntypedValue, WeakReference<BoolView>> cacheFromUntyped = new WeakHashMap<>();
    private static final WeakHashMap<BoolValue, WeakReference<BoolView>> cacheFromBool = new WeakHashMap<>();

    public static BoolView ofUntyped(UntypedValue plainValue) {
        return DataView.cached(cacheFromUntyped, plainValue, (v) -> new BoolViewOfUntyped(v));
    }

    public static BoolView ofBool(BoolValue boolValue) {
        return DataView.cached(cacheFromBool, boolValue, (v) -> new BoolViewOfBool(v));
    }

    public static final class BoolViewOfUntyped extends BoolView {
        UntypedValue plainValue;

        private BoolViewOfUntyped(UntypedValue plainValue) {
            this.plainValue = plainValue;
        }

        @Override
        public UntypedValue getData() {
            return plainValue;
        }

        @Override
        public void constructInternalBool() {
            if(dirty) {
                // Matching is exact and case-sensitive: only "true" and "false" are accepted, so
                // "True" or " true" is invalid.
                if (plainValue.value.equals("true")) {
                    asBool = true;
                    isValidBool = true;
                } else if (plainValue.value.equals("false")) {
                    asBool = false;
                    isValidBool = true;
                } else {
                    // asBool keeps its previous value here, so callers should check isValid before
                    // getValue.
                    isValidBool = false;
                }

                dirty = false;
            }
        }
    }

    public static final class BoolViewOfBool extends BoolView {
        BoolValue boolValue;

        private BoolViewOfBool(BoolValue boolValue) {
            this.boolValue = boolValue;
        }

        @Override
        public BoolValue getData() {
            return boolValue;
        }

        @Override
        public void constructInternalBool() {
            if(dirty) {
                isValidBool = true;
                asBool = boolValue.value();
                dirty = false;
            }
        }
    }

    /**
     * Starts dirty so the first isValid or getValue parses the data. This class never sets it back
     * to true, so the first result is kept.
     */
    boolean dirty = true;
    boolean isValidBool;
    boolean asBool;

    @Override
    public boolean isValid() {
        constructInternalBool();
        return isValidBool;
    }

    @Override
    public Boolean getValue() {
        constructInternalBool();
        return asBool;
    }

    public abstract void constructInternalBool();
}
