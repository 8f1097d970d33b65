/*
 * Chooses whether locations are read as-is, rounded to whole degrees, or skipped.
 */
package app.location;

public enum LocationPrecision {
    NORMAL,
    TRUNCATED,
    DISABLED,
}
