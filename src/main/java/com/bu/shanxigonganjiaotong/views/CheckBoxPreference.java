/*
 * Replaces the platform check-box preference's row with the app's own layouts and binds its title,
 * summary, enabled state and a SwitchButton to the checked value. onCreateView inflates the row
 * and puts the widget layout into its widget frame, and onBindView fills that row each time it is
 * shown. A toggle on the switch passes through callChangeListener before setChecked stores it, and
 * it sets a flag so that a later bind sends one click event to accessibility services. The on and
 * off summaries are read once at construction and win over the plain summary.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

	/**
	 * Row layout. When widgetLayoutResId is nonzero, it must contain a ViewGroup with id
	 * widget_frame, because that view is cast and inflated into without a null check.
	 */
	private int layoutResId = R.layout.preference;

	/**
	 * If this were zero, no widget would be inflated, so onBindView would find no checkbox view
	 * and would skip the switch binding.
	 */
	private int widgetLayoutResId = R.layout.preference_widget_checkbox;

	/**
	 * A user toggle sets this flag, and the bind that sends the click event clears it, so each
	 * toggle is announced at most once.
	 */
	private boolean pendingAccessibility;

	/**
	 * When true, onBindView copies isEnabled() onto the row and onto every view inside it.
	 */
	private boolean syncEnabledState = true;

	private AccessibilityManager accessibilityManager;
	private Context context;

	/**
	 * Both fields are assigned only in the constructor, so summaries changed on the preference
	 * later are not seen by onBindView.
	 */
	private CharSequence summaryOffText;
	private CharSequence summaryOnText;

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		// The platform check-box preference style is supplied as defStyle.
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		summaryOnText = getSummaryOn();
		summaryOffText = getSummaryOff();
		this.accessibilityManager = (AccessibilityManager) this.context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is false, so the row only takes layout params from parent and is returned
		// unattached.
		final View layout = inflater.inflate(layoutResId, parent, false);

		if (widgetLayoutResId != 0) {
			final ViewGroup widgetFrame = (ViewGroup) layout
					.findViewById(R.id.widget_frame);
			// The two-argument inflate attaches the widget layout inside widgetFrame.
			inflater.inflate(widgetLayoutResId, widgetFrame);

		}
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		view.setClickable(false);

		final TextView titleView = (TextView) view.findViewById(R.id.title);
		if (titleView != null) {
			titleView.setText(getTitle());

		}

		final TextView summaryView = (TextView) view.findViewById(R.id.summary);

		if (summaryView != null) {
			// A null or empty summary hides the view with GONE. Visibility is written only when it
			// actually changes.
			final CharSequence summary = getSummary();

			if (!TextUtils.isEmpty(summary)) {
				if (summaryView.getVisibility() != View.VISIBLE) {
					summaryView.setVisibility(View.VISIBLE);
				}
				summaryView.setText(summary);
			} else {
				if (summaryView.getVisibility() != View.GONE) {
					summaryView.setVisibility(View.GONE);

				}
			}
		}

		// This runs before the switch is bound, so the switch's own isEnabled() check below
		// already reflects the preference.
		if (syncEnabledState) {
			setEnabledRecursive(view, isEnabled());
		}

		final View checkboxView = view.findViewById(R.id.checkbox);

		// A recycled row still holds the listener of the preference it showed before, so that
		// listener is dropped and the new one attached only after the checked state is set; binding
		// calls no listener.
		if ((checkboxView != null) && (checkboxView instanceof Checkable)) {
			((SwitchButton) checkboxView).setOnCheckedChangeListener(null);
			((Checkable) checkboxView).setChecked(isChecked());
			((SwitchButton) checkboxView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The flag is set before the listener decides, so even a rejected toggle
					// leaves an announcement pending for the next bind.
					pendingAccessibility = true;
					// If the change listener returns false, the stored checked value stays as it
					// was.
					if (callChangeListener(isChecked)) {
						setChecked(isChecked);
					}
				}

			});

			// The event goes out only when accessibility is on and the switch is enabled;
			// otherwise the flag stays set for a later bind.
			if (pendingAccessibility && accessibilityManager.isEnabled()
					&& checkboxView.isEnabled()) {
				pendingAccessibility = false;
				final AccessibilityEvent event = AccessibilityEvent.obtain(
						AccessibilityEvent.TYPE_VIEW_CLICKED);
				checkboxView.sendAccessibilityEventUnchecked(event);

			}
		}

		// The same summary view is looked up again, and this pass decides the final text and
		// visibility. When checked with summaryOnText set, the on text is shown; when unchecked
		// with summaryOffText set, the off text is shown; otherwise a non-null summary is shown;
		// with none of these the view is GONE. Unlike the pass above, a non-null but empty summary
		// here stays VISIBLE.
		final TextView summaryTextView = (TextView) view
				.findViewById(R.id.summary);
		if (summaryTextView != null) {
			boolean useDefaultSummary = true;
			if (isChecked() && summaryOnText != null) {
				summaryTextView.setText(summaryOnText);
				useDefaultSummary = false;
			} else if (!isChecked() && summaryOffText != null) {
				summaryTextView.setText(summaryOffText);
				useDefaultSummary = false;
			}
			if (useDefaultSummary) {
				final CharSequence summary = getSummary();
				if (summary != null) {
					summaryTextView.setText(summary);
					useDefaultSummary = false;
				}
			}
			int newVisibility = View.GONE;
			if (!useDefaultSummary) {
				newVisibility = View.VISIBLE;
			}
			if (newVisibility != summaryTextView.getVisibility()) {
				summaryTextView.setVisibility(newVisibility);
			}

		}
	}

	/**
	 * Children are walked from last to first. The order has no effect, since every view gets the
	 * same value.
	 */
	private void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {

			final ViewGroup group = (ViewGroup) view;

			for (int index = (group.getChildCount() - 1); index >= 0; index--) {
				setEnabledRecursive(group.getChildAt(index), enabled);

			}
		}
	}
}
