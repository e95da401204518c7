/*
 * Refreshes the cached contact-person JSON in the sales module's temp directory at most once per
 * day, then has the loader read contact persons. A failed download is caught on its own, so
 * loading still runs against whatever file is already cached.
 */
package ee.velvonor.sm;

import java.io.File;
import java.util.concurrent.ExecutorService;

class ContactPersonsTask implements Runnable {

    final SalesModule sales;
    private final ExecutorService executor;

    ContactPersonsTask(SalesModule sales, ExecutorService executor) {
        this.sales = sales;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            File ff = new File(sales.tempdir + "contactpersons.json");
            boolean load = false;
            // reload when the cached file was not modified today
            if (!Utils.isToday(ff.lastModified())) {
                load = true;
            }

            if (load) {
                ReportingService serv1 = sales.getSM().getNewServ();
                try {
                    Utils.saveToFile(sales.tempdir + "contactpersons.json",
                            serv1.getCountitPersonsNew().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Runs whether or not a download happened or succeeded.
            sales.loader.loadContactPersons(sales.getSM());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down in finally makes the executor one-shot; it stops taking new tasks even
            // when loading fails.
            executor.shutdown();
        }
    }
}
