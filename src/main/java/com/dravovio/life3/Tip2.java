/*
 * A TipsScreen page: TipFragment shows the tip2 string in fragment_tip.
 */
package com.dravovio.life3;

public class Tip2 extends TipFragment {

    public Tip2() {
        super(R.string.tip2);
    }
}
