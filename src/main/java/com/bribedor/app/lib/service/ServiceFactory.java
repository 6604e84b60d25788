/*
 * Gets the platform's concrete factory by loading its class name through reflection, so this class
 * has no compile-time reference to it, then stores the caller's context on it. Callers then ask
 * that one instance for each service through the abstract generate methods, and the services can
 * reach the shared context through getContext.
 */
package com.bribedor.app.lib.service;

import com.bribedor.app.lib.context.BribedorContext;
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
 * Makes the services of the platform the app talks to.
 */
public abstract class ServiceFactory {
    /**
     * Must name a public concrete subclass of ServiceFactory with a public no-argument
     * constructor, or newInstance throws or the cast fails.
     */
    private static final String PLATFORM_FACTORY = "com.bribedor.app.pos.api.m2.POSServiceFactory";

    /**
     * Set only by getFactory after the object is built, so a subclass constructor still sees it as
     * null.
     */
    private BribedorContext mContext;

    /**
     * The platform's factory, keeping the given context (null from the fragments).
     */
    public static ServiceFactory getFactory(BribedorContext context)
            throws IllegalAccessException, InstantiationException {
        ServiceFactory factory;
        try {
            factory = (ServiceFactory) Class.forName(PLATFORM_FACTORY).newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class is turned into InstantiationException, so callers handle only the
            // two declared exceptions.
            throw new InstantiationException(PLATFORM_FACTORY + " not found");
        }
        // Each call builds and returns a new factory; nothing is cached between calls.
        factory.mContext = context;
        return factory;
    }

    public BribedorContext getContext() {
        return mContext;
    }

    public abstract UserService generateUserService();

    public abstract CategoryService generateCategoryService();

    public abstract ProductService generateProductService();

    public abstract ProductOptionService generateProductOptionService();

    public abstract CartService generateCartService();

    public abstract CheckoutService generateCheckoutService();

    public abstract ConfigService generateConfigService();

    public abstract CustomerService generateCustomerService();

    public abstract CustomerAddressService generateCustomerAddressService();

    public abstract OrderHistoryService generateOrderHistoryService();

    public abstract PluginsService generatePluginsService();
}
