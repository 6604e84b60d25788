package com.bribedor.app.lib.controller;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.service.ListService;

/**
 * Controller of a paged, searchable list; its panel calls bindItem on a click, onLongClickItem
 * on a long click and doRetrieve to load the next page.
 */
public interface ListController<TModel extends Model> extends Controller {

    void doRetrieve();

    void reload();

    void bindItem(TModel item);

    void onLongClickItem(TModel item);

    ListService<TModel> getListService();

    String getSearchString();

    void setSearchString(String searchString);

    /**
     * Shows a model picked from the search suggestions.
     */
    void displaySearch(Model model);

    /**
     * Hides what displaySearch showed.
     */
    void hideSearch();
}
