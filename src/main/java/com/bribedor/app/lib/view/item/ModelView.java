package com.bribedor.app.lib.view.item;

import com.bribedor.app.lib.model.Model;

/**
 * A model as shown in one row of a list.
 */
public class ModelView {
    private Model mModel;

    public ModelView(Model model) {
        this.mModel = model;
    }

    public Model getModel() {
        return mModel;
    }
}
