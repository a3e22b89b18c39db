/*
 * Wraps any list Adapter and forwards count, item and id lookups to it unchanged, while each row
 * view the wrapped adapter builds is handed to an ItemViewCallback for adjustment before it is
 * returned. The wrapped adapter must be non-null; the callback may be null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

// delegate decorator
public class AdapterDecorator extends BaseAdapter {

    private Adapter adapter = null;
    private ItemViewCallback decorator = null;

    public AdapterDecorator(Adapter adapter, ItemViewCallback decorator) {
        this.adapter = adapter;
        this.decorator = decorator;
    }

    @Override
    public int getCount() {
        return this.adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        // A null view or a missing callback skips decoration, and the view is returned as the
        // wrapped adapter built it.
        if (view != null && this.decorator != null) {
            this.decorator.decorate(view, position);
        }
        return view;
    }
}
