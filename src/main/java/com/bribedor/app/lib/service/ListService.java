package com.bribedor.app.lib.service;

import com.bribedor.app.lib.model.Model;

import java.util.List;

/**
 * A service whose models can be listed page by page, optionally filtered by a search string.
 */
public interface ListService<TModel extends Model> {

    /**
     * Returns one page (pages start at 1); a null or empty search string means no filter.
     */
    List<TModel> retrieve(String searchString, int page, int pageSize) throws Exception;
}
