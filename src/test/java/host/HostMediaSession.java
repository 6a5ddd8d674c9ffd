package host;

import android.media.MediaMetadata;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Host side: no media session service runs here, so the metadata the app puts on a session is
 * kept for reading.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {
    private MediaMetadata metadata;

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
