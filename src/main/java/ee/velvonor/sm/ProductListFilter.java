/*
 * Declares an empty ProductListFilter class with no fields or methods.
 */
package ee.velvonor.sm;

public class ProductListFilter {
}
