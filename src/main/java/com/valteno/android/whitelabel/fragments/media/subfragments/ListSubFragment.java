/*
 * Base for media sections that list a loader's items in a list or a grid. configure stores the
 * loader, and onCreateView builds the view and adapter. onActivityCreated shows any items already
 * loaded, then asks the loader to load. refreshAdapterLayout copies each data set into items,
 * which subclasses use to draw rows and to resolve a chosen index.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.whitelabel.fragments.media.MediaSectionFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFeedLoader;
import unnamed.ObservableLoader;

/**
 * A media section that shows its loader's items in a pull-to-refresh list (or grid), one row of
 * text per item. Subclasses say how an item reads and what choosing one does.
 */
abstract class ListSubFragment extends MediaSectionFragment {

    protected ObservableLoader loader;
    /**
     * Holds the current data set in row order, so a row index from a click maps straight to an
     * entry here.
     */
    protected final List<Object> items = new ArrayList<Object>();
    protected AbsListView listView;
    /**
     * Stays null when a subclass supplies its own adapter. refreshAdapterLayout uses that null to
     * skip the text rows.
     */
    private ArrayAdapter<String> textAdapter;

    @Override
    public void configure(Object data, String title, String imageName) {
        loader = (ObservableLoader) data;
        setupSection(title, imageName, loader);
    }

    protected boolean usesGrid() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(usesGrid() ? R.layout.media_section_grid : R.layout.media_section_list, container, false);
        bindHeader(view);
        // usesGrid must give the same answer here as in the inflate call above, because the grid
        // and list view ids live in different layouts.
        listView = usesGrid() ? setupGridView(R.id.mediaGridView, view, loader) : setupListView(R.id.mediaListView, view, loader);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(createAdapter());
        return view;
    }

    protected ListAdapter createAdapter() {
        textAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        return textAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Items a feed loader already holds are shown right away, before the non-forced load
        // below.
        if (loader instanceof BaseFeedLoader && ((BaseFeedLoader) loader).getItemCount() > 0) {
            refreshAdapterLayout(((BaseFeedLoader) loader).getItems());
        }
        if (loader != null) {
            loader.load(false);
        }
    }

    @Override
    protected void refreshAdapterLayout(List<?> inData) {
        items.clear();
        // A null data set empties the rows instead of failing.
        if (inData != null) {
            items.addAll(inData);
        }
        if (textAdapter != null) {
            // Rows are rebuilt from scratch with one describe call per item, so the text order
            // matches items.
            textAdapter.clear();
            for (Object item : items) {
                textAdapter.add(describe(item));
            }
        }
    }

    protected abstract String describe(Object item);

    @Override
    protected void onHeaderClicked() {
    }

    @Override
    public View.OnClickListener createButtonClickListener() {
        return null;
    }
}
