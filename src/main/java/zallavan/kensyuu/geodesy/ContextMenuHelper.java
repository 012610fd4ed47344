/*
 * Builds context menu entries whose item ids map to a callback and a tag, then sends a chosen item
 * back to its callback. registerCallback hands out ids from a static counter shared by every
 * instance, but the id maps belong to one instance. handleMenuItem must therefore be called on the
 * same helper that added the item, and it removes the mappings, so each entry fires once.
 */
package zallavan.kensyuu.geodesy;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

public class ContextMenuHelper 
{
    public static class TaggedMenuListener implements View.OnCreateContextMenuListener
    {
    	public Object tag = null; 
    	public TaggedMenuListener(Object tag) {
    		this.tag = tag;
    	}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
		}

    }
    
	public static interface MenuCallback
	{
		public void onMenuAction(Object tag);
	}
	
	protected static int nextId = 0;
	protected HashMap<Integer, Object> tags = new HashMap<Integer, Object>();
	protected HashMap<Integer, MenuCallback> callbacks = new HashMap<Integer, MenuCallback>();
	
	/**
	 * The id argument becomes the item's order within the menu; the item id is the generated one,
	 * which is returned.
	 */
	public int addMenuItem(ContextMenu contextMenu, String title, int group, int id, Object tag, MenuCallback callback)
	{
		int resId = registerCallback(tag, callback);
		contextMenu.add(group, resId, id, title);
		return resId;
	}
	
	public int addDefaultMenuItem(ContextMenu contextMenu, String title, int id, Object tag, MenuCallback callback)
	{
		int resId = registerCallback(tag, callback);
		// Default entries all go into group 100.
		contextMenu.add(100, resId, id, title);
		return resId;
	}
	
    public int registerCallback(Object tag, MenuCallback callback)
    {
    	nextId++;
    	callbacks.put(nextId, callback);
    	tags.put(nextId, tag);
    	return nextId;
    }
    
	public ContextMenuHelper()
	{
	}
	
	/**
	 * Adds one entry per value in group 1000, ordered by list position. Choosing an entry writes
	 * its value into the EditText found by id inside container.
	 */
	public void addTextFieldMenuItems(ContextMenu contextMenu, ArrayList<String> values, final ViewGroup container, final int editTextId)
	{
		int i, c;
		for(i = 0, c = values.size(); i < c; i++) {
			final String av = values.get(i);
			addMenuItem(contextMenu, av, 1000, i, values.get(i), new MenuCallback()	{
				@Override
				public void onMenuAction(Object tag) {
					final EditText tupe = (EditText)container.findViewById(editTextId);
					tupe.setText((String)tag);
				}
			});
		}
	}
	
	/**
	 * Returns false for an id this helper never registered or has already dispatched, so the
	 * caller can fall back to other handling.
	 */
	public boolean handleMenuItem(MenuItem item)
	{
		MenuCallback callback = null;
		Object tag = null;
		try {
        	callback = callbacks.get(item.getItemId());
        	if(callback != null) {
        		callbacks.remove(item.getItemId()); 
        	}
			tag = tags.get(item.getItemId());
			if(tag != null) {
				tags.remove(item.getItemId());
			}
		} catch(Throwable g) {
		}
		if(callback != null) {
			callback.onMenuAction(tag);
			return true;
		}
		return false;
	}
}
