/*
 * Callbacks to link or unlink a Device at a given list position, plus a bulk deLink that takes a
 * clear flag.
 */
package com.quavidor.shakti.ui.interfaces;

import com.quavidor.shakti.model.Device;

public interface ILinkDevices {

    void linkDevice(Device device, int position);

    void deLinkDevice(Device device, int position);

    void deLink(boolean clear);
}
