// Part of a small stand-in for the POS platform's server, written from the calls of the app's m2
// backend: the paged lists (catalog, customers, orders) of the data file, searched by their text.
package com.bribedor.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ListRoutes {

    private ListRoutes() {
    }

    static void add(final StandInServer server) {
        list(server, "catalog/categories", "categories");
        list(server, "customers", "customers");
        list(server, "orders", "orders");
    }

    private static void list(final StandInServer server, String route, final String key) {
        server.route("GET " + route, request -> {
            List<Map<String, Object>> all = server.data(key);
            String search = request.param("search").toLowerCase(Locale.ROOT);
            String category = request.param("category_id");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> item : all == null ? new ArrayList<Map<String, Object>>() : all) {
                Object categories = item.get("category_ids");
                if ((search.isEmpty() || contains(item, search))
                        && (category.isEmpty() || categories instanceof List && ((List<?>) categories).contains(category))) {
                    found.add(item);
                }
            }
            int pageSize = Integer.parseInt(request.params.containsKey("page_size") ? request.param("page_size") : "30");
            int page = Integer.parseInt(request.params.containsKey("page") ? request.param("page") : "1");
            int from = Math.min(found.size(), (page - 1) * pageSize);
            return new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageSize)));
        });
    }

    private static boolean contains(Map<String, Object> item, String search) {
        for (Object value : item.values()) {
            if (value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
        }
        return false;
    }
}
