/*
 * Serializable record of one photo: the picture name given at construction, plus customer,
 * comment, group and creation-time fields that callers fill in directly.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class PhotoData implements Serializable {

    private static final long serialVersionUID = 8697996896623544360L;
    public CharSequence custCode = null;
    public CharSequence custName = null;
    public CharSequence pictName = null;
    public CharSequence comment = null;
    public CharSequence groupmain = null;
    public CharSequence groupsub = null;
    public Long created = null;

    public PhotoData(CharSequence pictName) {
        this.pictName = pictName;
    }


}
