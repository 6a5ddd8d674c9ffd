/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.request.config.utils.Size;

public class AdRequestConfiguration {
    private final String serverUrl;
    private final String profile;
    private final Size playerSize;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private final List<TemporalSlotConfiguration> slots = new ArrayList<>();
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;

    public AdRequestConfiguration(String serverUrl, String profile, Size playerSize) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.playerSize = playerSize;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        slots.add(slot);
    }

    public List<KeyValueConfiguration> getKeyValues() {
        return keyValues;
    }

    public List<TemporalSlotConfiguration> getSlots() {
        return slots;
    }

    @Override
    public String toString() {
        return String.format("%s profile %s, player %s, %s, %s", serverUrl, profile, playerSize, siteSection, videoAsset);
    }
}
