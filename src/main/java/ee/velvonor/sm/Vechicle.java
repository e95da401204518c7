/*
 * Holds a vehicle's code, name, type, model and four section values, and counts how many sections
 * are in use.
 */
package ee.velvonor.sm;

public class Vechicle 
{
   public CharSequence code = null;
   public CharSequence name = null;
   public CharSequence type = null;
   public CharSequence model = null;
   public Integer sec1 = 0;
   public Integer sec2 = 0;
   public Integer sec3 = 0;
   public Integer sec4 = 0;
   
    public Vechicle(CharSequence code)
    {
        this.code=code;
    }
    
    /**
     * Counts the positive section values, giving 0 to 4; a null value fails on unboxing.
     */
    public int secCount()
    {
        int res = 0;
        if (sec1>0) res++;
        if (sec2>0) res++;
        if (sec3>0) res++;
        if (sec4>0) res++;
        return res;
      
    }
}
