// Part of a small stand-in for the POS platform's server, written from the calls of the app's m2
// backend: customers, their addresses, groups and countries. The customers and orders lists
// themselves are served by ListRoutes.
package com.bribedor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomerRoutes {

    private CustomerRoutes() {
    }

    static void add(final StandInServer server) {
        // sign-in hands the groups and countries to the app with its configuration
        Map<String, Object> settings = server.data("settings");
        settings.put("customer_groups", server.data("customer_groups"));
        settings.put("countries", server.data("countries"));

        server.route("POST customers", request -> {
            Map<String, Object> body = request.bodyMap();
            require(body, "firstname", "lastname", "email");
            List<Map<String, Object>> customers = server.data("customers");
            String email = ((String) body.get("email")).trim();
            for (Map<String, Object> customer : customers) {
                if (email.equalsIgnoreCase((String) customer.get("email"))) {
                    throw new StandInServer.Refusal(400, "A customer with the same email address already exists.");
                }
            }
            String group = (String) body.get("group_id");
            if (find(server.data("customer_groups"), group) == null) {
                throw new StandInServer.Refusal(400, "Unknown customer group: " + group);
            }
            Map<String, Object> customer = new LinkedHashMap<>();
            customer.put("id", nextId(customers));
            customer.put("firstname", body.get("firstname"));
            customer.put("lastname", body.get("lastname"));
            customer.put("email", email);
            customer.put("telephone", body.getOrDefault("telephone", ""));
            customer.put("group_id", group);
            customer.put("subscriber", String.valueOf("true".equals(body.get("subscriber"))));
            customer.put("addresses", new ArrayList<Object>());
            customers.add(customer);
            return customer;
        });

        server.route("POST customers/{id}/addresses", request -> {
            Map<String, Object> customer = find(server.data("customers"), request.param("id"));
            if (customer == null) {
                throw new StandInServer.Refusal(404, "No such customer: " + request.param("id"));
            }
            Map<String, Object> address = new LinkedHashMap<>(request.bodyMap());
            require(address, "firstname", "lastname", "telephone", "street1", "city", "postcode", "country_id");
            Map<String, Object> country = find(server.data("countries"), (String) address.get("country_id"));
            if (country == null) {
                throw new StandInServer.Refusal(400, "Unknown country: " + address.get("country_id"));
            }
            List<Map<String, Object>> regions = list(country, "regions");
            if (!regions.isEmpty()) {
                Map<String, Object> region = find(regions, (String) address.get("region_id"));
                if (region == null) {
                    throw new StandInServer.Refusal(400, "Choose a region of " + country.get("name") + ".");
                }
                address.put("region", region.get("name"));
                address.put("region_code", region.get("code"));
            } else {
                address.put("region_id", "0");
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> each : server.<List<Map<String, Object>>>data("customers")) {
                all.addAll(list(each, "addresses"));
            }
            address.put("id", nextId(all));
            list(customer, "addresses").add(address);
            return customer;
        });
    }

    private static void require(Map<String, Object> body, String... keys) throws StandInServer.Refusal {
        for (String key : keys) {
            Object value = body.get(key);
            if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
                throw new StandInServer.Refusal(400, "\"" + key + "\" is a required value.");
            }
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> item, String key) {
        if (!(item.get(key) instanceof List)) {
            item.put(key, new ArrayList<Object>());
        }
        return (List<Map<String, Object>>) item.get(key);
    }

    /** One more than the largest numeric id. */
    private static String nextId(List<Map<String, Object>> items) {
        long max = 0;
        for (Map<String, Object> item : items) {
            String id = String.valueOf(item.get("id"));
            if (id.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(id));
            }
        }
        return String.valueOf(max + 1);
    }
}
