/*
 * On each layout pass, rebuilds a list item's subject when its first line is ellipsized. It
 * highlights the first case-insensitive match of the current search text, cuts the text at the
 * ellipsis point, runs AttachmentHelper over it and appends three dots.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.ViewTreeObserver;

import com.android.mms.util.AttachmentHelper;
import com.teltario.message.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SubjectHighlightListener implements ViewTreeObserver.OnGlobalLayoutListener {
		SubjectHighlightListener(ConversationListItem parent) {
			item = parent;
		}
		@Override
		public void onGlobalLayout() {
			if (item.subjectView == null) {
				return;
			}
			if (item.subjectView.getLayout() == null) {
				return;
			}
			int ellipsisStart = item.subjectView.getLayout().getEllipsisStart(0);
			if (ellipsisStart <= 0) {
				return;
			}
			CharSequence text = item.subjectView.getText();
			Context context = item.getContext();
			SpannableStringBuilder spanned = new SpannableStringBuilder(text);
			if (context != null && item.searchState != null && spanned.length() > 0) {
				// Set highlight color for filtered search result.
				String searchText = item.searchState.getFilterText();
				if (!TextUtils.isEmpty(searchText)) {
					// The search text is matched literally, so "a.b" does not match "axb".
					Pattern pattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(spanned);
					if (matcher.find()) {
						int backgroudColor = context.getResources().getColor(
								R.color.asus_filter_search_highlight_background_color);
						BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(backgroudColor);
						int start = matcher.start();
						int end = matcher.end();
						if (start < ellipsisStart && ellipsisStart < end) {
							// Match crosses the ellipsis point: let the span extend over the appended ellipsis.
							spanned.setSpan(backgroundColorSpan, matcher.start(), matcher.end(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							spanned.setSpan(backgroundColorSpan, matcher.start(), matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			// For example, with 40 characters and the ellipsis at 25, characters 25 to 39 are
			// removed and any highlight past 25 is cut with them.
			int length = spanned.length();
			if (ellipsisStart < length) {
				spanned.delete(ellipsisStart, length);
			}
			AttachmentHelper.getInstance().process(spanned);
			spanned.append("...");
			item.subjectView.setText(spanned);
		}

		final ConversationListItem item;
	}
