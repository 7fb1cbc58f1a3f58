package io.emma.android.interfaces;

/**
 * Listener that an app hands to EMMAEventRequest and EMMAInAppRequest.
 */
public interface EMMARequestListener {
}
