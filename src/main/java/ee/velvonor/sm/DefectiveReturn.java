/*
 * Declares an empty interface with no methods or constants.
 */
package ee.velvonor.sm;

public interface DefectiveReturn {
}
