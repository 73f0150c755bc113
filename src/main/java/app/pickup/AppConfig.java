/*
 * Holds two mutable static settings: an application name and an enabled flag.
 */
package app.pickup;

public class AppConfig {
    public static String appName = "School Guardian";
    public static boolean enabled = true;
}
