// Stand-in for the framework's three-slot card line.
package cn.cerc.ui.ssr.block;

/**
 * A card line of three slots; slot0, slot1 and slot2 fill slots 0, 1 and 2.
 */
public class VuiBlock310101 extends VuiBlock {

    public VuiBlock310101(VuiChunk owner) {
        super(owner, 3);
    }

    public void slot0(SsrBlockField slot) {
        setSlot(0, slot);
    }

    public void slot1(SsrBlockField slot) {
        setSlot(1, slot);
    }

    public void slot2(SsrBlockField slot) {
        setSlot(2, slot);
    }
}
