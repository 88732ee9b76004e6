package lazyinit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * A value made by its initializer on first use and kept.
 */
public class LazyValue {
    private final Lazy<?> lazy;

    public LazyValue(Function0<?> initializer) {
        // Kotlin's default lazy is synchronized, so concurrent first reads still run the
        // initializer once.
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
