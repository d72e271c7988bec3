// Stand-in for Forge's event base class: an event that a handler may cancel.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public void setCanceled(boolean canceled) {
        // Any event can be canceled here; Forge throws for non-cancelable events.
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
