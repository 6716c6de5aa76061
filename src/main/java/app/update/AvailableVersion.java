/*
 * Immutable update state holding a WebsiteVersion and an automatic flag. Equality and hashing
 * cover both fields, so two states with the same version but different flags are not equal.
 */
package app.update;

public final class AvailableVersion implements UpdateState {
    public final WebsiteVersion version;
    public final boolean automatic;

    public AvailableVersion(WebsiteVersion websiteVersion, boolean automatic) {
        this.version = websiteVersion;
        this.automatic = automatic;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AvailableVersion)) {
            return false;
        }
        AvailableVersion availableVersion = (AvailableVersion) other;
        return this.version.equals(availableVersion.version) && this.automatic == availableVersion.automatic;
    }

    public final int hashCode() {
        // Computes version hash times 31 plus flag hash; e.g. version hash 10 with true (1231)
        // gives 310 + 1231 = 1541.
        return (this.version.hashCode() * 31) + Boolean.hashCode(this.automatic);
    }

    public final String toString() {
        return "Available(version=" + this.version + ", automatic=" + this.automatic + ")";
    }
}
