package com.dravovio.life3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page of TipsScreen: shows one tip string in fragment_tip. Tip1..Tip5 only choose the string.
 */
abstract class TipFragment extends Fragment {

    private final int textId;

    TipFragment(int textId) {
        this.textId = textId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip, container, false);
        TextView text = (TextView) view.findViewById(R.id.tip_text);
        text.setText(textId);
        return view;
    }
}
