package com.dravovio.life3.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons at the bottom of the screen, over a dimmed screen: an optional title, one
 * button per "other" title and a cancel button. It is added to the activity's content view; the
 * views are built here, with no layout.
 *
 * onOtherButtonClick gets the 0-based index of the button in setOtherButtonTitles order and runs
 * before onDismiss. onDismiss runs once on every close: an other button (isCancel false), the
 * cancel button, a tap outside when cancelable, or dismiss() (isCancel true).
 */
public class ActionSheet extends Fragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_CANCEL = "cancel";
	private static final String ARG_OTHERS = "others";
	private static final String ARG_CANCELABLE = "cancelable";

	private ActionSheetListener listener;
	private FragmentManager fragmentManager;
	private boolean dismissed;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A sheet that the system brings back after the activity was recreated is a new instance
		// without the builder's listener, and the screen no longer knows it is open, so it is
		// taken away.
		if (fragmentManager == null) {
			dismissed = true;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (dismissed) {
			return null;
		}
		Context context = getActivity();
		Bundle args = getArguments();
		int pad = (int) (8 * getResources().getDisplayMetrics().density);

		// The dim background takes every touch, so the screen below gets none while the sheet
		// is open.
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x88000000);
		final boolean cancelable = args.getBoolean(ARG_CANCELABLE);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		panel.setClickable(true);
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String title = args.getString(ARG_TITLE);
		if (title != null) {
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setBackgroundColor(Color.WHITE);
			tv.setPadding(pad, pad * 2, pad, pad * 2);
			panel.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		String[] others = args.getStringArray(ARG_OTHERS);
		if (others != null) {
			for (int i = 0; i < others.length; i++) {
				final int index = i;
				Button b = addButton(panel, others[i], 1);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (remove()) {
							listener.onOtherButtonClick(ActionSheet.this, index);
							listener.onDismiss(ActionSheet.this, false);
						}
					}
				});
			}
		}

		Button cancel = addButton(panel, args.getString(ARG_CANCEL), pad);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return root;
	}

	private Button addButton(LinearLayout panel, String text, int topMargin) {
		Button b = new Button(panel.getContext());
		b.setText(text);
		b.setAllCaps(false);
		b.setTextColor(Color.parseColor("#27bdbe"));
		b.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		panel.addView(b, lp);
		return b;
	}

	/**
	 * Closes the sheet. A second call, or a call after a button closed it, does nothing.
	 */
	public void dismiss() {
		if (remove()) {
			listener.onDismiss(this, true);
		}
	}

	private boolean remove() {
		if (dismissed) {
			return false;
		}
		dismissed = true;
		fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		return true;
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		private String title;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private boolean cancelableOnTouchOutside = true;
		private ActionSheetListener listener;

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setActionSheetTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			this.cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			this.otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			this.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_TITLE, title);
			args.putString(ARG_CANCEL, cancelButtonTitle);
			args.putStringArray(ARG_OTHERS, otherButtonTitles);
			args.putBoolean(ARG_CANCELABLE, cancelableOnTouchOutside);

			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			sheet.listener = listener;
			sheet.fragmentManager = fragmentManager;
			fragmentManager.beginTransaction().add(android.R.id.content, sheet).commitAllowingStateLoss();
			return sheet;
		}
	}
}
