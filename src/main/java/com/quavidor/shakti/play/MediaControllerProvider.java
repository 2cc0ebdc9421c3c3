/*
 * Contract for objects that can supply a support-library MediaControllerCompat.
 */
package com.quavidor.shakti.play;

import android.support.v4.media.session.MediaControllerCompat;

public interface MediaControllerProvider {
    MediaControllerCompat getSupportedMediaController();
}
