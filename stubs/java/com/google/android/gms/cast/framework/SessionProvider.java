package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's session provider. The app adds none of its own, so the type
 * only appears in OptionsProvider's signature.
 */
public abstract class SessionProvider {
}
