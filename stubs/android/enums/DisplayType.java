/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package enums;

public enum DisplayType {
    GEN3_8_INCH
}
