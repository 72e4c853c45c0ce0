/*
 * Holds the product list. setProducts rejects a null or empty list and stores the given list
 * itself, not a copy.
 */
package unnamed;

import java.util.ArrayList;

/** The products (id and type pairs) a product-details query asks for. */
public final class ProductQuery {
    public ArrayList products;

    public final void setProducts(ArrayList products) {
        if (products == null || products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        this.products = products;
    }
}
