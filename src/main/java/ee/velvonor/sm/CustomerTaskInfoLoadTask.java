/*
 * Runs on the given executor to load customer task info for the sales module's customer list into
 * sales.taskddataVEC, printing any failure, then shuts that executor down so it takes no further
 * work.
 */
package ee.velvonor.sm;

import java.util.concurrent.ExecutorService;

class CustomerTaskInfoLoadTask implements Runnable {

    final SalesModule sales;
    private final ExecutorService executor;

    CustomerTaskInfoLoadTask(SalesModule sales, ExecutorService executor) {
        this.sales = sales;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            sales.taskddataVEC = sales.loader.loadCustomerTaskInfo(sales.kliendid, sales.getSM(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }
    }
}
