package util;

import kotlin.jvm.functions.Function0;

/**
 * The one-time-code and settings screens' name for {@link lazyinit.LazyValue}.
 */
public final class LazyValue extends lazyinit.LazyValue {
    /**
     * Takes the same initializer as the parent; only the name differs.
     */
    public LazyValue(Function0<?> initializer) {
        super(initializer);
    }
}
