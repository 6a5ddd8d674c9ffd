/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
