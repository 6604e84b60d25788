/*
 * Hands out the m2 implementation of each service that ServiceFactory asks for, with one generator
 * per service type. Every generator returns a fresh instance built with no arguments, so callers
 * share nothing through the factory itself. Shared session data lives in the static fields of
 * POSDataAccessSession, which POSUserService.doLogin sets.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.catalog.CategoryService;
import com.bribedor.app.lib.service.catalog.ProductOptionService;
import com.bribedor.app.lib.service.catalog.ProductService;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.service.customer.CustomerAddressService;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.lib.service.order.OrderHistoryService;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.lib.service.user.UserService;

/**
 * The services of the m2 platform; they keep no state of their own, so each call makes a new one.
 */
public class POSServiceFactory extends ServiceFactory {

    @Override
    public UserService generateUserService() {
        // This service's login is what fills POSDataAccessSession's base URL, user name and
        // session id.
        return new POSUserService();
    }

    @Override
    public CategoryService generateCategoryService() {
        return new POSCategoryService();
    }

    @Override
    public ProductService generateProductService() {
        // Product lists and product options come from two separate services that share no state.
        return new POSProductService();
    }

    @Override
    public ProductOptionService generateProductOptionService() {
        return new POSProductOptionService();
    }

    @Override
    public CartService generateCartService() {
        return new POSCartService();
    }

    @Override
    public CheckoutService generateCheckoutService() {
        return new POSCheckoutService();
    }

    @Override
    public ConfigService generateConfigService() {
        return new POSConfigService();
    }

    @Override
    public CustomerService generateCustomerService() {
        return new POSCustomerService();
    }

    @Override
    public CustomerAddressService generateCustomerAddressService() {
        return new POSCustomerAddressService();
    }

    @Override
    public OrderHistoryService generateOrderHistoryService() {
        return new POSOrderHistoryService();
    }

    @Override
    public PluginsService generatePluginsService() {
        // Plugin actions work on quotes through POSCheckoutService's static helpers, not through
        // the checkout service instance made above.
        return new POSPluginsService();
    }
}
