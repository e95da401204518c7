/*
 * Collects per-group plan and bonus figures as PlanBonusLine entries in insertion order and finds
 * one by group ID.
 */
package ee.velvonor.sm;

import java.util.Enumeration;
import java.util.Vector;

public class PlanBonus {
    private Vector lines = new Vector();

    public void add(String groupID, double plan, double bonus, double planDone, double bonusDone) {
        PlanBonusLine line = new PlanBonusLine(groupID, plan, bonus, planDone, bonusDone);
        lines.addElement(line);
    }

    /**
     * Scans in insertion order and returns the first line whose group ID equals the argument, so
     * for duplicate IDs later lines are never returned. Returns null when nothing matches.
     */
    public PlanBonusLine getLine(String groupID) {
        Enumeration enumer = lines.elements();
        while (enumer.hasMoreElements()) {
            PlanBonusLine l = (PlanBonusLine) enumer.nextElement();
            if (l.getGroupID().equals(groupID))
                return l;
        }
        return null;
    }

}
