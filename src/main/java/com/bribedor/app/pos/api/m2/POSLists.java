/*
 * Fetches one page of a server list and returns it as typed model objects. The search text, page
 * and page size go first in the query parameters and the caller's own pairs follow. POSApi returns
 * a JSON array, which POSModel.createList turns into models of the given type.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.pos.api.m2.model.POSModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (from 1) of a server list, filtered by a search text; more URL parameters come as name,
 * value pairs.
 */
class POSLists {

    static <T> List<T> retrieve(Class<? extends POSModel> type, String route, String searchString, int page,
                                int pageSize, String... urlParams) throws Exception {
        // Six slots hold the three fixed pairs. For example, search null, page 2 and size 20 give
        // search, "", page, 2, page_size, 20, and then the urlParams.
        String[] params = new String[urlParams.length + 6];
        params[0] = "search";
        params[1] = searchString == null ? "" : searchString;
        params[2] = "page";
        params[3] = String.valueOf(page);
        params[4] = "page_size";
        params[5] = String.valueOf(pageSize);
        System.arraycopy(urlParams, 0, params, 6, urlParams.length);
        List<T> list = new ArrayList<>();
        for (POSModel model : POSModel.createList(type, POSApi.callForArray(HttpAction.GET, route, null, params))) {
            // This cast is unchecked. If T is not a supertype of the type passed in, nothing fails
            // here; the failure comes later, where the caller uses the items.
            @SuppressWarnings("unchecked")
            T item = (T) model;
            list.add(item);
        }
        return list;
    }
}
