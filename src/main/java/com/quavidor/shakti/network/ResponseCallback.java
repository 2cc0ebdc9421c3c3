/*
 * Caller-facing result callback: one parsed value on success, or a server error.
 */
package com.quavidor.shakti.network;

import com.quavidor.shakti.model.ErrorResponse;

public interface ResponseCallback<T> {

    public void success(T data);

    public void failure(ErrorResponse error);

}
