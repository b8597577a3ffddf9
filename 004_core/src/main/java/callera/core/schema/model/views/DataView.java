package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.function.Function;

import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * This class describes a view of how to interpret a ConstraintPredicate.
 */
public interface DataView <JavaType> {
    /**
     * The raw schema value this view interprets.
     */
    public ConstraintPredicate getData();
    public boolean isValid();
    /**
     * Check isValid first; an invalid value may give null or a default.
     */
    public JavaType getValue();

    /**
     * The view the cache holds for key, made anew when it holds none or its view is gone. Views
     * are held weakly, as each refers to its key.
     */
    static <K, V> V cached(WeakHashMap<K, WeakReference<V>> cache, K key, Function<K, V> make) {
        WeakReference<V> ref = cache.get(key);
        V view = ref == null ? null : ref.get();
        if(view == null) {
            view = make.apply(key);
            cache.put(key, new WeakReference<>(view));
        }
        return view;
    }
}
