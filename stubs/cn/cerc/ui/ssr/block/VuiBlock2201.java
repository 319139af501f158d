// Stand-in for the framework's two-slot card line with relative slot widths.
package cn.cerc.ui.ssr.block;

public class VuiBlock2201 extends VuiBlock {

    public VuiBlock2201(VuiChunk owner) {
        super(owner, 2);
    }

    public void slot0(SsrBlockField slot) {
        setSlot(0, slot);
    }

    public void slot1(SsrBlockField slot) {
        setSlot(1, slot);
    }

    public VuiBlock2201 ratio(int first, int second) {
        return this;
    }
}
