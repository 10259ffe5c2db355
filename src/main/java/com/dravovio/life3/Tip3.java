/*
 * A TipsScreen page: TipFragment shows the tip3 string in fragment_tip.
 */
package com.dravovio.life3;

public class Tip3 extends TipFragment {

    public Tip3() {
        super(R.string.tip3);
    }
}
