/*
 * Holds the header data of one questionnaire in public fields, with no behaviour; the period
 * bounds stay null until set.
 */
package ee.velvonor.sm;

import java.util.Vector;

public class QuestHeader {
	public String id=null;
	public String name=null;
	public String frequency=null;
	public Long periodEnd=null;
	public Long periodStart=null;
	public String toShow=null;
	public int pointsTotal=0;
	public boolean forced=false;
	public String schedule=null;
	public Vector<WebPhotoInfo> fileNames=null;
}
