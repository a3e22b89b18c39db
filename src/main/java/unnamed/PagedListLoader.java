/*
 * Keeps a loader's items as an append-only list capped at ITEM_CAP, and leaves subclasses to turn
 * raw responses into FeedItems.
 */
package unnamed;

import java.util.ArrayList;

public abstract class PagedListLoader extends BaseFeedLoader {
	
	private static final int ITEM_CAP = 1000;

	protected String since;
	
	protected String getSince() {
		return this.since;
	}
	
	public ArrayList<?> getItems() {
		// returns a copy of the current items
		return this.items != null ? (ArrayList<?>) this.items.clone() : new ArrayList<Object>();
	}

	/**
	 * appendItems works on a copy and assigns it at the end, so a list a caller got from getItems
	 * is never changed in place.
	 */
	protected void appendItems(ArrayList<FeedItem> newItems) {
		ArrayList copy = this.getItems();
		copy.addAll(newItems);
		int size = copy.size();

		// Removal starts at the tail, so the newest appended items are the ones dropped: 990 held
		// plus 20 new gives 1010, and the last 10 are removed.
		if (size > ITEM_CAP) {
			for (int i = 0, numToDrop = size - ITEM_CAP; i < numToDrop; i++) {
				copy.remove(copy.size()-1);
			}
		}

		this.items = copy;
	}
	
	protected abstract ArrayList<FeedItem> toItems(ArrayList<?> response);

}
