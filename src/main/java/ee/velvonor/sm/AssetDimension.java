package ee.velvonor.sm;

/**
 * Plain holder pairing a numeric id with a code and a display name.
 */
public class AssetDimension {
	public CharSequence code, name;
	public Long id;

	public AssetDimension(Long id, CharSequence code, CharSequence name) {
		this.code = code;
		this.name = name;
		this.id = id;
	}
}
