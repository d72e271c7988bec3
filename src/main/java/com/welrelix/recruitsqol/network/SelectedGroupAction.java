/*
 * Commands a client can request for a recruit group through SelectedGroupActionPacket.
 */
package com.welrelix.recruitsqol.network;

public enum SelectedGroupAction {
    TRAIN,
    MOUNT,
    CROUCH,
    UNCROUCH
}
