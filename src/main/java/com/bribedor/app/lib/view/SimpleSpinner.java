package com.bribedor.app.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.bribedor.app.lib.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Spinner of labelled entries, each with a key; getSelection returns the key of the selected
 * entry.
 */
public class SimpleSpinner extends AppCompatSpinner {
    private List<String> mKeys;

    public SimpleSpinner(Context context) {
        super(context);
    }

    public SimpleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Entries keyed by model ID, labelled with the model's display content.
     */
    public void bind(Model[] models) {
        List<String> mKeyList = new ArrayList<>();
        List<String> mLabels = new ArrayList<>();
        for (Model mModel : models) {
            mKeyList.add(mModel.getID());
            mLabels.add(mModel.getDisplayContent());
        }
        bindEntries(mKeyList, mLabels);
    }

    /**
     * Entries from a map of key to label.
     */
    public void bind(Map<String, String> map) {
        bindEntries(new ArrayList<>(map.keySet()), new ArrayList<>(map.values()));
    }

    /**
     * Entries from a map of key to model, labelled with the model's display content.
     */
    public void bindModelMap(Map<String, ? extends Model> map) {
        List<String> mLabels = new ArrayList<>();
        for (Model mModel : map.values()) {
            mLabels.add(mModel.getDisplayContent());
        }
        bindEntries(new ArrayList<>(map.keySet()), mLabels);
    }

    /**
     * The key of the selected entry, or null when nothing is selected.
     */
    public String getSelection() {
        int mPosition = getSelectedItemPosition();
        return mPosition == INVALID_POSITION ? null : mKeys.get(mPosition);
    }

    private void bindEntries(List<String> keys, List<String> labels) {
        mKeys = keys;
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, labels);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(mAdapter);
    }
}
