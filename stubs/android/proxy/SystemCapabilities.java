/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

import enums.DisplayType;

/** What the connected head unit can show; a run sets it like the car would report it. */
public class SystemCapabilities {
    private DisplayType displayType = DisplayType.GEN3_8_INCH;
    private Boolean graphicsSupported = Boolean.TRUE;

    public DisplayType getDisplayType() {
        return displayType;
    }

    public Boolean getGraphicsSupported() {
        return graphicsSupported;
    }

    public void setDisplay(DisplayType displayType, Boolean graphicsSupported) {
        this.displayType = displayType;
        this.graphicsSupported = graphicsSupported;
    }

    public void refreshCapabilities() {
    }

    public void refreshLanguage() {
    }
}
