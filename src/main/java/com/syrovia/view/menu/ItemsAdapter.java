/*
 * Backs an Android list with ItemBase entries, and each item builds its own row view.
 * prepareItemType runs from every constructor, from setItemList and from both notify methods. It
 * rebuilds a map from class to view type and marks each item's itemType from its neighbours: 1
 * after a header, 2 before a footer, 3 between both, and 0 otherwise. getView reads that mark to
 * choose a rounded-rectangle background when the item's mode is RoundedRectangle. Null entries are
 * counted by getCount, are disabled and share the view type of Object.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrovia.common.DzArrays;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.OnOpeProgressListener;
import com.syrovia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over ItemBase entries; null entries are allowed, are disabled and render an empty view.
 */
public class ItemsAdapter extends BaseAdapter
{
	/**
	 * A list passed in is kept by reference, not copied, so later edits through getItemList or the
	 * caller's list show up here; call notifyDataSetChanged afterwards so view types and itemType
	 * marks are recomputed.
	 */
	protected List<ItemBase> mItemList;
	/**
	 * Maps each entry's runtime class, or Object for a null entry, to a view type numbered by
	 * first appearance; for example [Header, null, Header] gives Header→0 and Object→1.
	 */
	protected Map<Class<?>, Integer> mItemType;

	public ItemsAdapter()
	{
		super();
		mItemList = new ArrayList<>();
		prepareItemType();
	}

	public ItemsAdapter( List<ItemBase> items )
	{
		super();
		mItemList = ( items == null ? new ArrayList<ItemBase>() : items );
		prepareItemType();
	}

	/**
	 * Elements that are neither null nor ItemBase are dropped, so getCount can be smaller than the
	 * source's element count.
	 */
	public < T > ItemsAdapter( Iterable< T > items )
	{
		super();
		mItemList = new ArrayList<>();
		if( items != null )
			for( T item : items )
			{
				if( item == null )
					mItemList.add( null );
				else if( item instanceof ItemBase )
					mItemList.add( ( ItemBase ) item );
			}
		prepareItemType();
	}

	/**
	 * Compares tags by identity (==), not equals, so an equal but distinct tag object does not
	 * match; returns -1 when nothing matches.
	 */
	public static int findByTag( List<ItemBase> itemList, Object tag )
	{
		int index = 0;
		for( ItemBase item : itemList )
		{
			if( item != null && item.getTag() == tag )
				return index;
			++index;
		}
		return -1;
	}

	public int findByTag( Object tag )
	{
		return findByTag( mItemList, tag );
	}

	/**
	 * 替换全部列表项并刷新。
	 */

	public void setItems(List<?> items) {
		// Each element is cast to ItemBase, so any other type throws ClassCastException here,
		// before the current list is replaced; null elements pass the cast and are kept.
		List<ItemBase> list = new ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				list.add((ItemBase) item);
			}
		}
		setItemList(list);
		notifyDataSetChanged();
	}

	/**
	 * Unlike setItems, this does not notify observers, so callers must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void setItemList( List<ItemBase> items )
	{
		mItemList = ( items == null ? new ArrayList<ItemBase>() : items );
		prepareItemType();
	}

	public void setItemList( ItemsBuilder items )
	{
		setItemList( items.getAdapter() );
	}

	public void setItemList( ItemsAdapter items )
	{
		setItemList( items.getItemList() );
	}

	/**
	 * A null name returns the first item whose itemName is null; otherwise name.equals decides;
	 * null entries are skipped in both cases.
	 */
	public ItemBase findItem( Object name )
	{
		if( name == null )
		{
			for( ItemBase item : mItemList )
			{
				if( item == null )
				{
				}
				else if( item.itemName == null )
					return item;
			}
		}
		else
		{
			for( ItemBase item : mItemList )
			{
				if( item == null )
				{
				}
				else if( name.equals( item.itemName ) )
					return item;
			}
		}
		return null;
	}

	/**
	 * 根据列表项类名获取对象
	 *
	 * @param cls 类名
	 * @return 列表项对象
	 */
	@SuppressWarnings( "unchecked" )
	public < T extends ItemBase > T findItem( Class< T > cls )
	{
		if( cls == null )
			throw new IllegalArgumentException();
		// Matches the exact runtime class only, so an instance of a subclass of cls is not
		// returned.
		for( ItemBase item : mItemList )
			if( item != null && cls == item.getClass() )
				return ( T ) item;
		return null;
	}

	public List<ItemBase> getItemList()
	{
		return mItemList;
	}

	@Override
	public int getCount()
	{
		return mItemList.size();
	}

	@Override
	public Object getItem( int position )
	{
		return mItemList.get( position );
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each row, so null entries and disabled
		// items are not clickable.
		return false;
	}

	@Override
	public boolean isEnabled( int position )
	{
		ItemBase item = mItemList.get( position );
		return item != null && item.isEnabled();
	}

	@Override
	public long getItemId( int position )
	{
		// Ids come from the position, starting at 1, so they shift when items are inserted or
		// removed.
		return position + 1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Reports at least one type even for an empty list, because the list requires a positive
		// count.
		return Math.max( 1, mItemType.size() );
	}

	@Override
	public int getItemViewType( int position )
	{
		Object item = getItem( position );
		Class<?> cls = ( item == null ? Object.class : item.getClass() );
		Integer type = mItemType.containsKey( cls ) ? mItemType.get( cls ) : null;
		// Returns -1 for a class missing from the map, which happens if the list changed without
		// prepareItemType running again.
		return type != null ? type : -1;
	}

	@SuppressLint( "NewApi" )
	@Override
	public View getView( final int position, View convertView, final ViewGroup parent )
	{
		ItemBase item = mItemList.get( position );
		// Null entries get an empty placeholder view.
		if( item == null )
			return convertView != null ? convertView : new View( parent.getContext() );

		View view = item.getView( position, convertView, parent );
		// 0 means no tint; any other colour is applied as a tint over whatever background the item
		// view has.
		if( item.rootBackgroundColor != 0 )
			view.setBackgroundTintList( ColorStateList.valueOf( item.rootBackgroundColor ) );

		ItemMode itemMode = item.getItemMode();
		if( itemMode != null ) switch( itemMode )
		{
			case RoundedRectangle:
				// Picks top (1), bottom (2) or all (3) rounded corners; for example [Header, A, B,
				// Footer] gives A the top shape and B the bottom shape.
				switch( item.itemType )
				{
					case 1:
						view.setBackgroundResource( R.drawable.shape_round_rectangle_top );
						break;

					case 2:
						view.setBackgroundResource( R.drawable.shape_round_rectangle_bottom );
						break;

					case 3:
						view.setBackgroundResource( R.drawable.shape_round_rectangle_all );
						break;

					default:
						// For other rows, a state-list background is kept, a plain gradient shape
						// is replaced by the shape without rounded corners, and any other
						// background is left alone.
						Drawable drawable = view.getBackground();
						if( drawable instanceof StateListDrawable )
							view.setBackground( drawable );
						else if( drawable instanceof GradientDrawable )
							view.setBackgroundResource( R.drawable.shape_round_rectangle_none );
						break;
				}
				// 重新设置父视图的水平内边距
				parent.post( new Runnable()
				{
					@Override
					public void run()
					{
						int padding = ( int ) ResourceUtils.getDimension( R.dimen.view_horizontal_padding4 );
						parent.setPadding( padding, parent.getPaddingTop(), padding, parent.getPaddingBottom() );
					}
				} );
				break;

			default:
				break;
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Recomputes first, so getViewTypeCount and each itemType match the current list when the
		// rows are rebuilt.
		prepareItemType();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		prepareItemType();
		super.notifyDataSetInvalidated();
	}

	public void prepareItemType()
	{
		// Builds a fresh map on each call, so a view type number can change when the order in
		// which classes first appear changes.
		mItemType = new HashMap<>();
		if( !DzArrays.isEmptyCollection( mItemList ) )
		{
			for( int pos = 0; pos < mItemList.size(); ++pos )
			{
				ItemBase item = mItemList.get( pos );
				Class<?> cls = ( item == null ? Object.class : item.getClass() );
				if( !mItemType.containsKey( cls ) )
					mItemType.put( cls, mItemType.size() );

				// Headers and footers always get 0; instanceof is false for null, so null entries
				// fall through to the next check.
				if( item instanceof ItemListHeader || item instanceof ItemListFooter )
				{
					item.itemType = 0;
					continue;
				}

				if( item == null )
					continue;
				// The first and last positions lack a neighbour on one side and always get 0; for
				// example, in [A, Footer] A gets 0, not 2.
				if( pos != 0 && pos != mItemList.size() - 1 )
				{
					ItemBase preItem = mItemList.get( pos - 1 );
					ItemBase nextItem = mItemList.get( pos + 1 );
					if( preItem instanceof ItemListHeader && nextItem instanceof ItemListFooter )
						item.itemType = 3;
					else if( preItem instanceof ItemListHeader )
						item.itemType = 1;
					else if( nextItem instanceof ItemListFooter )
						item.itemType = 2;
					else
						item.itemType = 0;
				}
				else
					item.itemType = 0;
			}
		}
	}

	/**
	 * Sets the same listener on each non-null item in the current list; items added later do not
	 * receive it.
	 */
	public void setOpeProgressListenerForItemList( OnOpeProgressListener listener )
	{
		if( !DzArrays.isEmptyCollection( mItemList ) )
			for( ItemBase item : mItemList )
				if( item != null )
					item.setOpeProgressListener( listener );
	}
}
