/*
 * Supplies ItemList with a name and a fixed table of 51 integers. getOffsets returns that same
 * array on each call, so a caller's changes persist.
 */
package unnamed;

public final class OxfordDictionary extends ItemList
{
    private int[] wordIds;
    
    public OxfordDictionary() {
        super("OxfordBrAmCult");
        this.wordIds = new int[] { 478, 36, 1942, 1942, 59988, 19996, 60000, 20000, 41376, 13792, 1022, 59171, 59986, 59911, 59778, 59983, 59249, 59914, 59910, 59248, 59892, 59935, 59644, 59930, 59828, 59342, 59957, 59830, 59506, 59813, 59843, 59903, 59980, 59893, 59952, 59796, 59932, 59668, 58446, 59938, 59950, 59919, 59804, 59765, 59873, 59948, 59969, 10779, 16, 1176, 632 };
    }
    
    public final int[] getOffsets() {
        return this.wordIds;
    }
}
