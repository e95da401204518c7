/*
 * Holds an ID given at construction; name and url start null, fsize -1.
 */
package ee.velvonor.sm;

public class WebPhotoInfo {
	
	public CharSequence ID=null;
	public CharSequence name=null;			
    public CharSequence url=null;			
	public Long fsize=-1L;	
	
	public WebPhotoInfo(CharSequence ID)  {
		this.ID=ID;
	}


}
