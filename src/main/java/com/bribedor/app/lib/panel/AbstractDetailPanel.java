/*
 * Base view panel that holds one model item for a screen driven by a ListController. bindItem
 * stores the item. bind2Item() passes it to the overridable bind2Item(model) hook, which does
 * nothing here, and then returns the same item.
 */
package com.bribedor.app.lib.panel;

import android.content.Context;
import android.util.AttributeSet;

import com.bribedor.app.lib.controller.ListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.view.BribedorView;

public abstract class AbstractDetailPanel<TModel extends Model> extends AbstractPanel<ListController<TModel>>
        implements BribedorView<ListController<TModel>> {

    private TModel mItem;

    public AbstractDetailPanel(Context context) {
        super(context);
    }

    public AbstractDetailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractDetailPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TModel getItem() {
        return mItem;
    }

    public void bindItem(TModel model) {
        this.mItem = model;
    }

    public void bind2Item(TModel model) {

    }

    /**
     * Runs the hook on the stored item, then returns that item, so a subclass that writes field
     * values into it gives back the updated object; if bindItem was never called, the hook gets
     * null and null is returned.
     */
    public TModel bind2Item() {
        this.bind2Item(this.getItem());
        return this.getItem();
    }
}
