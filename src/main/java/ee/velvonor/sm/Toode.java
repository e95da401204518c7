package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;

/**
 * Toote rida ajaloos, tarnes ja lepingutes: ID on tootekood, teised väljad täidab see fail, mis rea loeb.
 */
public class Toode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public double ko;		// kogus
	public double seAm;		// hind või summa
	public String ea;
	public String info;
	public String ni;		// nimi
	public String ssid;
	public String loc;
	public String partii;
	public String ware;		// ladu
	public long time;
	public Date justdate;
	public boolean bl, pd, cd;

	public Toode(String id) {
		ID = id;
	}
}
