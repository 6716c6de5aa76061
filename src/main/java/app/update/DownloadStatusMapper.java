/*
 * Maps DownloadStatus ordinals to switch case numbers: Downloading to 1, Downloaded to 2.
 */
package app.update;

public abstract class DownloadStatusMapper {
    public static final int[] $SwitchMap$app$update$DownloadStatus;

    static {
        // RetryableFailure is never set, so its slot keeps the array's default 0.
        int[] map = new int[DownloadStatus.values().length];
        try {
            map[DownloadStatus.Downloading.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DownloadStatus.Downloaded.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$update$DownloadStatus = map;
    }
}
