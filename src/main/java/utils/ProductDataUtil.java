/*
 * Sorts each product's items in place by ascending getOrder and returns the same list it was
 * given. Each product's items are sorted separately. A null or empty list is returned as is.
 */
package utils;

import bean.Product;
import bean.ProductItem;

import java.util.List;

public class ProductDataUtil {
    public static List<Product> setProductData(List<Product> list) {

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                List<ProductItem> items = list.get(i).getItems();
                if (items != null && items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                    }
                }
            }
        }
        //排序
        if (list != null && list.size() > 0) {
            // Repeated passes of neighbour swaps per product: each out-of-order pair is swapped, and
            // each pass carries the largest remaining order to the end. Orders 3,2,1 become 1,2,3.
            for (int i = 0; i < list.size(); i++) {
                List<ProductItem> items = list.get(i).getItems();
                for (int k = 0; k < items.size(); k++) {
                    for (int j = 0; j < items.size(); j++) {
                        // Skips the last index, which has no right neighbour to compare with.
                        if (j + 1 != items.size()) {
                            // Strict greater-than never swaps equal orders, so items with the same
                            // order keep their relative position.
                            if (items.get(j).getOrder() > items.get(j + 1).getOrder()) {
                                ProductItem item0 = items.get(j);
                                ProductItem item1 = items.get(j + 1);
                                items.set(j, item1);
                                items.set(j + 1, item0);
                            }
                        }
                    }
                }
            }
        }
        // This is the input list itself, so callers holding it already see the sorted items.
        return list;
    }

}
