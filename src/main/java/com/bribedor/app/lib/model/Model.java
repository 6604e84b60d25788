package com.bribedor.app.lib.model;

import android.os.Parcelable;

/**
 * Base of every model; models travel in Bundles, so they are Parcelable.
 */
public interface Model extends Parcelable {

    String getID();

    void setID(String id);

    /**
     * Text shown for this model in a search suggestion list.
     */
    String getDisplayContent();
}
