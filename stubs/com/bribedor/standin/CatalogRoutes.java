// Part of a small stand-in for the POS platform's server, written from the calls of the app's m2
// backend: the catalog: products, options, images and barcodes.
package com.bribedor.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void add(final StandInServer server) {
        // a page of the products of a category (a product lists the categories above its own too)
        // whose name or SKU holds the search text, or whose barcode it is
        server.route("GET catalog/products", request -> {
            String search = request.param("search").trim().toLowerCase(Locale.ROOT);
            String category = request.param("category_id");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> product : server.<List<Map<String, Object>>>data("products")) {
                if ((category.isEmpty() || ((List<?>) product.get("category_ids")).contains(category))
                        && (search.isEmpty() || text(product, "name").contains(search)
                        || text(product, "sku").contains(search) || search.equals(product.get("barcode")))) {
                    found.add(answer(server, request, product));
                }
            }
            int pageSize = Integer.parseInt(request.params.containsKey("page_size") ? request.param("page_size") : "30");
            int page = Integer.parseInt(request.params.containsKey("page") ? request.param("page") : "1");
            int from = Math.min(found.size(), (page - 1) * pageSize);
            return new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageSize)));
        });

        // the options of a configurable product; a grouped product's are the products it groups
        server.route("GET catalog/products/{id}/options", request -> {
            Map<String, Object> options = new LinkedHashMap<>(options(product(server, request.param("id"))));
            if (options.containsKey("grouped")) {
                List<Object> grouped = new ArrayList<>();
                for (Object id : (List<?>) options.get("grouped")) {
                    grouped.add(answer(server, request, product(server, id)));
                }
                options.put("grouped", grouped);
            }
            return options;
        });

        // images are loaded without the session, as a browser would
        server.route("!GET catalog/products/{id}/image", request -> image(product(server, request.param("id"))));
    }

    /** The product as the app reads it: its prices, stock and options worked out, its image's URL. */
    private static Map<String, Object> answer(StandInServer server, StandInServer.Request request,
                                              Map<String, Object> product) throws StandInServer.Refusal {
        Map<String, Object> answer = new LinkedHashMap<>(product);
        answer.remove("options");
        answer.put("final_price", finalPrice(server, product));
        answer.putIfAbsent("price", answer.get("final_price"));
        answer.put("in_stock", ((Number) product.get("qty")).doubleValue() > 0);
        answer.put("has_options", product.containsKey("options"));
        answer.putIfAbsent("qty_increment", 1);
        answer.put("image", request.param("base_url") + "catalog/products/" + product.get("id") + "/image");
        return answer;
    }

    /** The special price where it is lower; a grouped product's is that of its cheapest product. */
    private static double finalPrice(StandInServer server, Map<String, Object> product)
            throws StandInServer.Refusal {
        if (!product.containsKey("price")) {
            double lowest = 0;
            for (Object id : (List<?>) options(product).get("grouped")) {
                double price = finalPrice(server, product(server, id));
                lowest = lowest == 0 ? price : Math.min(lowest, price);
            }
            return lowest;
        }
        double price = ((Number) product.get("price")).doubleValue();
        Object special = product.get("special_price");
        return special instanceof Number ? Math.min(price, ((Number) special).doubleValue()) : price;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> options(Map<String, Object> product) {
        Object options = product.get("options");
        return options instanceof Map ? (Map<String, Object>) options : Collections.<String, Object>emptyMap();
    }

    private static Map<String, Object> product(StandInServer server, Object id) throws StandInServer.Refusal {
        for (Map<String, Object> product : server.<List<Map<String, Object>>>data("products")) {
            if (product.get("id").equals(id)) {
                return product;
            }
        }
        throw new StandInServer.Refusal(404, "No product " + id);
    }

    private static String text(Map<String, Object> product, String key) {
        Object value = product.get(key);
        return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
    }

    /** A small PNG of a colour of its own for each product. */
    private static byte[] image(Map<String, Object> product) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((product.get("name").hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
