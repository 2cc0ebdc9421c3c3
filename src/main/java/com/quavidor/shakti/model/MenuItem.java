package com.quavidor.shakti.model;

/**
 * Element of SongModel.items. No key of it is read.
 */
public class MenuItem {
}
