/*
 * Reads an untyped or string value as a file system Path. ofValue picks the factory from the
 * constraint's ctype, and each factory returns one weakly cached view per value. A view converts
 * its text with Path.of on the first isValid or getValue call. It keeps that result, or null when
 * the text is rejected, for later calls.
 */
package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.WeakHashMap;

import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.UntypedValue;

public abstract class PathView implements DataView<Path> {
    /**
     * The two caches are separate, so an untyped value and a string value never share a view.
     */
    private static final WeakHashMap<UntypedValue, WeakReference<PathView>> cacheFromUntyped = new WeakHashMap<>();
    private static final WeakHashMap<StringValue, WeakReference<PathView>> cacheFromString = new WeakHashMap<>();

    /**
     * Returns null when the constraint's ctype is neither an UntypedValue nor a StringValue, so
     * callers must check for null.
     */
    public static PathView ofValue(Constraint value) {
        if(value.ctype() instanceof UntypedValue uv) {
            return ofUntyped(uv);
        }
        if(value.ctype() instanceof StringValue sv) {
            return ofString(sv);
        }
        return null;
    }
    public static PathView ofUntyped(UntypedValue untypedValue) {
        return DataView.cached(cacheFromUntyped, untypedValue, (v) -> new PathViewOfUntyped(v));
    }

    public static PathView ofString(StringValue stringValue) {
        return DataView.cached(cacheFromString, stringValue, (v) -> new PathViewOfString(v));
    }

    private static class PathViewOfUntyped extends PathView {
        UntypedValue untypedValue;

        public PathViewOfUntyped(UntypedValue untypedValue) {
            this.untypedValue = untypedValue;
        }

        @Override
        public UntypedValue getData() {
            return untypedValue;
        }

        @Override
        public void constructInternalPath() {
            if(dirty) {
                try {
                    // Path.of uses the default file system. Text it cannot parse as a path throws
                    // InvalidPathException, which marks the view invalid with a null path.
                    asPath = Path.of(untypedValue.value);
                    isValidPath = true;
                } catch (InvalidPathException ex) {
                    asPath = null;
                    isValidPath = false;
                }

                dirty = false;
            }
        }
    }

    private static class PathViewOfString extends PathView {
        StringValue stringValue;

        public PathViewOfString(StringValue stringValue) {
            this.stringValue = stringValue;
        }

        @Override
        public StringValue getData() {
            return stringValue;
        }

        @Override
        public void constructInternalPath() {
            if(dirty) {
                try {
                    // The same rule as for untyped text, applied to the string value's text.
                    asPath = Path.of(stringValue.value);
                    isValidPath = true;
                } catch (InvalidPathException ex) {
                    asPath = null;
                    isValidPath = false;
                }

                dirty = false;
            }
        }
    }

    boolean dirty = true;
    boolean isValidPath;
    Path asPath;

    @Override
    public boolean isValid() {
        constructInternalPath();
        return isValidPath;
    }

    @Override
    public Path getValue() {
        constructInternalPath();
        // Null whenever isValid is false.
        return asPath;
    }

    public abstract void constructInternalPath();
}
