/*
 * Feeds a search result list. setSearchResult replaces the rows with numbers from the result and
 * keeps the result, whose entities hold each row's chosen flag. A row's position equals its index
 * in the result's active list, so the select, toggle and getView calls read and write the entity
 * at that index. setSearchResult must come before any of those calls, and clear drops the result
 * again.
 */
package nz.co.c3.c3mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;

import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.model.search.LogSearchResultEntity;

/**
 * Rows of a search result: ticket numbers for a log search, docket numbers for a docket search.
 * When selectable, a row shows whether its entry is chosen (isChosen, which Emailer reads).
 */
public class SearchAdapter extends ArrayAdapter<String> {

    /**
     * Null until setSearchResult is called, and null again after clear; every chosen-flag call
     * needs it set.
     */
    private LogDocketSearchResult _searchResult;
    /**
     * When false, getView leaves the row's checked state untouched.
     */
    private boolean _resultsSelectable = false;

    public SearchAdapter(Context context, int layout) {
        super(context, layout);
    }

    public void setSearchResult(LogDocketSearchResult searchResult) {
        // Old rows go first, so the new rows start at position 0 and each position matches its
        // index in the new list.
        super.clear();
        _searchResult = searchResult;
        // isDocketSearch picks which list is used here and in every later chosen-flag call.
        if (searchResult.isDocketSearch) {
            for (DocketLogEntity d : searchResult.dockets) {
                add(d.docket.docketNumber);
            }
        } else {
            for (LogSearchResultEntity r : searchResult.logSearchResults) {
                add(r.ticketNumber);
            }
        }
    }

    public LogDocketSearchResult getSearchResult() {
        return _searchResult;
    }

    public void setResultsSelectable(boolean selectable) {
        _resultsSelectable = selectable;
        // Redraws the visible rows so checkmarks appear or vanish at once.
        notifyDataSetChanged();
    }

    /**
     * position must be below the active list's size; the flag is read from the entity itself, so
     * the state lives with the result object.
     */
    private boolean isChosen(int position) {
        return _searchResult.isDocketSearch ? _searchResult.dockets.get(position).isChosen
                : _searchResult.logSearchResults.get(position).isChosen;
    }

    private void setChosen(int position, boolean chosen) {
        if (_searchResult.isDocketSearch) {
            _searchResult.dockets.get(position).isChosen = chosen;
        } else {
            _searchResult.logSearchResults.get(position).isChosen = chosen;
        }
    }

    private void setAll(boolean chosen) {
        // getCount is the row count, which setSearchResult made equal to the active list's size;
        // one redraw follows after all flags are set.
        for (int i = 0; i < getCount(); i++) {
            setChosen(i, chosen);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAll(true);
    }

    public void deselectAll() {
        setAll(false);
    }

    public boolean hasSelection() {
        for (int i = 0; i < getCount(); i++) {
            // Stops at the first chosen row, and an empty result gives false.
            if (isChosen(i)) return true;
        }
        return false;
    }

    public void toggleSearchResult(int position) {
        // Flips one row, so a chosen row 2 becomes unchosen, then redraws.
        setChosen(position, !isChosen(position));
        notifyDataSetChanged();
    }

    /**
     * Drops the rows and the result they came from.
     */
    @Override
    public void clear() {
        super.clear();
        _searchResult = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // In selectable mode the layout given to the constructor must produce Checkable row views,
        // or this cast fails.
        if (_resultsSelectable) {
            ((Checkable) v).setChecked(isChosen(position));
        }
        return v;
    }
}
