/*
 * Maps layout resource ids to their binding classes and back. getLayoutId turns a view tag such as
 * "layout/panel_product_detail_0" into a layout id, and getDataBinder then binds a view for that
 * id. convertBrIdToString turns a numeric variable id into its name through the InnerBrLookup
 * table. Unknown input yields null or 0 rather than an exception.
 */
package android.databinding;

import android.view.View;

import com.bribedor.app.pos.mobile.databinding.CardCartListContentBinding;
import com.bribedor.app.pos.mobile.databinding.CardCategoryListContentBinding;
import com.bribedor.app.pos.mobile.databinding.CardCustomerListContentBinding;
import com.bribedor.app.pos.mobile.databinding.CardOrderListContentBinding;
import com.bribedor.app.pos.mobile.databinding.CardProductListContentBinding;
import com.bribedor.app.pos.mobile.databinding.PanelProductDetailBinding;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 16;

  public DataBinderMapper() {
  }

  /**
   * Each known layout id binds the given view with its matching binding class; any other id falls
   * through to null, so callers must handle a missing binding.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    switch(layoutId) {
      case  com.bribedor.app.pos.mobile.R.layout.card_cart_list_content:
        return CardCartListContentBinding.bind(view, bindingComponent);
      case  com.bribedor.app.pos.mobile.R.layout.card_category_list_content:
        return CardCategoryListContentBinding.bind(view, bindingComponent);
      case  com.bribedor.app.pos.mobile.R.layout.card_customer_list_content:
        return CardCustomerListContentBinding.bind(view, bindingComponent);
      case  com.bribedor.app.pos.mobile.R.layout.card_order_list_content:
        return CardOrderListContentBinding.bind(view, bindingComponent);
      case  com.bribedor.app.pos.mobile.R.layout.card_product_list_content:
        return CardProductListContentBinding.bind(view, bindingComponent);
      case  com.bribedor.app.pos.mobile.R.layout.panel_product_detail:
        return PanelProductDetailBinding.bind(view, bindingComponent);
    }
    return null;
  }

  /**
   * The multi-view form binds nothing for any layout id and always returns null.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * A null tag and a tag with no matching layout both return 0, which callers can treat as "no
   * layout".
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The hash picks a case quickly, and the equals check inside each case confirms the exact tag,
    // so a different tag with the same hash still falls through to 0.
    final int code = tag.hashCode();
    switch(code) {
      case 971360928: {
        if(tag.equals("layout/card_customer_list_content_0")) {
          return com.bribedor.app.pos.mobile.R.layout.card_customer_list_content;
        }
        break;
      }
      case -812110222: {
        if(tag.equals("layout/panel_product_detail_0")) {
          return com.bribedor.app.pos.mobile.R.layout.panel_product_detail;
        }
        break;
      }
      case -1019584994: {
        if(tag.equals("layout/card_cart_list_content_0")) {
          return com.bribedor.app.pos.mobile.R.layout.card_cart_list_content;
        }
        break;
      }
      case -1862358656: {
        if(tag.equals("layout/card_category_list_content_0")) {
          return com.bribedor.app.pos.mobile.R.layout.card_category_list_content;
        }
        break;
      }
      case -562230332: {
        if(tag.equals("layout/card_order_list_content_0")) {
          return com.bribedor.app.pos.mobile.R.layout.card_order_list_content;
        }
        break;
      }
      case 1166904707: {
        if(tag.equals("layout/card_product_list_content_0")) {
          return com.bribedor.app.pos.mobile.R.layout.card_product_list_content;
        }
        break;
      }
    }
    return 0;
  }

  String convertBrIdToString(int id) {
    // Ids index straight into sKeys, so id 2 returns "category"; anything outside 0..6 returns
    // null instead of throwing.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all",
      "cartItem",
      "category",
      "customer",
      "order",
      "panel",
      "product"};
  }
}
