package ee.velvonor.sm;

/**
 * Fotogrupi valik: kood ja nimi.
 */
public class PhotoGroupItem {
	public String id;
	public String name;

	public PhotoGroupItem(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
