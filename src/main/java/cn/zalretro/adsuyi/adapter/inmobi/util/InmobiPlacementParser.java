package cn.zalretro.adsuyi.adapter.inmobi.util;

/**
 * InMobi placement ids are numbers; the position id is configured as text.
 */
public class InmobiPlacementParser {

    /**
     * Returns 0 when the id is missing or not a number, which the loaders report as a parse failure.
     */
    public static long parsePlacementId(String platformPosId) {
        if (platformPosId == null) {
            return 0;
        }
        try {
            return Long.parseLong(platformPosId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
