package ixbevik.lib;

/**
 * Value type of an option kept in preferences.
 */
public enum MaFieldType {
	Boolean,
	Int,
	Float,
	String
}
