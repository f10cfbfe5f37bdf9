/*
 * Minimal value holder that holds either one non-null value or none, and whose get throws when it
 * holds none.
 */
package d.h.g.contract;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * 相当于 java.util.Optional
 */
public class Optional<T> {

    // 空值
    public static final Optional<?> EMPTY = new Optional<Object>();

    // 值
    public final T value;

    // 构建空值
    public Optional() {

        this.value = null;
    }

    // 构建指定值
    public Optional(T value) {
        // Null is rejected here with NullPointerException, so a possibly-null value must go
        // through ofNullable.
        this.value = Objects.requireNonNull(value);
    }

    // 创建空对象
    public static<T> Optional<T> empty() {
        // The cast holds for any T because the shared EMPTY instance never carries a value.
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    // 创建特定对象
    public static<T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    // 安全构建
    public static<T> Optional<T> ofNullable(T value) {
        // For example, ofNullable(null) gives the shared EMPTY and ofNullable("a") gives a new
        // holder.
        return value == null ? empty() : of(value);
    }

    // 获取值
    public T get() {

        // 空值
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    // 是否存在
    public boolean isPresent() {

        return value != null;
    }
}
