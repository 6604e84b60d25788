/*
 * Feeds the search field's dropdown. The filter asks the list service for one page of matches on
 * its background thread. The result replaces the suggestion list on the UI thread, and getView
 * renders each entry as one line of text. A chosen suggestion is written into the field as its
 * display content.
 */
package com.bribedor.app.lib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.service.ListService;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for a search field: the first page of the list service filtered by the typed text,
 * fetched on the filter's worker thread. Rows show each model's display content.
 */
public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * The service is asked for page 1 with this size, so suggestions are limited to that one page.
     */
    private static final int SUGGEST_PAGE_SIZE = 10;

    private Context mContext;
    private ListService<? extends Model> mListService;
    /**
     * Replaced as a whole on each publish rather than edited, so the background thread only builds
     * new lists and never touches the one the UI reads.
     */
    private List<Model> mSuggestions = new ArrayList<>();

    public SearchAutoCompleteAdapter(Context context, ListService<? extends Model> listService) {
        this.mContext = context;
        this.mListService = listService;
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public Model getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getDisplayContent());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults mResults = new FilterResults();
                // A null constraint leaves values null, so publishResults invalidates the list
                // without replacing it.
                if (constraint != null) {
                    List<Model> mList = new ArrayList<>();
                    try {
                        List<? extends Model> mPage = mListService.retrieve(constraint.toString(), 1, SUGGEST_PAGE_SIZE);
                        if (mPage != null) {
                            mList.addAll(mPage);
                        }
                    } catch (Exception e) {
                        // A failed fetch is logged and still publishes an empty list, so the
                        // dropdown clears instead of keeping stale matches.
                        e.printStackTrace();
                    }
                    mResults.values = mList;
                    mResults.count = mList.size();
                }
                return mResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    mSuggestions = (List<Model>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the field when a suggestion is picked.
                return ((Model) resultValue).getDisplayContent();
            }
        };
    }
}
