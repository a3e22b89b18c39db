/*
 * Combines several named adapters into one list, putting a header row before each section's rows.
 * Position lookups walk the sections in insertion order and subtract each section's size, its item
 * count plus one for the header, until the position falls inside one. Header views come from an
 * ArrayAdapter filled with the section names in the same order. View types give headers type 0 and
 * number each section's types after those of the sections before it, so recycled views never cross
 * sections.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.valteno.android.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {
	
	
	/**
	 * LinkedHashMaps keep sections in the order they were added, which matches the header list
	 * indexes used in getView.
	 */
	private final Map<String, Adapter> sectionAdapters = new LinkedHashMap<String, Adapter>();
	/**
	 * Filled only for sections added with a non-null list; getSectionItem walks these and ignores
	 * the others.
	 */
	private final Map<String, ArrayList<?>> sectionItems = new LinkedHashMap<String, ArrayList<?>>();
	private final ArrayAdapter<String> headerAdapter;
    /**
     * setHeaders replaces this map; nothing shown here reads it.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private boolean enabled = true;
    private ItemViewCallback decorator = null;


    public SectionedAdapter(Context context, ItemViewCallback itemDecorator) {
		this.headerAdapter = new ArrayAdapter<String>(context,
				R.layout.listheader_sectioned);
        this.decorator = itemDecorator;
	}

    public SectionedAdapter(Context context, ItemViewCallback itemDecorator, int headerLayout) {
        this.headerAdapter = new ArrayAdapter<String>(context,
                headerLayout);
        this.decorator = itemDecorator;
    }

	/**
	 * The name is both the header text and the map key.
	 */
	public void addSection(String name, Adapter adapter, ArrayList<?> items) {
		this.headerAdapter.add(name);
		this.sectionAdapters.put(name, adapter);
        if (items != null) {
            this.sectionItems.put(name, items);
        }
	}

    public void setHeaders(HashMap<String, String> arrHeaders) {
        this.headers = arrHeaders;
    }
	
	/**
	 * With sections A of 2 items and B of 3, position 0 returns the name A, 2 returns A's second
	 * item, 3 returns the name B, and 5 returns B's second item; positions past the end give null.
	 */
	@Override
	public Object getItem(int position) {
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;
			
			if (position == 0) {
				return section;
			}
			
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			
			// otherwise jump to the next section
			position -= size;
		}
		
		return null;
	}

    /**
     * Walks the same layout over the raw item lists instead of the adapters, returning null for
     * header positions.
     */
    public Object getSectionItem(int position) {
        for (Object section : this.sectionItems.keySet()) {
            ArrayList<?> items = sectionItems.get(section);
            int size = items.size() + 1;

            if (position == 0) {
                return null;
            }

            if (position < size) {
                return items.get(position-1);
            }

            // otherwise jump to the next section
            position -= size;
        }

        return null;
    }
	
	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sectionAdapters.values()) {
			total += adapter.getCount() + 1;
		}
		
		return total;
	}
	
	/**
	 * With two sections that each report one view type, the total is three: headers plus one for
	 * each section.
	 */
	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sectionAdapters.values()) {
			total += adapter.getViewTypeCount();
		}
		
		return total;
	}

	/**
	 * With sections A and B that each have one view type, headers are 0, A's rows 1 and B's rows
	 * 2.
	 */
	@Override
	public int getItemViewType(int position) {
		// Each section's types follow the header type 0 and the types of the sections before it.
		int type = 1;
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;
			
			if (position == 0) {
				return 0;
			}
			
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			
			// otherwise jump to the next section
			position -= size;
			type += adapter.getViewTypeCount();
		}

		// Positions past the last section give -1.
		return -1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return this.enabled;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows, type 0, are never selectable; out-of-range positions give -1 and so count
		// as enabled.
		return this.enabled && getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// sectionnum counts sections passed so the right header name is taken from headerAdapter;
		// offset is reduced while position is kept for the callback.
		int sectionnum = 0;
		int offset = position;
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;
			
			if (offset == 0) {
				return this.headerAdapter.getView(sectionnum, convertView, parent);
			}
			
			if (offset < size) {
                View v = adapter.getView(offset - 1, convertView, parent);
                if (this.decorator != null) {
                    // The callback receives the overall list position, headers included, not the
                    // position within the section.
                    this.decorator.decorate(v, position);
                }
				return v;
			}
			
			// otherwise jump to the next section
			offset -= size;
			sectionnum++;
		}
		

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the list positions themselves.
		return position;
	}
}
