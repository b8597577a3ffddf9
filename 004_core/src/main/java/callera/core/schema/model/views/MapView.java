/*
 * Turns a MapValue's entry list into a Java map and rejects lists that repeat a key. Views come
 * from a weak cache through of. Each view builds its map on the first use of isValid or getValue,
 * and rebuilds it after mapChanged marks it dirty.
 */
package callera.core.schema.model.views;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import callera.core.schema.model.values.MapValue;

/**
 * This class describes a view of how to interpret a MapValue.
 * This is useful for when reading from and writing to schema assets.
 */
public class MapView implements DataView<Map<?,?>> {
    private static final WeakHashMap<MapValue, WeakReference<MapView>> cache = new WeakHashMap<>();
    MapValue mapValue;

    public static MapView of(MapValue mapValue) {
        return DataView.cached(cache, mapValue, (v) -> new MapView(v));
    }

    public MapView(MapValue mapValue) {
        this.mapValue = mapValue;
    }

    boolean dirty = true;
    boolean isValidMap;
    Map<?, ?> asMap;

    @Override
    public MapValue getData() {
        return mapValue;
    }

    @Override
    public boolean isValid() {
        constructInternalMap();
        return isValidMap;
    }

    @Override
    public Map<?, ?> getValue() {
        constructInternalMap();
        return asMap;
    }

    public void constructInternalMap() {
        if(dirty) {
            Map<Object, Object> newMap = new HashMap<>();

            isValidMap = true;
            for (MapValue.MapEntry entry : mapValue.value) {
                // put returns the previous value, so a second entry with key a after (a, 1)
                // returns 1, which makes the whole map invalid with a null asMap.
                if (newMap.put(entry.key(), entry.value()) != null) {
                    isValidMap = false;
                    asMap = null;
                    break;
                }
            }

            if (isValidMap) {
                asMap = newMap;
            }

            dirty = false;
        }
    }

    /**
     * Call after the MapValue's entries change, so the next read rebuilds the map from them.
     */
    public void mapChanged() {
        dirty = true;
        asMap = null;
    }
}
