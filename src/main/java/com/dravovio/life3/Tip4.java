/*
 * A TipsScreen page: TipFragment shows the tip4 string in fragment_tip.
 */
package com.dravovio.life3;

public class Tip4 extends TipFragment {

    public Tip4() {
        super(R.string.tip4);
    }
}
