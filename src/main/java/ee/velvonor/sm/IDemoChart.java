package ee.velvonor.sm;

import android.content.Context;
import android.content.Intent;

/**
 * Interface required for Demo Chart Activity
 */
public interface IDemoChart {
  
  /**
   * Key used to store a demo chart name.
   */
  public static final String NAME = "name";
  /**
   * Key use to store a demo chart description.
   */
  public static final String DESC = "desc";
  
  /**
   * Returns the name of the chart.
   * @return name of the chart
   */
  String getName();

  /**
   * Returns a description of the chart.
   * @return description of the chart
   */
  String getDesc();

  /**
   * Executes the chart demo.
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
  
}
