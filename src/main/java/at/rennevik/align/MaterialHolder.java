package at.rennevik.align;

/**
 * Something that has a surface material.
 */
public interface MaterialHolder {
	public Material getMaterial();
}
