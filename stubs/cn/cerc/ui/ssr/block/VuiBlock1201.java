// Stand-in for the framework's one-slot card line.
package cn.cerc.ui.ssr.block;

public class VuiBlock1201 extends VuiBlock {

    public VuiBlock1201(VuiChunk owner) {
        super(owner, 1);
    }

    public void slot0(SsrBlockField slot) {
        setSlot(0, slot);
    }
}
