/*
 * Reloads customer task info into sales.taskddataVEC and then has the CRM view update its message
 * list, printing any failure; the executor it runs on is shut down afterwards.
 */
package ee.velvonor.sm;

import java.util.concurrent.ExecutorService;

class CustomerTaskInfoRefreshTask implements Runnable {

    final SalesModule sales;
    private final ExecutorService executor;

    CustomerTaskInfoRefreshTask(SalesModule sales, ExecutorService executor) {
        this.sales = sales;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            sales.taskddataVEC = sales.loader.loadCustomerTaskInfo(sales.kliendid, sales.getSM(), false, false);
            // Runs only after the new data is stored, so the view reads the reloaded list.
            sales.crmView.updateListMess();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }
    }
}
