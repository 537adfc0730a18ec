/*
 * Shadows the MediaController constructor so that each controller built for a token with a binder
 * is registered with RoutingMediaSessionManager under that binder, which then hands it the
 * session's latest metadata and each later change.
 */
package com.lordavia.whitenoise;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

/**
 * A controller that sees the metadata its session sets, through RoutingMediaSessionManager.
 */
@Implements(value = MediaController.class, isInAndroidSdk = false)
public class RoutingMediaController extends ShadowMediaController {
    @Implementation
    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        // A controller whose token has no binder stays unregistered and never receives metadata.
        if (token != null && token.getBinder() != null) {
            RoutingMediaSessionManager.register(token.getBinder().asBinder(), this);
        }
    }
}
