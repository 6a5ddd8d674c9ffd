/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.interfaces;

public interface ISlot {
    void play();

    void stop();

    String getCustomId();

    double getTimePosition();

    IConstants.TimePositionClass getSlotTimePositionClass();
}
