/*
 * Stand-in for the app store's update information: whether an update is available. Both update
 * types are allowed for an available update.
 */
package appupdate;

public class UpdateInfo {
    static final int UPDATE_NOT_AVAILABLE = 1;
    static final int UPDATE_AVAILABLE = 2;
    private final int availability;

    UpdateInfo(int availability) {
        this.availability = availability;
    }

    public int availability() {
        return availability;
    }

    public boolean isTypeAllowed(int updateType) {
        return availability == UPDATE_AVAILABLE;
    }
}
