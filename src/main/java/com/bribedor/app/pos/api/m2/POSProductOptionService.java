/*
 * Loads a product's options from its options route and merges them into the same product under the
 * key options. The product passed in must therefore be a POSModel, and that same product is
 * returned.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.service.catalog.ProductOptionService;
import com.bribedor.app.pos.api.m2.model.POSModel;

public class POSProductOptionService implements ProductOptionService {

    @Override
    public Product retrieve(Product product) throws Exception {
        ((POSModel) product).update(POSJson.object("options",
                POSApi.callForObject(HttpAction.GET, "catalog/products/" + product.getID() + "/options", null)));
        return product;
    }
}
