// Stand-in for the framework's two-slot card line.
package cn.cerc.ui.ssr.block;

public class VuiBlock2101 extends VuiBlock {

    public VuiBlock2101(VuiChunk owner) {
        super(owner, 2);
    }

    public void slot0(SsrBlockField slot) {
        setSlot(0, slot);
    }

    public void slot1(SsrBlockField slot) {
        setSlot(1, slot);
    }
}
