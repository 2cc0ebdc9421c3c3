/*
 * Callback that hands back a rendition (or group) model, the mantra action type and a list
 * position.
 */
package com.quavidor.shakti.ui.powerfulmantras;

import com.quavidor.shakti.model.MediaModel;

public interface IOnRenditionSelectionListener {

    void onRenditionCountSelected(MediaModel mediaModel, MantraFragment.Type mMantraType, int position);

}
