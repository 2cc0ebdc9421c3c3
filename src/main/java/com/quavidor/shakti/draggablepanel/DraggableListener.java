package com.quavidor.shakti.draggablepanel;

/**
 * Told of the DraggableView's moves: when it ends maximized or minimized, when it is closed by
 * a swipe to either side, and of its position while it is dragged.
 */
public interface DraggableListener {

    /**
     * Also called at once, without animation, when the panel was not yet laid out.
     */
    void onMaximized();

    void onMinimized();

    /**
     * The drag view stays shifted off that side until maximize() or minimize() brings it back.
     */
    void onClosedToLeft();

    void onClosedToRight();

    /**
     * @param offset 0 when maximized, 1 when minimized, in between while dragged or animated
     */
    void onUpdateDragViewPosition(float offset);

    /**
     * @param offset how far the minimized view has been swiped sideways, from 0 (in place) to 1
     *               (a full view width)
     */
    void onUpdateDragViewHorizontalPosition(float offset);
}
