package app.najva.network;

/**
 * Process-wide switches; enabled is set once the library has created the default push app.
 */
public class Flags {
    public static volatile boolean enabled = false;
}
