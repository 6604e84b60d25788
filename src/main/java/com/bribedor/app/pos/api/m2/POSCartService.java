package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.pos.api.m2.model.POSCartItem;
import com.bribedor.app.pos.api.m2.model.POSModel;
import com.bribedor.app.pos.api.m2.model.POSProduct;
import com.bribedor.app.util.StringUtil;

public class POSCartService implements CartService {

    /**
     * A line of one quantity increment of the product at its final price (its special price where
     * that is lower); the unit price is the regular one, shown beside the special price.
     */
    @Override
    public CartItem create(Product product) {
        POSProduct posProduct = (POSProduct) product;
        POSCartItem item = new POSCartItem(null);
        item.setProduct(product);
        item.setName(product.getName());
        item.setQuantity(product.getQuantityIncrement());
        item.setPrice(product.getFinalPrice());
        item.setUnitPrice(posProduct.getPrice());
        item.setOriginalPrice(posProduct.getPrice());
        item.setSpecialPrice(posProduct.getSpecialPrice());
        return item;
    }

    /**
     * A line of one item of a product of its own, which the sale names.
     */
    @Override
    public CartItem createCustomSale() {
        POSCartItem item = new POSCartItem(null);
        item.setProduct(new POSProduct(POSJson.object("in_stock", true, "qty_increment", 1)));
        item.setTypeCustom();
        item.setQuantity(1);
        return item;
    }

    /**
     * Adds the quantity to the product's line, or adds a line for it.
     */
    @Override
    public CartItem insert(Checkout checkout, Product product, float quantity) {
        for (CartItem item : checkout.getCartItem()) {
            if (item.getProduct() != null && StringUtil.checkEqualsString(item.getProduct().getID(), product.getID())) {
                item.setQuantity(item.getQuantity() + quantity);
                return item;
            }
        }
        CartItem item = create(product);
        item.setQuantity(quantity);
        checkout.getCartItem().add(item);
        return item;
    }

    @Override
    public CartItem insert(Checkout checkout, String productId, String productName, float quantity, float price,
                           boolean inStock, String image) {
        POSProduct product = new POSProduct(POSJson.object("id", productId, "name", productName,
                "price", price, "final_price", price, "in_stock", inStock, "image", image, "qty_increment", 1));
        return insert(checkout, product, quantity);
    }

    @Override
    public CartItem insertWithOption(Checkout checkout, CartItem cartItem) {
        checkout.getCartItem().add(cartItem);
        return cartItem;
    }

    @Override
    public CartItem insertWithCustomSale(Checkout checkout, CartItem cartItem) {
        checkout.getCartItem().add(cartItem);
        return cartItem;
    }

    /**
     * Removes the line from the order's quote on the server, and takes the quote it answers.
     */
    @Override
    public Boolean delete(Checkout checkout, CartItem cartItem) throws Exception {
        POSCheckoutService.updateQuote(checkout, HttpAction.DELETE,
                "quotes/" + checkout.getID() + "/items/" + cartItem.getID(), null);
        return true;
    }

    /**
     * Quantity, subtotal and grand total from the lines, until the server prices the quote.
     */
    @Override
    public void calculateLastTotal(Checkout checkout) {
        float quantity = 0;
        float total = 0;
        for (CartItem item : checkout.getCartItem()) {
            quantity += item.getQuantity();
            total += item.getPrice() * item.getQuantity();
        }
        ((POSModel) checkout).update(POSJson.object("items_qty", quantity, "subtotal", total, "grand_total", total));
    }
}
