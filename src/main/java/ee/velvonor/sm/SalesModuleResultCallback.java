/*
 * Holds the sales module and, on a network result, casts that result to Boolean.
 */
package ee.velvonor.sm;

class SalesModuleResultCallback implements NetworkUtils.Callback {

    final SalesModule sales;

    SalesModuleResultCallback(SalesModule sales) {
        this.sales = sales;
    }

    @Override
    public void onResult(Object result) {
        Boolean b = (Boolean) result;
    }
}
