/*
 * Wraps any item content (another ItemBase, a View, a ViewBuilder, an ItemBuilder or plain text)
 * in a checkable item, and builds grouped adapters from lists of items. buildCheckable picks the
 * wrapper from the item's runtime type. initView reuses or inflates a DzCheckableLayout whose
 * first child is a LinearLayout container, then asks the subclass's initContent for the content
 * view. It puts that view at index 0 of the container only when it differs from the content
 * already there. The shared ListSeperator instance is a marker that buildAdapter turns into group
 * breaks.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrovia.view.DzCheckableLayout;
import com.syrovia.view.R;

public abstract class CheckableLayout extends CheckableBase {
	/**
	 * Shared marker instance compared by identity; it is disabled and not clickable, and
	 * buildCheckable returns it unchanged.
	 */
	public static final ItemNameValue ListSeperator = new ItemNameValue((Object) null) {
		@Override
		protected boolean isEnabled() { return false; }
		@Override
		protected boolean isClickable() { return false; }
	};

	public static ItemBase buildCheckable(Object item) {
		return buildCheckable(null, item);
	}

	/**
	 * Order matters: ItemModifier and CheckableBase are returned as they are before the general
	 * ItemBase check, because a CheckableBase is also an ItemBase. For example, the String "Wifi"
	 * reaches toString and becomes CheckableText(icon, "Wifi"), and a null item becomes an empty
	 * CheckableText.
	 */
	public static ItemBase buildCheckable(Object icon, Object item) {
		if (item == ListSeperator)
			return ListSeperator;

		if (item instanceof ItemModifier || item instanceof CheckableBase)
			return (ItemBase) item;

		if (item instanceof ItemBase)
			return new CheckableItem(icon, (ItemBase) item);

		if (item instanceof View)
			return new CheckableView(icon, (View) item);

		if (item instanceof ViewBuilder)
			return new CheckableViewBuilder((ViewBuilder) item);

		if (item instanceof ItemBuilder)
			return new CheckableItem(icon, ((ItemBuilder) item).getItemBase());

		if (item != null)
			return new CheckableText(icon, item.toString());

		return new CheckableText(icon, "");
	}

	public static ItemsAdapter buildAdapter(Iterable<ItemBase> items) {
		return buildAdapter(items, true, true);
	}

	/**
	 * Returns null for null items. If any item is an ItemModifier, the list goes to ItemsAdapter
	 * unchanged and no groups are added. Otherwise, for [A, ListSeperator, B] with both flags
	 * true, the builder gets beginGroup, A, endGroup, beginGroup, B, endGroup.
	 */
	public static ItemsAdapter buildAdapter(Iterable<ItemBase> items, boolean beginSeperator, boolean endSeperator) {
		if (items == null)
			return null;

		for (ItemBase item : items)
			if (item instanceof ItemModifier)
				return new ItemsAdapter(items);

		ItemsBuilder builder = new ItemsBuilder();

		if (beginSeperator)
			builder.beginGroup();

		for (ItemBase item : items) {
			if (item == ListSeperator) {
				builder.endGroup();
				builder.beginGroup();
				continue;
			}
			builder.add(item);
		}

		if (endSeperator)
			builder.endGroup();

		return builder.getAdapter();
	}

	public static class CheckableItem extends CheckableLayout {
		public CheckableItem(ItemBase item) {
			this(null, item);
		}

		public CheckableItem(Object icon, ItemBase item) {
			super(icon, item);
		}

		@Override
		protected View initContent(View v, ViewGroup parent) {
			// The container is passed as parent, so the wrapped item can reuse the previous
			// content view.
			return ((ItemBase) itemName).initView(v, parent);
		}
	}

	public static class CheckableView extends CheckableLayout {
		public CheckableView(View v) {
			this(null, v);
		}

		public CheckableView(Object icon, View v) {
			super(icon, v);
		}

		@Override
		protected View initContent(View v, ViewGroup parent) {
			return (View) itemName;
		}
	}

	public static class CheckableViewBuilder extends CheckableLayout {
		public CheckableViewBuilder(ViewBuilder builder) {
			this(null, builder);
		}

		public CheckableViewBuilder(Object icon, ViewBuilder builder) {
			super(icon, builder);
		}

		@Override
		protected View initContent(View v, ViewGroup parent) {
			// The builder is asked for a new view on each bind, so the swap in initView replaces
			// the old content each time.
			return ((ViewBuilder) itemName).getView(parent);
		}
	}

	public CheckableLayout(Object icon) {
		super(icon, null);
	}

	public CheckableLayout(Object icon, Object view) {
		super(icon, view);
	}

	@Override
	protected View initView(View v, ViewGroup parent) {
		DzCheckableLayout cbLayout;
		LinearLayout container;
		View content = null;
		if (v instanceof DzCheckableLayout) {
			cbLayout = (DzCheckableLayout) v;
			container = (LinearLayout) cbLayout.getChildAt(0);
			if (container.getChildCount() >= 1) {
				content = container.getChildAt(0);
			}
		} else {
			cbLayout = (DzCheckableLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_checkable_item, null);
			container = (LinearLayout) cbLayout.getChildAt(0);
		}

		View view = initContent(content, container);
		// When initContent returns the same content view, the container is left untouched;
		// otherwise the old view at index 0 is removed and the new one is inserted at index 0.
		if (content != view) {
			if (content != null) {
				container.removeViewAt(0);
			}
			if (view != null) {
				container.addView(view, 0);
			}
		}

		return cbLayout;
	}

	protected abstract View initContent(View v, ViewGroup parent);

}
