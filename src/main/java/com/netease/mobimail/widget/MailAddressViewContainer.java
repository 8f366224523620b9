/*
 * Lays out mail address chips and a contact auto-complete input in wrapping rows, and keeps the
 * entered addresses as MailAddress objects. Each chip is a Button inserted ahead of the
 * container's other children. addressList and itemViews grow and shrink together, so index i names
 * the same address, chip and child view, and selectedIndex points into them or is -1. Typed text
 * becomes a chip through addAddressFromText, which tries a strict address parse, then a contact
 * adapter match, then keeps the raw text. bindInput must run after inflation and before
 * focusInput, the selection methods or the drop-down methods, which use inputView without a null
 * check.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.MailStyleables;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.adapter.ContactAdapter;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.util.EmailPatterns;
import com.netease.mobimail.util.EmailValidator;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class MailAddressViewContainer extends LinearLayout {

	private List addressList = new ArrayList();
	List itemViews = new ArrayList();
	MailContactAutoCompleteTextView inputView;
	View.OnFocusChangeListener focusChangeListener;
	TextView.OnEditorActionListener editorActionListener;
	TextWatcher textWatcher;

	/**
	 * Horizontal gap between items and vertical gap between rows, in pixels. They are truncated to
	 * int when added to positions.
	 */
	private float itemSpacing;
	private float lineSpacing;

	/**
	 * the handler for editor actions
	 */
	private final TextView.OnEditorActionListener editorActionHandler = new EditorActionAdapter(this);
	/**
	 * the handler for key event
	 */
	private final View.OnKeyListener keyHandler = new KeyListenerAdapter(this);
	/**
	 * the handler for item clicking
	 */
	private final AdapterView.OnItemClickListener itemClickHandler = new ItemClickAdapter(this);
	/**
	 * the handler for focus change
	 */
	private final View.OnFocusChangeListener focusHandler = new FocusChangeAdapter(this);
	/**
	 * index of the selected address item, -1 when none is selected
	 */
	int selectedIndex = -1;
	/**
	 * the handler for touch on an item TextView
	 */
	private final View.OnTouchListener touchHandler = new TouchAdapter(this);
	private Context context;
	private EmailValidator addressValidator;

	public MailAddressViewContainer(Context context) {
		super(context);
		this.context = context;
		addressValidator = new EmailValidator();
	}

	/**
	 * Only this constructor reads the spacing attributes; the other leaves both spacings at 0.
	 */
	public MailAddressViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		this.context = context;
		addressValidator = new EmailValidator();
	}

	/**
	 * Reads styleable index 1 as the item spacing (default 5) and index 0 as the line spacing
	 * (default 3). getDimension returns pixels, and the array is recycled once both values are
	 * read.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, MailStyleables.MailAddressViewContainer);

		itemSpacing = array.getDimension(1, 5f);
		lineSpacing = array.getDimension(0, 3f);
		array.recycle();
	}

	/**
	 * Finds the input by id among this container's descendants, so it must run after inflation. If
	 * the input is absent, the method returns and inputView stays null. Otherwise the adapter and
	 * the five listeners are all attached to that one input.
	 */
	public void bindInput() {
		inputView = (MailContactAutoCompleteTextView) findViewById(R.id.mailcompose_address_input);
		if (inputView == null) {
			return;
		}

		// init input textview and bind listeners
		ContactAdapter adapter = new ContactAdapter(context,
				R.layout.mail_compose_contact_dropdown_item, R.id.contact_name, R.id.contact_address, 50);
		inputView.setAdapter(adapter);
		inputView.addTextChangedListener(new TextWatcherAdapter(this));
		inputView.setOnFocusChangeListener(focusHandler);
		inputView.setOnKeyListener(keyHandler);
		inputView.setOnEditorActionListener(editorActionHandler);
		inputView.setOnItemClickListener(itemClickHandler);
		inputView.setDropDownBackgroundResource(R.drawable.bg_mail_compose_contact_popuplist);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;
		int nextTop = getPaddingTop();

		// starting past the right edge makes the first visible child open the first line
		int currLeft = width;
		int currTop = nextTop;

		int count = getChildCount();
		// Example: width 300, no padding, itemSpacing 5 and three children 120 wide. The first
		// child opens row one at 0 and the second goes at 125. The third wraps, because 250 + 120
		// > 300.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childw = child.getMeasuredWidth();
			int childh = child.getMeasuredHeight();

			// a new line starts below the first child of the previous line
			if (currLeft + childw > width) {
				currLeft = getPaddingLeft();
				currTop = nextTop;
				nextTop = (int) (nextTop + childh + lineSpacing);
			}

			child.layout(currLeft, currTop, currLeft + childw, currTop + childh);

			currLeft += childw + (int) itemSpacing;
		}

		// Runs after every layout, so the drop-down offset follows the input's new position.
		updateDropDownOffset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childHSize = 0;
		int childSpecMode = 0;
		int childWidthMeasureSpec = 0;
		int childHeightMeasureSpec = 0;

		// Bounded parent sizes become AT_MOST limits for each child, so one child may be as wide
		// as the whole container; an unbounded parent measures its children unbounded.
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			childHSize = widthSize;
			childSpecMode = MeasureSpec.AT_MOST;
			break;
		case MeasureSpec.UNSPECIFIED:
			childHSize = 0;
			childSpecMode = MeasureSpec.UNSPECIFIED;
			break;
		}
		childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childHSize, childSpecMode);

		// The height spec is built the same way, reusing childHSize and childSpecMode.
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			childHSize = heightSize;
			childSpecMode = MeasureSpec.AT_MOST;
			break;
		case MeasureSpec.UNSPECIFIED:
			childHSize = 0;
			childSpecMode = MeasureSpec.UNSPECIFIED;
			break;
		}
		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHSize, childSpecMode);

		int width = 0;
		int height = 0;
		int lineHeight = 0;

		int xpos = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// xpos counts from the left padding, so a row wraps when the next child would pass
			// widthSize.
			if (getPaddingLeft() + xpos + childWidth > widthSize) {
				// reach the end of line,
				width = Math.max(width, xpos);
				// Example: widthSize 200, no padding, spacing 5, lineSpacing 3, and children 120
				// and 100 wide, each 40 tall. The second child wraps since 125 + 100 > 200, and
				// height becomes 40 + 3 = 43. After the last row is added below, it is 83 before
				// padding.
				height += lineHeight + lineSpacing;
				lineHeight = 0;
				xpos = 0;
			}

			lineHeight = Math.max(lineHeight, childHeight);

			xpos += childWidth + (int) itemSpacing;
		}

		// Adds the last row, which never went through the wrap branch, and the vertical padding.
		height = height + lineHeight + getPaddingTop() + getPaddingBottom();
		// Drops the spacing added after the last child; e.g. widths 40 and 60 with spacing 5 give
		// xpos 110 and width 105 before horizontal padding is added.
		width = Math.max(width, xpos - (int) itemSpacing) + getPaddingLeft() + getPaddingRight();

		// EXACTLY takes the given size, AT_MOST caps the content size, and UNSPECIFIED keeps the
		// content size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			// With an EXACTLY spec, resolveSize returns heightSize itself.
			height = resolveSize(heightSize, heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Overrides the View method, so the listener is only stored in the package-visible field and
	 * is not registered as this view's own focus listener.
	 */
	public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		this.editorActionListener = onEditorActionListener;
	}

	public void setTextWatcher(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	private void updateDropDownOffset() {
		if (inputView != null) {
			int[] location = new int[2];
			inputView.getLocationInWindow((int[]) location);
			// getLocationInWindow puts the input's x in location[0]. Offsetting the drop-down by
			// its negation lines the drop-down up with the window's left edge; for example, an
			// input at x 48 gives an offset of -48.
			inputView.setDropDownHorizontalOffset(-location[0]);
		}
	}

	public AutoCompleteTextView getInputView() {
		return inputView;
	}

	/**
	 * Builds a display string without changing any state: the chip addresses joined by ", ", then
	 * any typed text. For example, chips a@x and b@y with "c" typed give "a@x, b@y, c".
	 */
	public String getText() {		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < addressList.size(); i++) {
			if (i != 0)
				sb.append(", ");
			sb.append(((MailAddress) addressList.get(i)).getMailAddress());
		}

		// append the text in editText view
		if (inputView != null && inputView.getText().length() > 0) {
			if (addressList.size() > 0)
				sb.append(", ");
			sb.append(inputView.getText());
		}

		return sb.toString();
	}

	/**
	 * Unlike getText, this commits pending typed text as an address and clears the input before
	 * returning the container's own list. The input is cleared even when the text matched an
	 * address already present and nothing was added.
	 */
	public List getAddressList() {
		if (inputView != null && inputView.getText().length() > 0) {
			addAddressFromText(inputView.getText().toString());
			inputView.setText("");
		}
		return addressList;
	}

	/**
	 * Deselects any chip, moves the cursor to the end of the text, shows the keyboard and returns
	 * what requestFocus reported.
	 */
	public boolean focusInput() {
		clearSelection();
		inputView.setSelection(inputView.getText().length());
		inputView.setCursorVisible(true);
		boolean isfocus = inputView.requestFocus();
		ViewUtils.showKeyboard(context, inputView);
		return isfocus;
	}

	@Override
	public void clearFocus() {
		if (inputView != null) {
			inputView.clearFocus();
		}
	}

	public void setOnShowListener(DropDownShowListener listener) {
		inputView.setOnShowListener(listener);
	}

	public boolean isDropDownShowing() {
		return inputView.isPopupShowing();
	}

	/**
	 * Tries the strict address pattern first and takes the first address MimeUtil parses from the
	 * text. Otherwise it looks through the input adapter's current entries for a name or address
	 * equal to the text, ignoring case. It returns null when neither step finds one.
	 */
	private MailAddress parseAddress(String string) {
		Matcher matcher = EmailPatterns.ADDRESS_PATTERN.matcher(string);
		if (matcher.matches()) { // address pattern is valid
			List<MailAddress> al = MimeUtil.parseAddressList(string);
			boolean success = al != null && al.size() > 0;
			if (success) {
				return al.get(0);
			}
		}

		if (inputView != null && inputView.getAdapter().getCount() > 0) {
			for (int i = 0; i < inputView.getAdapter().getCount(); i++) {
				ContactEntry item = (ContactEntry) inputView.getAdapter().getItem(i);
				if (item.getName().equalsIgnoreCase(string) || item.getAddress().equalsIgnoreCase(string)) {
					MailAddress a = new MailAddress(item.getName(), item.getAddress());
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false for null or for an address already present, compared ignoring case; otherwise
	 * it adds a chip and returns true.
	 */
	public boolean addAddress(MailAddress a, OnClickListener onClickListener, boolean isTouchSupported) {
		if (a == null) {
			return false;
		}
		// if this address is already added, do nothing
		if (containsAddress(a.getMailAddress())) {
			return false;
		}

		ViewGroup itemGroup = (ViewGroup) View.inflate(context, R.layout.mail_address_item, null);
		Button tv = (Button) itemGroup.findViewById(R.id.mail_address_item_btn);
		// The button is detached from its inflated parent so it can be added to this container,
		// since a view can have only one parent.
		itemGroup.removeView(tv);
		// validate the email address
		if (!addressValidator.isEmailValid(a.getMailAddress())) { // invalid email address
			tv.setBackgroundResource(R.drawable.bg_mail_address_invalid_item);
		}
		
		// The current account's address is compared with equals, so the case must match for the
		// chip to show the mailcenter_from_myself label.
		String superaddr = MailCommands.getCurrentAccount().getAddress();
		if (a.getMailAddress().equals(superaddr)) {
			tv.setText(MailUtils.getContext().getString(R.string.mailcenter_from_myself));
		} else {
			if (TextUtils.isEmpty(a.getName())) {
				tv.setText(a.getMailAddress());
			} else {
				tv.setText(a.getName());
			}
		}

		// The tag keeps the MailAddress, so the address can be read back from the chip view.
		tv.setTag(a);

		// add click handlers
		if (onClickListener != null) {
			tv.setOnClickListener(onClickListener);
		}
		// add selection
		if (isTouchSupported) {
			tv.setOnTouchListener(touchHandler);
		}
		// Inserting at itemViews.size() puts the new chip after earlier chips and before other
		// children. This keeps the child index, itemViews index and addressList index equal, which
		// removeAddressAt relies on.
		addView(tv, itemViews.size());

		addressList.add(a);

		itemViews.add(tv);
		
		return true;
	}

	final void addAddressFromText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The trimmed text is used for parsing and, when parsing fails, as both name and address
		// of the tentative entry. That entry then gets the invalid background if the validator
		// rejects it.
		String formattedString = text.trim();

		MailAddress a = parseAddress(formattedString);
		if (a == null) {
			// create a new 'tentative' address
			a = new MailAddress(formattedString, formattedString);
		}
		// finally add created MailAddress object to the view
		addAddress(a, null, true);
	}

	/**
	 * Matches by toString() equality rather than by address and removes only the first match; an
	 * address not in the list is ignored.
	 */
	public void removeAddress(MailAddress a) {
		for (int i = 0; i < addressList.size(); i++) {
			if (((MailAddress) addressList.get(i)).toString().equals(a.toString())) {
				removeAddressAt(i);
				break;
			}
		}
	}

	@Override
	public void removeAllViews() {
		// Clearing both lists keeps them consistent with the now empty set of children.
		super.removeAllViews();
		itemViews.clear();
		addressList.clear();
	}

	private boolean containsAddress(String s) {
		boolean contains = false;
		for (int i = 0; i < addressList.size(); i++) {
			if (((MailAddress) addressList.get(i)).getMailAddress().equalsIgnoreCase(s)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Remove a MailAddress by given index
	 */
	private void removeAddressAt(int pos) {
		if (pos < 0 || pos >= itemViews.size()) {
			return;
		}
		// pos also serves as the child index, which holds because chips sit at the front in list
		// order.
		removeViewAt(pos);
		itemViews.remove(pos);
		addressList.remove(pos);
	}

	final boolean removeSelectedAddress() {
		if (selectedIndex < 0 || selectedIndex >= itemViews.size()) {
			return false;
		}

		removeAddressAt(selectedIndex);
		// The cursor was hidden while the chip was selected, so it is shown again if the input
		// still has focus.
		if (inputView.isFocused()) {
			inputView.setCursorVisible(true);
		}
		selectedIndex = -1;
		
		// notify the text watcher once the address list is empty
		if (addressList.size() == 0 && textWatcher != null && inputView != null) {
			// Removing a chip changes no input text, so the watcher is called directly with the
			// current text.
			textWatcher.afterTextChanged(inputView.getText());
		}
		return true;
	}

	final void clearSelection() {
		if (selectedIndex < 0 || selectedIndex >= itemViews.size()) {
			return;
		}
		View v = (View) itemViews.get(selectedIndex);
		v.setSelected(false);
		if (inputView.isFocused()) {
			inputView.setCursorVisible(true);
		}
		selectedIndex = -1;
	}

	/**
	 * Ignores positions out of range. Otherwise it focuses the input with its cursor hidden, marks
	 * the chip selected, records pos in selectedIndex and shows the keyboard.
	 */
	final void setSelected(int pos) {
		if (pos < 0 || pos >= itemViews.size()) {
			return;
		}
		clearSelection();

		inputView.requestFocus();
		inputView.setCursorVisible(false);

		selectedIndex = pos;
		View v = (View) itemViews.get(pos);
		v.setSelected(true);
		ViewUtils.showKeyboard(context, inputView);
	}

	/**
	 * Finds the chip by identity in itemViews; a view that is not a chip leaves the selection
	 * unchanged.
	 */
	final void setSelected(View view) {
		for (int i = 0; i < itemViews.size(); i++) {
			if (itemViews.get(i) == view) {
				setSelected(i);
				break;
			}
		}
	}
}
