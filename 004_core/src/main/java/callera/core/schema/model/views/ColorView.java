package callera.core.schema.model.views;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.UntypedValue;

/**
 * This class describes a view of how to interpret either an untyped value or an int
 * value as a color. This is useful for when reading from and writing to schema assets.
 */
public abstract class ColorView implements DataView<Color> {
    /**
     * One view is kept per value key, so the derived color is shared across lookups.
     */
    private static final WeakHashMap<UntypedValue, WeakReference<ColorView>> cacheFromUntyped = new WeakHashMap<>();
    private static final WeakHashMap<IntValue, WeakReference<ColorView>> cacheFromInt = new WeakHashMap<>();

    public static ColorView ofUntyped(UntypedValue untypedValue) {
        return DataView.cached(cacheFromUntyped, untypedValue, (v) -> new ColorViewOfUntyped(v));
    }

    public static ColorView ofInt(IntValue intValue) {
        return DataView.cached(cacheFromInt, intValue, (v) -> new ColorViewOfInt(v));
    }

    public static final class ColorViewOfUntyped extends ColorView {
        UntypedValue plainValue;

        private ColorViewOfUntyped(UntypedValue plainValue) {
            this.plainValue = plainValue;
        }

        @Override
        public UntypedValue getData() {
            return plainValue;
        }

        @Override
        protected void constructInternalColor() {
            if(dirty) {
                // An untyped value must parse as a 32-bit integer to be a color. new Color(int)
                // takes the low 24 bits as RGB with alpha 255; for example, 0xFF0000 gives opaque
                // red.
                Int32View intView = Int32View.ofUntyped(plainValue);
                if (intView.isValid()) {
                    asColor = new Color(intView.getValue());
                    isValidColor = true;
                } else {
                    // Cleared so that getValue returns null whenever the color is invalid.
                    asColor = null;
                    isValidColor = false;
                }

                dirty = false;
            }
        }
    }

    public static final class ColorViewOfInt extends ColorView {
        IntValue intValue;

        private ColorViewOfInt(IntValue intValue) {
            this.intValue = intValue;
        }

        @Override
        public IntValue getData() {
            return intValue;
        }

        @Override
        protected void constructInternalColor() {
            if(dirty) {
                // A null value, or one with more than 8 hex digits, is rejected.
                if (intValue.value == null || intValue.value.bitLength() > 32) {
                    asColor = null;
                    isValidColor = false;
                } else {
                    // The alpha flag is true when more than 6 hex digits are used. Bits 24-31 then
                    // give alpha; otherwise alpha is 255.
                    asColor = new Color(intValue.value.intValue(), intValue.value.bitLength() > 24);
                    isValidColor = true;
                }

                dirty = false;
            }
        }
    }

    boolean dirty = true;
    boolean isValidColor;
    Color asColor;

    @Override
    public boolean isValid() {
        constructInternalColor();
        return isValidColor;
    }

    @Override
    public Color getValue() {
        constructInternalColor();
        return asColor;
    }

    protected abstract void constructInternalColor();
}
