/*
 * A TipsScreen page: TipFragment shows the tip5 string in fragment_tip.
 */
package com.dravovio.life3;

public class Tip5 extends TipFragment {

    public Tip5() {
        super(R.string.tip5);
    }
}
