/*
 * A TipsScreen page: TipFragment shows the tip1 string in fragment_tip.
 */
package com.dravovio.life3;

public class Tip1 extends TipFragment {

    public Tip1() {
        super(R.string.tip1);
    }
}
