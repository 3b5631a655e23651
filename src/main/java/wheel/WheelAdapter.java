/*
 * Adapts a plain list for a wheel view, treating a null list as empty.
 */
package wheel;

import java.util.List;

/**
 * 以列表为数据的滚轮Adapter。
 */
public class WheelAdapter<T> implements com.syrovia.view.wheelView.adapter.WheelAdapter<T> {
    private final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        // Out-of-range indexes, such as -1 or the item count, return null instead of throwing.
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items == null ? -1 : items.indexOf(o);
    }
}
