package com.bribedor.app.lib.model.catalog;

import com.bribedor.app.lib.model.Model;

import java.util.List;

/**
 * Options of a product; a grouped product lists its child products, a configurable one its choices.
 */
public interface ProductOption extends Model {

    /**
     * The child products of a grouped product, or null when it has none.
     */
    List<Product> getGroupedOptions();

    /**
     * The options of a product that groups none, each to be given one of its values.
     */
    List<Choice> getChoices();

    interface Choice extends Model {
        String getCode();

        String getLabel();

        List<String> getValues();
    }
}
