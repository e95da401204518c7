/*
 * Plain holder pairing a url string with int start and end positions.
 */
package ee.velvonor.sm;

class LinkSpec {
    String url;
    int    start;
    int    end;
}
