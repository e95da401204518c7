/*
 * Keeps one customer's descriptive attributes as strings keyed by an id and turns them into a
 * single semicolon-separated line. Text fields start as a single space, and only the id is set by
 * the constructor; setters overwrite fields one by one. getStringForCustomerInfoFile reads the
 * current values, so setters must run before it for their values to appear.
 */
package ee.velvonor.sm;

import java.util.Date;

public class CustomerInfo {
	private String id = null;
	/**
	 * A single space, not null or empty, is the unset value, so an untouched field still yields a
	 * visible token between separators.
	 */
	private String peatatus = " ";
	private String geograafia = " ";
	private String myygiregioon = " ";
	private String lahtiolek = " ";
	private String helistAlg = " ";
	private String helistLopp = " ";
	private String vastutajaPerson = " ";
	private String vastutajaJob = " ";
	private String vastutajaPhone = " ";
	/**
	 * Public, and left out of getStringForCustomerInfoFile, so it never reaches the joined line.
	 */
	public String vastutajaID = null;
	private String vastutajaEmail = " ";
	private Date vastutajaSynna = null;
	private String inventar = " ";
	private String kaupluseLiik = " ";
	private String hooajalisus = " ";
	private String kliendiProfiil = " ";
	private String otsustusvoime = " ";
	private String myykPerioodis = " ";
	private String kylastusPaev = " ";
	/**
	 * Used only as the delimiter in getStringForCustomerInfoFile; a value that itself contains a
	 * semicolon adds an extra column for any reader splitting on it.
	 */
	private String sep = ";";
	private String kylm = " ";
	private String selve = " ";
	private String grill = " ";
	private String teenindus = " ";
	private String helistPaev = " ";
	
	/**
	 * Only the id is taken; vastutajaSynna and vastutajaID stay null until set.
	 */
	public CustomerInfo(String id) {
		super();
		this.id = id;
	}
	
	/**
	 * Joins 24 values with 23 separators in a fixed order that differs from the declaration order,
	 * e.g. myygiregioon comes after kliendiProfiil and helistPaev before helistAlg. String
	 * concatenation prints null fields as "null" and the date through Date.toString(), so new
	 * CustomerInfo("42") gives a line starting "42; ; " and ending "; ;null".
	 */
	public String getStringForCustomerInfoFile() {
		
		String ss = id + sep + peatatus + sep + geograafia + sep + lahtiolek + sep 
					+ kaupluseLiik + sep + hooajalisus + sep
					+ kliendiProfiil + sep + myygiregioon + sep 
					+ otsustusvoime + sep 
					+ selve + sep + teenindus + sep 
					+ kylm + sep + grill + sep
					+ myykPerioodis + sep + kylastusPaev + sep + helistPaev + sep
					+ helistAlg + sep + helistLopp + sep 
					+ inventar + sep
					+ vastutajaPerson + sep + vastutajaJob + sep + vastutajaPhone
					+ sep + vastutajaEmail + sep + vastutajaSynna;
		return ss;
	}
	
	public String getGeograafia() {
		return geograafia;
	}

	public void setGeograafia(String geograafia) {
		this.geograafia = geograafia;
	}

	public String getHelistAlg() {
		return helistAlg;
	}

	public void setHelistAlg(String helistAlg) {
		this.helistAlg = helistAlg;
	}

	public String getHelistLopp() {
		return helistLopp;
	}

	public void setHelistLopp(String helistLopp) {
		this.helistLopp = helistLopp;
	}

	public String getHooajalisus() {
		return hooajalisus;
	}

	public void setHooajalisus(String hoojalisus) {
		this.hooajalisus = hoojalisus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInventar() {
		return inventar;
	}

	public void setInventar(String inventar) {
		this.inventar = inventar;
	}

	public String getKaupluseLiik() {
		return kaupluseLiik;
	}

	public void setKaupluseLiik(String kaulpluseLiik) {
		this.kaupluseLiik = kaulpluseLiik;
	}

	public String getKliendiProfiil() {
		return kliendiProfiil;
	}

	public void setKliendiProfiil(String kliendiProfiil) {
		this.kliendiProfiil = kliendiProfiil;
	}

	public String getKylastusPaev() {
		return kylastusPaev;
	}

	public void setKylastusPaev(String kylastusPaev) {
		this.kylastusPaev = kylastusPaev;
	}

	public String getLahtiolek() {
		return lahtiolek;
	}

	public void setLahtiolek(String lahtiolek) {
		this.lahtiolek = lahtiolek;
	}

	public String getMyygiregioon() {
		return myygiregioon;
	}

	public void setMyygiregioon(String myygiregioon) {
		this.myygiregioon = myygiregioon;
	}

	public String getMyykPerioodis() {
		return myykPerioodis;
	}

	public void setMyykPerioodis(String myykPerioodis) {
		this.myykPerioodis = myykPerioodis;
	}

	public String getOtsustusvoime() {
		return otsustusvoime;
	}

	public void setOtsustusvoime(String otsustusvoime) {
		this.otsustusvoime = otsustusvoime;
	}

	public String getPeatatus() {
		return peatatus;
	}

	public void setPeatatus(String peatatus) {
		this.peatatus = peatatus;
	}

	public String getVastutajaEmail() {
		return vastutajaEmail;
	}

	public void setVastutajaEmail(String vastutajaEmail) {
		this.vastutajaEmail = vastutajaEmail;
	}

	public String getVastutajaJob() {
		return vastutajaJob;
	}

	public void setVastutajaJob(String vastutajaJob) {
		this.vastutajaJob = vastutajaJob;
	}

	public String getVastutajaPerson() {
		return vastutajaPerson;
	}

	public void setVastutajaPerson(String vastutajaPerson) {
		this.vastutajaPerson = vastutajaPerson;
	}

	public String getVastutajaPhone() {
		return vastutajaPhone;
	}

	public void setVastutajaPhone(String vastutajaPhone) {
		this.vastutajaPhone = vastutajaPhone;
	}

	public Date getVastutajaSynna() {
		return vastutajaSynna;
	}

	/**
	 * Only a positive millisecond value replaces the date; zero or a negative number leaves the
	 * previous value, so this overload can never clear it. With 0 on a fresh object the field
	 * stays null and the joined line ends in "null".
	 */
	public void setVastutajaSynna(long synna) {
		Date date = new Date();
		if (synna > 0) {
			date.setTime(synna);
			vastutajaSynna = date;
		}
	}

	public String getGrill() {
		return grill;
	}

	public void setGrill(String grill) {
		this.grill = grill;
	}

	public String getKylm() {
		return kylm;
	}

	public void setKylm(String kylm) {
		this.kylm = kylm;
	}

	public String getSelve() {
		return selve;
	}

	public void setSelve(String selve) {
		this.selve = selve;
	}

	public String getTeenindus() {
		return teenindus;
	}

	public void setTeenindus(String teenindus) {
		this.teenindus = teenindus;
	}

	/**
	 * Stores the given reference as is and, unlike the long overload, accepts null to clear the
	 * date.
	 */
	public void setVastutajaSynna(Date vastutajaSynna) {
		this.vastutajaSynna = vastutajaSynna;
	}

	public String getHelistPaev() {
		return helistPaev;
	}

	public void setHelistPaev(String helistPaev) {
		this.helistPaev = helistPaev;
	}

	
	
	
	
	
	
}
