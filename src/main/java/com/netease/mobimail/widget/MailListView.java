/*
 * A ListView for one mail folder that adds a hidden pull-down header (refresh arrows, a progress
 * spinner and a search bar) and a load-more footer, and drives both from touch input. Rows come
 * from MailCommands.listMessages into _mailList, which the MailListAdapter renders. Fetch, refresh
 * and outbox tasks are started through MailCommands and kept in _pendingTasks, while _taskLoad,
 * _taskRefresh and _general each stop a second task of their kind from starting. onTouchEvent
 * moves a drag through the PULL_STATE_* values and sets the header padding to follow the finger;
 * refreshHeader redraws the icons for each state, and finishRefresh hides the header again. In
 * search mode filterMails narrows _originalList into _filteredList, and the footer state also
 * records whether a folder may be searched.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.BaseTask;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as its own scroll listener, so onScroll can record the first visible position
 * that decides whether a header pull may start.
 */
public class MailListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header pull states. UP is the hidden resting state, DOWN_PEEK a short drag, DOWN a longer
	 * drag, NORMAL a drag far enough to refresh on release, REFRESH the spinning state, and
	 * UP_PEEK the rest position with only the search bar showing. Value 4 is tested in
	 * onTouchEvent but has no name here.
	 */
	private static final int PULL_STATE_NORMAL    = 0;
	private static final int PULL_STATE_DOWN      = 1;
	private static final int PULL_STATE_REFRESH   = 2;
	private static final int PULL_STATE_UP        = 3;
	private static final int PULL_STATE_DOWN_PEEK = 5;
	private static final int PULL_STATE_UP_PEEK   = 6;

	/**
	 * The first fetch tops the folder up to 50 mails; each load-more asks for 20 more.
	 */
	private static final int COUNT_INIT = 50;
	private static final int COUNT_LOADMORE = 20;

	public MailListView(Context context) {
		super(context);
		initViews(context);
	}

	public MailListView(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}

	private LinearLayout _listHeader;

	private RelativeLayout _listFooter;
	private TextView _lvLoadMore;
	TextView _lvNoMore;
	ImageView _pbLoadMore;

	private AnimationDrawable _spbLoadMore;

	private TextPaint _paint;
	MailListAdapter _adapter;
	MailCenterActivity _mailCenterActivity;

	private Bitmap _flagBmp;
	private Bitmap _unreadBmp;
	private Bitmap _replyBmp;
	private Bitmap _attachBmp;
	private Bitmap _forwardBmp;
	private Bitmap _outBmp;
	private Bitmap _opsReadNormalBmp;
	private Bitmap _opsReadPressedBmp;
	private Bitmap _opsUnreadNormalBmp;
	private Bitmap _opsUnreadPressedBmp;
	private Bitmap _opsFlagNormalBmp;
	private Bitmap _opsFlagPressedBmp;
	private Bitmap _opsUnflagNormalBmp;
	private Bitmap _opsUnflagPressedBmp;
	private Bitmap _opsMoveNormalBmp;
	private Bitmap _opsMovePressedBmp;
	private Bitmap _opsDeleteNormalBmp;
	private Bitmap _opsDeletePressedBmp;

	private int _screenWidth;

	boolean _isSelectMode = false;

	/**
	 * _nPullLimit is the header height minus the search bar height, so a padding of -_nPullLimit
	 * leaves only the bar visible. For example, a 120 px header with a 50 px bar gives 70.
	 */
	private int _nHeaderHeight;
	private int _nHeaderWidth;
	private int _nSearchHeight;
	int _nPullLimit;

	private LayoutInflater _layoutInflater;
	private ImageView _ivRefreshUp;
	private ImageView _ivRefreshDown;
	private ImageView _ivRefreshProgress;

	private AnimationDrawable _spbRefreshProgress;
	/**
	 * Starts as UP to match the initial header padding of minus its full height.
	 */
	int _nPullState = PULL_STATE_UP;

	/**
	 * _mailList is what the adapter shows. In search mode it points at _filteredList, while
	 * _originalList holds the unfiltered snapshot that filterMails searches.
	 */
	List<MessageData> _mailList = null;
	List<MessageData> _originalList = null;
	private List<MessageData> _filteredList = new ArrayList<MessageData>();

	/**
	 * Set when a drag is released in DOWN, which leaves the search bar revealed. From then on,
	 * thresholds and padding use _nPullLimit instead of _nHeaderHeight.
	 */
	private boolean _isHeaderPulled = false;

	/**
	 * First visible adapter position, recorded by onScroll; a pull starts only while this is 0.
	 */
	private int _nLastVisibleIndex;

	private ViewGroup _headerSearch;
	private ViewGroup _headerRelativeSearch;
	private EditText _etSearch;
	private Button _btnSearchCancel;
	private ImageButton _btnSearchClear;

	/**
	 * Callback shared by every load-more fetch.
	 */
	private ResultListener _mailLoadCallback;

	boolean _searchMode = false;
	/**
	 * Holds MailCursorIterator objects. setRecvFirst casts each element to that type, and
	 * loadMailbox clears the list when the folder changes.
	 */
	ArrayList _recvListeners = new ArrayList();

	private GestureDetector _gestureDetector = null;

	/**
	 * Decodes each row icon once so all rows share the bitmaps, then builds the header and footer.
	 * The order matters: the header must be measured before its height is used for the hiding
	 * padding and _nPullLimit, and _pendingTasks must exist before any load method runs.
	 */
	private void initViews(Context context) {
		_paint = new TextPaint();

		int imgID = 0;

		Resources res = getResources();
		imgID = R.drawable.img_mail_center_list_item_flag;
		_flagBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.img_mail_center_list_item_unread;
		_unreadBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.img_mail_center_list_item_reply;
		_replyBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.img_mail_center_list_item_attach;
		_attachBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.img_mail_center_list_item_forward;
		_forwardBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.img_mail_center_list_item_out;
		_outBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_read_normal;
		_opsReadNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_read_pressed;
		_opsReadPressedBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_unread_normal;
		_opsUnreadNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_unread_pressed;
		_opsUnreadPressedBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_flag_normal;
		_opsFlagNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_flag_pressed;
		_opsFlagPressedBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_unflag_normal;
		_opsUnflagNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_unflag_pressed;
		_opsUnflagPressedBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_move_normal;
		_opsMoveNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_move_pressed;
		_opsMovePressedBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_delete_normal;
		_opsDeleteNormalBmp = BitmapFactory.decodeResource(res, imgID);

		imgID = R.drawable.btn_mail_center_list_item_ops_delete_pressed;
		_opsDeletePressedBmp = BitmapFactory.decodeResource(res, imgID);

		// This cast throws ClassCastException unless the view was created with a
		// MailCenterActivity as its Context.
		_mailCenterActivity = (MailCenterActivity) context;

		_layoutInflater = LayoutInflater.from(context);

		_listHeader = (LinearLayout) _layoutInflater.inflate(
				R.layout.mail_center_list_header, null);

		_ivRefreshDown = (ImageView) _listHeader
				.findViewById(R.id.mail_center_list_header_refresh_down);
		_ivRefreshUp = (ImageView) _listHeader
				.findViewById(R.id.mail_center_list_header_refresh_up);
		_ivRefreshProgress = (ImageView) _listHeader
				.findViewById(R.id.mail_center_list_header_progressbar);
		_spbRefreshProgress = (AnimationDrawable) _ivRefreshProgress
				.getBackground();

		_headerSearch = (RelativeLayout) _listHeader
				.findViewById(R.id.mail_center_list_header_search);
		_headerRelativeSearch = (RelativeLayout) _listHeader
				.findViewById(R.id.mail_center_list_header_rlsearch);
		_btnSearchClear = (ImageButton) _listHeader
				.findViewById(R.id.mail_center_list_header_search_clear);
		_etSearch = (EditText) _listHeader
				.findViewById(R.id.mail_center_list_header_searchedit);
		_btnSearchCancel = (Button) _listHeader
				.findViewById(R.id.mail_center_list_header_search_btn_cancel);
		_etSearch.setHint("搜索：收件箱");
		_etSearch.setOnFocusChangeListener(new SearchFocusListener(this));

		// Measures the header before layout so its measured sizes can be read on the next lines.
		ViewUtils.measureView(_listHeader);
		_nHeaderHeight = _listHeader.getMeasuredHeight();
		_nHeaderWidth = _listHeader.getMeasuredWidth();
		_nSearchHeight = _headerRelativeSearch.getMeasuredHeight();
		_nPullLimit = _nHeaderHeight - _nSearchHeight;

		// A top padding of minus the full height pushes the whole header above the list, hiding it
		// until it is pulled.
		_listHeader.setPadding(0, -1 * _nHeaderHeight, 0, 0);
		_listHeader.invalidate();

		// Added as a non-selectable header, so it is child 0 whenever the list is scrolled to its
		// top.
		this.addHeaderView(_listHeader, null, false);

		_listFooter = (RelativeLayout) _layoutInflater.inflate(
				R.layout.mail_center_list_footer, null);
		_lvLoadMore = (TextView) _listFooter
				.findViewById(R.id.mail_center_list_footer_txtLoadMore);
		_lvNoMore = (TextView) _listFooter
				.findViewById(R.id.mail_center_list_footer_txtNoMore);
		_pbLoadMore = (ImageView) _listFooter
				.findViewById(R.id.mail_center_list_footer_pbLoadMore);
		_spbLoadMore = (AnimationDrawable) _pbLoadMore.getBackground();
		_listFooter.setOnClickListener(new MailListClickListener(this));
		// The footer is attached by addFooter but stays hidden until loadMailbox or resetList
		// finds mails.
		_listFooter.setVisibility(View.GONE);

		addFooter();
		this.setOnScrollListener(this);

		_isRefreshable = true;

		_pendingTasks = new ArrayList();

		// Installs this view's listener on the shared GestureHelper instance; the touch methods
		// below feed that instance's detector.
		GestureHelper.getInstance(_mailCenterActivity).setGestureListener(new MailListGestureListener(this));
		_gestureDetector = GestureHelper.getInstance(_mailCenterActivity).getGestureDetector();

		DisplayMetrics dm = new DisplayMetrics();
		_mailCenterActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		_screenWidth = dm.widthPixels;

		_mailLoadCallback = new MailListDataListener(this);
	}

	/**
	 * Redraws the row for mailId, then asks the read fragment to refresh when the read view is
	 * shown.
	 */
	public void refreshMail(long mailId) {
		_adapter.refreshMail(mailId);
		if (_mailCenterActivity.isReadViewShown()) {
			MailReadFragment.getInstance().refreshIfCurrent(mailId);
		}
	}

	/**
	 * Marks the inbox as current in MailCommands, loads it with refreshAll set, and starts the
	 * outbox task if none exists yet.
	 */
	public void loadInbox() {
		MailCommands.setCurrentMailbox("INBOX");
		loadMailbox(true, "INBOX", "收件箱");
		ensureMailTask();
	}

	/**
	 * _taskLoad and _taskRefresh are only tested for null before a new task starts, so another
	 * load or refresh starts only after they are set back to null.
	 */
	String _curMailbox;
	ArrayList _pendingTasks;
	BaseTask _taskRefresh;
	BaseTask _taskLoad;

	/**
	 * Switches folders. Any cached mails are shown at once; then, if no load is in flight, enough
	 * mails are fetched to reach COUNT_INIT. With 12 cached mails the fetch asks for 50 - 12 = 38,
	 * and with no cached list it asks for 50. The search hint is set in both the header field and
	 * the fragment's field, and the footer is set from the saved search state.
	 */
	public void loadMailbox(boolean refreshAll, String mailbox, String alias) {
		_recvListeners.clear();
		_curMailbox = mailbox;
		BaseTask task = null;
		reloadMailList();
		if (_mailList != null) {
			if (_mailList.size() > 0) {
				_mailCenterActivity.setListFlag(true);
				_mailCenterActivity.refreshMailList();

				if (_adapter != null) {
					// Cached rows appear without the slide animation.
					_adapter.setSlideAnimation(false, false, -1);
					notifyDataChanged();
				}

				_listFooter.setVisibility(View.VISIBLE);
			}

			if (_taskLoad == null) {
				task = MailCommands.fetchMessages(mailbox, COUNT_INIT
						- _mailList.size(), true, (new MailListRefreshListener(
						this)).setRefreshAll(refreshAll));
				_taskLoad = task;
				_pendingTasks.add(task);
			}
		} else {
			if (_taskLoad == null) {
				task = MailCommands.fetchMessages(mailbox, COUNT_INIT,
						true,
						(new MailListRefreshListener(this))
								.setRefreshAll(refreshAll));
				_taskLoad = task;
				_pendingTasks.add(task);
			}
		}

		String hint = "搜索：" + alias;
		_etSearch.setHint(hint);
		_mailCenterActivity.getListFragment().getSearchEdit().setHint(hint);

		updateFooterByState();
	}

	public String getCurMailboxKey() {
		return _curMailbox;
	}

	/**
	 * Feeds the gesture detector before ListView decides whether to take the touch away from a
	 * child row.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		_gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Accepts only a MailListAdapter; any other adapter throws ClassCastException. The adapter
	 * gets its back reference before ListView attaches it.
	 */
	public void setAdapter(BaseAdapter adapter) {
		_adapter = ((MailListAdapter) adapter);
		_adapter.setListView(this);
		super.setAdapter(adapter);
	}

	public MailListAdapter getMailAdapter() {
		return _adapter;
	}

	public List<MessageData> getMailList() {
		return _mailList;
	}

	/**
	 * The unread count comes from the store for the current account and folder, not from
	 * _mailList.
	 */
	public int getUnreadCount() {
		Account account = MailCommands.getCurrentAccount();
		return MailCommands.getUnreadCount(account, _curMailbox);
	}

	public int getMailCount() {
		if (_mailList != null) {
			return _mailList.size();
		} else {
			return 0;
		}
	}

	public int getCheckedCount() {
		return _adapter.getCheckedCount();
	}

	public boolean isSelectMode() {
		return _isSelectMode;
	}

	public boolean isSearchMode() {
		return _searchMode;
	}

	public void setSelectMode(boolean mode) {
		_isSelectMode = mode;
	}

	public TextPaint getPaint() {
		return _paint;
	}

	public Bitmap getFlagBmp() {
		return _flagBmp;
	}

	public Bitmap getUnreadBmp() {
		return _unreadBmp;
	}

	public Bitmap getReplyBmp() {
		return _replyBmp;
	}

	public Bitmap getAttachBmp() {
		return _attachBmp;
	}

	public Bitmap getForwardBmp() {
		return _forwardBmp;
	}

	public Bitmap getOutBmp() {
		return _outBmp;
	}

	/**
	 * Picks an operation's button bitmap by code and isPressed; an unknown code returns null.
	 */
	public Bitmap getOpsBitmap(int ops, boolean isPressed) {
		Bitmap opsBmp = null;
		switch (ops) {
		case 0: // unread
			opsBmp = isPressed ? _opsUnreadNormalBmp : _opsUnreadPressedBmp;
			break;
		case 1: // read
			opsBmp = isPressed ? _opsReadNormalBmp : _opsReadPressedBmp;
			break;
		case 2: // unflag
			opsBmp = isPressed ? _opsUnflagNormalBmp : _opsUnflagPressedBmp;
			break;
		case 3: // flag
			opsBmp = isPressed ? _opsFlagNormalBmp : _opsFlagPressedBmp;
			break;
		case 4: // move
			opsBmp = isPressed ? _opsMoveNormalBmp : _opsMovePressedBmp;
			break;
		case 5: // delete
			opsBmp = isPressed ? _opsDeleteNormalBmp : _opsDeletePressedBmp;
			break;
		default:
			break;
		}

		return opsBmp;
	}

	/**
	 * The size of the operation icons is taken from the read-normal bitmap.
	 */
	public int getPicWidth() {
		return _opsReadNormalBmp.getWidth();
	}

	public int getPicHeight() {
		return _opsReadNormalBmp.getHeight();
	}

	public int getScreenWidth() {
		return _screenWidth;
	}

	public View getFooterView() {
		return _listFooter;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the activity reports its left view as shown, every touch is swallowed here, so
		// neither the rows nor the gesture detector see it.
		if (_mailCenterActivity.isLeftViewShown()) {
			return true;
		} else {
			_gestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		_nLastVisibleIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state 0 is idle, 1 is touch scroll and 2 is fling. When scrolling stops, each
		// cursor iterator moves to the first visible mail, and the list is unblocked unless a
		// header drag is being tracked.
		if (scrollState == 0) {
			Long mailId = _adapter.getFirstVisibleMailId();
			setRecvFirst(mailId);
			if (!_isHeaderBouncing)
				_isListBlock = false;
		} else if (scrollState == 1 || scrollState == 2) {
			_isListBlock = true;
		}
		_hasScrolled = true;
	}

	/**
	 * Seeks every registered iterator to mailId; an element that is not a MailCursorIterator
	 * throws ClassCastException.
	 */
	public void setRecvFirst(Long mailId) {
		for (int i = 0; i < _recvListeners.size(); i++) {
			MailCursorIterator recvListener = (MailCursorIterator) _recvListeners
					.get(i);
			recvListener.seekTo(mailId);
		}
	}

	/**
	 * _isListBlock is true while the list is being touch-scrolled or flung.
	 */
	public boolean getBlockState() {
		return _isListBlock;
	}

	private boolean _isListBlock = false;

	boolean _isMotionExhausted = false;
	boolean _hasScrolled = false;
	/**
	 * Y position where the current header drag started; every pull distance is measured from it.
	 */
	private int touchedY;

	/**
	 * Runs the header pull state machine. The drag d = touchY - touchedY is halved, so the header
	 * moves at half the finger's speed. Row touches go to the adapter first. With refresh
	 * disabled, events go straight to ListView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_isRefreshable) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// A pull may start only when the list is at its top and no drag is already being
			// tracked.
			if (_nLastVisibleIndex == 0 && !_isHeaderBouncing) {
				_isHeaderBouncing = true;
				touchedY = (int) event.getY();
			}

			View tItem = findItemAt(event);
			// An exact class check, so subclasses of MailListItemCtrl are not routed to the
			// adapter.
			if (tItem != null && tItem.getClass() == MailListItemCtrl.class) {
				dispatchItemTouch(event, (MailListItemCtrl) tItem);
				((MailListItemCtrl) tItem).getListener().onDown(event);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			// When the adapter reports the move as handled, returning false skips both the pull
			// logic and ListView's own handling.
			if (dispatchItemTouch(event, null)) {
				return false;
			}
			if (!canPull())
				break;
			if (isSearchMode())
				break;

			int touchY = (int) event.getY();
			// Tracking can also start here, for a drag that reached the top of the list after the
			// finger went down.
			if (!_isHeaderBouncing && _nLastVisibleIndex == 0) {
				_isHeaderBouncing = true;
				touchedY = touchY;
			}

			// While refreshing, while no drag is tracked, or in state 4, moves leave the header
			// alone.
			if (_nPullState == PULL_STATE_REFRESH || !_isHeaderBouncing
					|| _nPullState == 4) {
				break;
			}

			if (_nPullState == PULL_STATE_NORMAL) {
				// setSelection(0) keeps the list pinned at its top while the header is dragged
				// open.
				setSelection(0);
				if (!_isHeaderPulled) {
					// With a 120 px header and a 50 px bar, a 100 px drag gives 50 < 120, so the
					// state becomes DOWN; a drag of zero or less returns to UP.
					if ((touchY - touchedY) / 2 < _nHeaderHeight
							&& (touchY - touchedY) > 0) {
						_nPullState = PULL_STATE_DOWN;
						refreshHeader(true, 0);
					} else if ((touchY - touchedY) <= 0) {
						_nPullState = PULL_STATE_UP;
						refreshHeader(true, 0);
					}
				} else {
					// Once the search bar is shown, the limit is _nPullLimit, and moving up
					// returns to UP_PEEK instead of hiding everything.
					if ((touchY - touchedY) / 2 < _nPullLimit
							&& (touchY - touchedY) > 0) {
						_nPullState = PULL_STATE_DOWN;
						refreshHeader(true, 0);
					} else if ((touchY - touchedY) <= 0) {
						_nPullState = PULL_STATE_UP_PEEK;
						refreshHeader(true, 0);
					}
				}
			} else if (_nPullState == PULL_STATE_DOWN) {
				setSelection(0);
				if (!_isHeaderPulled) {
					// With the same 120/50 header, a 240 px drag reaches 120 and arms the refresh
					// (NORMAL), while a 40 px drag gives 20 <= 25 and falls back to DOWN_PEEK.
					if ((touchY - touchedY) / 2 >= _nHeaderHeight) {
						_nPullState = PULL_STATE_NORMAL;
						refreshHeader(false, 0);
					} else if ((touchY - touchedY) <= 0) {
						_nPullState = PULL_STATE_UP;
						refreshHeader(true, 0);
					} else if ((touchY - touchedY) / 2 <= _nSearchHeight / 2) {
						_nPullState = PULL_STATE_DOWN_PEEK;
						refreshHeader(true, 0);
					}
				} else {
					if ((touchY - touchedY) / 2 >= _nPullLimit) {
						_nPullState = PULL_STATE_NORMAL;
						refreshHeader(false, 0);
					} else if ((touchY - touchedY) <= 0) {
						_nPullState = PULL_STATE_UP_PEEK;
						refreshHeader(true, 0);
					}
				}
			} else if (_nPullState == PULL_STATE_DOWN_PEEK) {
				// Peeking applies only to a hidden header, so a header already pulled ignores this
				// state.
				if (_isHeaderPulled)
					break;
				if ((touchY - touchedY) / 2 >= _nHeaderHeight) {
					_nPullState = PULL_STATE_NORMAL;
					refreshHeader(false, 0);
				} else if ((touchY - touchedY) / 2 >= _nSearchHeight / 2) {
					_nPullState = PULL_STATE_DOWN;
					refreshHeader(false, 0);
				} else if ((touchY - touchedY) <= 0) {
					_nPullState = PULL_STATE_UP;
					refreshHeader(true, 0);
				}
			} else if (_nPullState == PULL_STATE_UP) {

				if ((touchY - touchedY) > 0) {
					_nPullState = PULL_STATE_DOWN_PEEK;
					refreshHeader(false, 0);
				}
			} else if (_nPullState == PULL_STATE_UP_PEEK) {
				if ((touchY - touchedY) > 0) {
					_nPullState = PULL_STATE_DOWN;
					refreshHeader(false, 0);
				}
			}

			// The header's top padding follows the finger: half the drag minus the hidden amount.
			// A 100 px drag on the 120 px header gives 50 - 120 = -70, so 50 px of the header
			// shows.
			if (_nPullState == PULL_STATE_DOWN) {
				if (!_isHeaderPulled) {
					_listHeader.setPadding(0, (touchY - touchedY) / 2
							+ _nHeaderHeight * -1, 0, 0);
				} else {
					_listHeader.setPadding(0, (touchY - touchedY) / 2
							+ _nPullLimit * -1, 0, 0);
				}
			} else if (_nPullState == PULL_STATE_DOWN_PEEK) {
				_listHeader.setPadding(0, (touchY - touchedY) / 2
						+ _nHeaderHeight * -1, 0, 0);
			} else if (_nPullState == PULL_STATE_NORMAL) {
				if (!_isHeaderPulled) {
					_listHeader.setPadding(0, (touchY - touchedY) / 2
							- _nHeaderHeight, 0, 0);
				} else {
					_listHeader.setPadding(0, (touchY - touchedY) / 2
							- _nPullLimit, 0, 0);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			_isMotionExhausted = false;

			if (isSelectMode()) {
				this._gestureDetector = GestureHelper.getInstance(_mailCenterActivity).getGestureDetector();
			}

			View item = findItemAt(event);
			
			if (item != null && item.getClass() == MailListItemCtrl.class) {
				float x = event.getX();
				float y = event.getY();
				// The adapter receives the release in row-local coordinates. The original location
				// is restored afterwards because ListView handles the same event below.
				event.setLocation(event.getX() - item.getLeft(), event.getY() - item.getTop());
				dispatchItemTouch(event, null);
				event.setLocation(x, y);
			} else {
				dispatchItemTouch(event, null);
			}

			if (canPull()) {
				if (!isSearchMode()) {
					int touchY = (int) event.getY();

					if (_nPullState == PULL_STATE_REFRESH
							|| _nPullState == 4
							|| _nPullState == PULL_STATE_UP) {
						// nothing to release in these states
					} else if (_nPullState == PULL_STATE_DOWN_PEEK) {
						_nPullState = PULL_STATE_UP;
						refreshHeader(true, (touchY - touchedY) / 2);
					} else if (_nPullState == PULL_STATE_DOWN) {
						// Releasing a mid-length drag parks the header at the search bar. The
						// first time, the slide starts from half the drag minus the bar height; a
						// 100 px drag with a 50 px bar gives 0, so no slide runs.
						_nPullState = PULL_STATE_UP_PEEK;
						if (!_isHeaderPulled) {
							_isHeaderPulled = true;
							refreshHeader(true, (touchY - touchedY) / 2
									- _nSearchHeight);
						} else {
							refreshHeader(false, (touchY - touchedY) / 2);
						}
					} else if (this._nPullState == PULL_STATE_NORMAL) {
						// Releasing a full pull expands the header, starts the spinner and queues
						// a refresh unless one is already running; finishRefresh collapses the
						// header afterwards.
						_nPullState = PULL_STATE_REFRESH;
						refreshHeader(false, 0);

						if (_taskRefresh == null) {
							_taskRefresh = MailCommands.refreshMessages(
									7,
									_curMailbox, COUNT_INIT, false,
									(new MailListRetryListener(this))
											.setShowErrors(true));
							_pendingTasks.add(_taskRefresh);
						}
					}

					// The release ends the drag, so the next pull has to pass the start checks
					// again.
					_isHeaderBouncing = false;
					_isListBlock = false;
				}
			}

			break;
		}
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	private boolean _isHeaderBouncing = false;

	/**
	 * Redraws the header icons for _nPullState. For DOWN, withAnim picks the rotating or the
	 * static arrow. For UP, a false withAnim slides the list from nCurrentY back to 0 over 200 ms;
	 * for UP_PEEK the slide runs whenever nCurrentY is non-zero. NORMAL, DOWN and DOWN_PEEK leave
	 * the padding to onTouchEvent.
	 */
	private void refreshHeader(boolean withAnim, int nCurrentY) {
		switch (_nPullState) {
		case PULL_STATE_NORMAL:
			_ivRefreshDown.setVisibility(View.GONE);
			_ivRefreshProgress.setVisibility(View.GONE);
			_ivRefreshDown.setAnimation(null);
			_ivRefreshUp.startAnimation(AnimationUtils.loadAnimation(
					_mailCenterActivity, R.anim.rotate_180));
			_ivRefreshUp.setVisibility(View.VISIBLE);

			break;
		case PULL_STATE_DOWN:
			if (withAnim) {
				_ivRefreshUp.setVisibility(View.GONE);
				_ivRefreshProgress.setVisibility(View.GONE);
				_ivRefreshUp.setAnimation(null);
				_ivRefreshDown.startAnimation(AnimationUtils.loadAnimation(
						_mailCenterActivity, R.anim.rotate_180));
				_ivRefreshDown.setVisibility(View.VISIBLE);
			} else {
				_ivRefreshDown.setVisibility(View.VISIBLE);
				_ivRefreshUp.setVisibility(View.GONE);
				_ivRefreshProgress.setVisibility(View.GONE);
			}
			break;
		case PULL_STATE_REFRESH:
			_ivRefreshDown.setVisibility(View.GONE);
			_ivRefreshUp.setVisibility(View.GONE);
			_ivRefreshUp.setAnimation(null);
			_ivRefreshProgress.setVisibility(View.VISIBLE);
			_spbRefreshProgress.start();
			// Zero padding shows the whole header while the refresh runs.
			_listHeader.setPadding(0, 0, 0, 0);

			break;
		case PULL_STATE_UP:
			_ivRefreshDown.setVisibility(View.GONE);
			_ivRefreshUp.setVisibility(View.GONE);
			_ivRefreshProgress.setVisibility(View.GONE);
			_listHeader.setPadding(0, _nHeaderHeight * -1, 0, 0);
			if (!withAnim) {
				TranslateAnimation ta = new TranslateAnimation(0, 0, nCurrentY,
						0);
				ta.setInterpolator(new DecelerateInterpolator(1.5f));
				ta.setDuration(200);
				this.startAnimation(ta);
			}
			break;
		case PULL_STATE_DOWN_PEEK:
			_ivRefreshDown.setVisibility(View.GONE);
			_ivRefreshUp.setVisibility(View.GONE);
			_ivRefreshProgress.setVisibility(View.GONE);
			break;
		case PULL_STATE_UP_PEEK:
			_ivRefreshDown.setVisibility(View.GONE);
			_ivRefreshUp.setVisibility(View.GONE);
			_ivRefreshProgress.setVisibility(View.GONE);
			_listHeader.setPadding(0, _nPullLimit * -1, 0, 0);
			if (nCurrentY != 0) {
				TranslateAnimation ta = new TranslateAnimation(0, 0, nCurrentY,
						0);
				ta.setInterpolator(new DecelerateInterpolator(1.5f));
				ta.setDuration(200);
				this.startAnimation(ta);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the header to its hidden resting state. In search mode it only reloads the list and
	 * snapshots it into _originalList for filterMails, leaving the header untouched. If no refresh
	 * was showing, the header hides at once. After a refresh, the slide distance is the first
	 * row's top minus the shadow height: a row at 150 px with a 10 px shadow slides up from 140 px
	 * when direct is false and the list is at its top; otherwise the header snaps shut.
	 */
	public void finishRefresh(boolean direct) {
		if (this.isSearchMode()) {
			_nPullState = PULL_STATE_UP;
			_isHeaderPulled = false;
			reloadMailList();
			_originalList = _mailList;
			_mailCenterActivity.getListFragment().updateSearchState();
		} else {
			int oldState = _nPullState;
			_nPullState = PULL_STATE_UP;
			_isHeaderPulled = false;
			if (oldState != PULL_STATE_REFRESH) {
				if (!isSearchMode()) {
					refreshHeader(true, 0);
				}
			} else {
				_spbRefreshProgress.stop();
				int nCurrentY = 0;
				// At the top of the list child 0 is the header, so child 1 is the row just below
				// it.
				if (getChildCount() > 1) {
					nCurrentY = getChildAt(1).getTop()
							- _mailCenterActivity.getListFragment().getShadowHeight();
				}
				if (!direct && _nLastVisibleIndex == 0 && nCurrentY > 0) {
					refreshHeader(false, nCurrentY);
				} else {
					refreshHeader(true, nCurrentY);
				}
			}
		}
	}

	public void setRefreshable(boolean state) {
		_isRefreshable = state;
	}

	private boolean _isRefreshable = false;

	/**
	 * Fetches the next 20 mails with the shared load callback and shows the footer spinner. This
	 * task is not stored in _taskLoad; it is only added to _pendingTasks so cancelTasks can reach
	 * it.
	 */
	final void loadMore() {
		BaseTask task = MailCommands.fetchMessages(_curMailbox,
				COUNT_LOADMORE, false, _mailLoadCallback);
		_pendingTasks.add(task);

		updateFooter(LOAD_STATE_LOADING);
	}

	/**
	 * Footer states: DEFAULT offers load-more, LOADING spins, and DONE detaches the footer and
	 * shows the no-more text. saveSearchState reads that text's visibility, so DONE is also what
	 * marks a folder as searchable.
	 */
	private static final int LOAD_STATE_DEFAULT = 0;
	private static final int LOAD_STATE_LOADING = 1;
	private static final int LOAD_STATE_DONE = 2;

	void updateFooter(int state) {
		switch (state) {
		case LOAD_STATE_DEFAULT:
			addFooter();
			_lvLoadMore.setVisibility(View.VISIBLE);
			_lvNoMore.setVisibility(View.GONE);
			_pbLoadMore.setVisibility(View.GONE);
			_spbLoadMore.stop();
			break;
		case LOAD_STATE_LOADING:
			addFooter();
			_lvLoadMore.setVisibility(View.GONE);
			_lvNoMore.setVisibility(View.GONE);
			_pbLoadMore.setVisibility(View.VISIBLE);
			_spbLoadMore.start();
			break;
		case LOAD_STATE_DONE:
			removeFooter();
			_lvLoadMore.setVisibility(View.GONE);
			_lvNoMore.setVisibility(View.VISIBLE);
			_pbLoadMore.setVisibility(View.GONE);
			_spbLoadMore.stop();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter decides whether it consumed the touch; ctrl is the touched row on ACTION_DOWN
	 * and null otherwise.
	 */
	private boolean dispatchItemTouch(MotionEvent event, MailListItemCtrl ctrl) {
		return _adapter.handleTouch(event, ctrl);
	}

	/**
	 * Replaces _mailList with a fresh list from the store, discarding any filtered list.
	 */
	public void reloadMailList() {
		Account account = MailCommands.getCurrentAccount();
		_mailList = MailCommands.listMessages(account, _curMailbox);
	}

	/**
	 * Picks where the slide animation starts for the given mails. When the footer is on screen and
	 * the children do not outnumber the mails, the start is the highest position minus the count
	 * plus one: positions 4, 7 and 5 give 7 - 3 + 1 = 5. Otherwise it is the lowest position, 4
	 * here, and 10000000 seeds that minimum.
	 */
	final void setItemAnimation(ArrayList<MessageData> list) {
		if (_listFooter.isShown() && this.getChildCount() <= this.getMailCount()) {
			int index = -1;
			for (MessageData mail : list) {
				int position = _adapter.getPosition(mail);
				index = position > index ? position : index;
			}
			_adapter.setSlideAnimation(true, false, index - list.size() + 1);
		} else {
			int index = 10000000;
			for (MessageData mail : list) {
				int position = _adapter.getPosition(mail);
				index = position < index ? position : index;
			}
			_adapter.setSlideAnimation(true, true, index);
		}
	}

	/**
	 * Applies an operation to tempList. Codes 0 to 3 set read false or true and flag false or
	 * true, 4 opens a folder dialog, and 5 posts a batch runnable. In select mode, tempList is
	 * first passed to the adapter's collectChecked. With isRefresh set, only the first mail is
	 * redrawn, so tempList must not be empty; otherwise select mode ends (except for a move) and
	 * the list is hidden when no mail is left.
	 */
	public void operateMails(int type, ArrayList<MessageData> tempList,
			boolean isRefresh) {
		if (isSelectMode()) {
			_adapter.collectChecked(tempList);
		}

		switch (type) {
		case 0:
			MailCommands.setMessagesRead(MailCommands.getCurrentAccount(),
					_curMailbox, tempList, false);
			_mailCenterActivity.refreshMailList();
			break;
		case 1:
			MailCommands.setMessagesRead(MailCommands.getCurrentAccount(),
					_curMailbox, tempList, true);
			_mailCenterActivity.refreshMailList();
			break;
		case 2:
			MailCommands.setMessagesFlag(MailCommands.getCurrentAccount(),
					_curMailbox, tempList, false);
			// In the flagged virtual folder, unflagging posts an animation runnable and returns
			// early, skipping both the refresh and the select-mode cleanup below.
			if (_curMailbox.equals("flaged")) {
				this.post(new MailListAnimationRunnable(this, tempList));
				return;
			}
			break;
		case 3:
			MailCommands.setMessagesFlag(MailCommands.getCurrentAccount(),
					_curMailbox, tempList, true);
			break;
		case 4:
			// The dialog's click handler receives tempList and this adapter for the chosen target
			// folder.
			MailFolderAdapter adapter = new MailFolderAdapter(_mailCenterActivity);
			ViewUtils.showListDialog(_mailCenterActivity, "移至", adapter,
					new MailListItemClickHandler(this, tempList, adapter));
			break;
		case 5:
			this.post(new MailListBatchRunnable(this, tempList));
			break;
		default:
			break;
		}

		if (isRefresh) {
			MessageData mail = tempList.get(0);
			if (mail == null)
				return;
			_adapter.refreshMail(mail.getId().longValue());
		} else {
			// moving keeps the selection until a target folder is chosen
			if (type != 4) {
				setSelectMode(false);
				_adapter.clearChecked();
				notifyDataChanged();
				_mailCenterActivity.setListState(false, false, false);
			}
			if (_mailList.size() <= 0) {
				_mailCenterActivity.setListFlag(false);
			}
		}
	}

	private static final int COUNT_MAX_HEADER = 2;

	/**
	 * Together with removeFooter's check, this keeps at most one footer attached, so repeated
	 * state changes never stack footers.
	 */
	private void addFooter() {
		if (getFooterViewsCount() == 0 && _listFooter != null) {
			addFooterView(_listFooter, null, true);
		}
	}

	final void removeFooter() {
		if (getFooterViewsCount() == 1 && _listFooter != null) {
			removeFooterView(_listFooter);
		}
	}

	/**
	 * Shows the list again after a data change, without the slide animation. The adapter is not
	 * notified while a popup is active.
	 */
	final void resetList() {
		_mailCenterActivity.refreshMailList();
		_adapter.setSlideAnimation(false, false, -1);
		if ((_mailList != null ? _mailList.size() : 0) > 0) {
			_mailCenterActivity.setListFlag(true);
		}
		if (!PopupManager.getInstance().isActive()) {
			notifyDataChanged();
		}
		_listFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels, with interruption, only the tasks still running. The list itself is left for
	 * resetAll to clear.
	 */
	public void cancelTasks() {
		for (int i = 0; i < _pendingTasks.size(); i++) {
			BaseTask task = (BaseTask) _pendingTasks.get(i);
			if (task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
		}
	}

	/**
	 * Drops task references and cached mails and returns modes and header to rest. Running tasks
	 * are not cancelled here, so they keep running unless cancelTasks ran first. Search is exited
	 * before finishRefresh so that the header path runs. _general is not reset.
	 */
	public void resetAll() {
		_pendingTasks.clear();
		_mailList = null;
		_taskRefresh = null;
		_taskLoad = null;

		if (isSelectMode())
			exitSelectMode();
		if (isSearchMode())
			exitSearch();
		_adapter.setFocusedMail(null);
		this.finishRefresh(true);
		updateFooter(LOAD_STATE_DEFAULT);
	}

	PopupWindow _popupSearch;

	/**
	 * Builds, once, a mask popup as wide as the list and as tall as the screen, with
	 * ExitSearchClickListener on it, and shows it through a MailListPopupRunnable posted to this
	 * view. The popup is marked as needing the input method so the soft keyboard can stay open
	 * with it. Outside search mode nothing happens.
	 */
	public void showSearchPopup() {
		if (_popupSearch == null && isSearchMode()) {
			DisplayMetrics dm = new DisplayMetrics();
			_mailCenterActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			TextView container = new TextView(_mailCenterActivity);
			_popupSearch = new PopupWindow(container, this.getWidth(),
					dm.heightPixels);
			_popupSearch.setAnimationStyle(0);
			container.setBackgroundResource(R.drawable.bg_mail_search_mask);
			_popupSearch.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			container.setOnClickListener(new ExitSearchClickListener(this));
		}

		if (isSearchMode()) {
			this.post(new MailListPopupRunnable(this));
		}
	}

	public void hideSearchPopup() {
		if (_popupSearch != null) {
			if (_popupSearch.isShowing()) {
				_popupSearch.dismiss();
			}
		}
	}

	/**
	 * Returns true when back was used up by leaving search or select mode. Otherwise it calls the
	 * adapter's updateOtherCtrls(-1, true) and returns false so the caller handles back.
	 */
	public boolean handleBack() {
		if (!isSearchMode()) {
			if (this.isSelectMode()) {
				this.exitSelectMode();
			} else {
				_adapter.updateOtherCtrls(-1, true);
				return false;
			}
		} else {
			this.exitSearch();
		}

		return true;
	}

	public void exitSelectMode() {
		setSelectMode(false);
		_adapter.clearChecked();
		notifyDataChanged();
		_mailCenterActivity.setListState(false, false, false);
	}

	/**
	 * Returns an empty string when there is no account. The flagged virtual folder gets a fixed
	 * label; any other folder gets its mailbox path.
	 */
	private String getCurFolderName() {
		Account account = MailCommands.getCurrentAccount();
		if (account == null)
			return "";

		String curFolder = "flaged".equals(_curMailbox) ? "星标邮件" : account
				.getMailboxPath(_curMailbox);

		return curFolder;
	}

	/**
	 * Leaves search mode. It restores the folder hint, clears both search fields, hides the mask
	 * and keyboard, shifts the list up by the shadow height when the fragment's search bar is
	 * shown, and resets the footer for the folder.
	 */
	public void exitSearch() {
		_mailCenterActivity.setListEnabled(false);
		_btnSearchCancel.setVisibility(View.GONE);
		
		String curFolder = getCurFolderName();
		String hint = "搜索：" + curFolder;
		_etSearch.setHint(hint);
		_etSearch.setText("");

		_searchMode = false;
		_mailCenterActivity.getListFragment().getSearchEdit().setText("");
		if (_popupSearch != null) {
			if (_popupSearch.isShowing()) {
				_popupSearch.dismiss();
			}
		}
		this.hideKeyboard();
		if (_mailCenterActivity.getListFragment().getSearchBar().isShown()) {
			ViewUtils.setMargins2(this, 0, -1 * _mailCenterActivity.getListFragment()
					.getShadowHeight(), 0, 0);
		}
		_mailCenterActivity.getListFragment().getSearchEdit().clearFocus();

		updateFooterByState();
	}
	
	// pulling the header is always allowed
	private boolean canPull() {
		return true;
	}

	/**
	 * Per-mailbox flags written by saveSearchState.
	 */
	private HashMap _searchHash = new HashMap();

	public void putSearchState(String key, boolean enabled) {
		_searchHash.put(key, Boolean.valueOf(enabled));
	}

	/**
	 * Drafts, outbox and the flagged folder can always be searched; other folders use their saved
	 * flag and default to false.
	 */
	public boolean isSearchEnabled(String key) {
		boolean enable = false;

		if (key.equals(MailCommands.getCurrentAccount().getMailboxName(FolderType.DRAFT_BOX))) {
			enable = true;
		} else if (key.equals(MailCommands.getCurrentAccount().getMailboxName(FolderType.OUT_BOX))) {
			enable = true;
		} else if (key.equals("flaged")) {
			enable = true;
		} else {
			if (_searchHash.containsKey(key)) {
				enable = ((Boolean) _searchHash.get(key)).booleanValue();
			} else {
				enable = false;
			}
		}

		return enable;
	}

	/**
	 * Records a folder as searchable when the footer's no-more text is visible, which is what
	 * updateFooter(LOAD_STATE_DONE) leaves behind.
	 */
	public void saveSearchState() {
		boolean enable = (_lvNoMore.getVisibility() == View.VISIBLE);
		putSearchState(_curMailbox, enable);
	}

	/**
	 * A searchable folder shows the no-more footer; any other folder shows load-more.
	 */
	public void updateFooterByState() {
		boolean enable = isSearchEnabled(_curMailbox);
		if (enable) {
			updateFooter(LOAD_STATE_DONE);
		} else {
			updateFooter(LOAD_STATE_DEFAULT);
		}
	}

	/**
	 * Outside search mode, reloads from the store and redraws. With updateVisibility set, a null
	 * or empty list hides the list.
	 */
	public void refreshList(boolean updateVisibility) {
		if (!_searchMode) {
			reloadMailList();
			_adapter.notifyDataSetChanged();
			_mailCenterActivity.refreshMailList();
			if (updateVisibility
					&& (_mailList == null || _mailList.size() <= 0)) {
				_mailCenterActivity.setListFlag(false);
			}
		}
	}

	/**
	 * Acts only when the current folder is the draft box; the list is shown again when drafts
	 * exist and this view is not shown.
	 */
	public void reloadDraft() {
		Account account = MailCommands.getCurrentAccount();
		FolderType type = account.getMailboxType(_curMailbox);
		if (type == FolderType.DRAFT_BOX) {
			this.refreshList(false);
			if (_mailList.size() > 0 && !this.isShown())
				_mailCenterActivity.setListFlag(true);
		}
	}

	/**
	 * Filters _originalList into _filteredList and shows the result. A mail is tested in order
	 * against uid, sender (skipped in sent, outbox and draft folders), To, Bcc and then Cc, and is
	 * added at most once. Names, uid and sender addresses compare case-insensitively, while
	 * recipient addresses compare case-sensitively. _originalList must be set before this runs, as
	 * finishRefresh does in search mode.
	 */
	public void filterMails(String key) {
		// An empty key reloads the full list, and a key equal to the current hint is ignored.
		if (key.equals("")) {
			refreshList(false);
			return;
		} else if (key.equals(_etSearch.getHint())) {
			return;
		}

		_filteredList.clear();

		boolean isFromSelf = false;
		String selfAddress = "";

		// A key equal to the R.string.mailcenter_from_myself text also matches mails whose checked
		// sender or To address equals the account address.
		if (key.equals(_mailCenterActivity
				.getString(R.string.mailcenter_from_myself))) {
			isFromSelf = true;
			selfAddress = MailCommands.getCurrentAccount().getAddress();
		}

		FolderType type = MailCommands.getCurrentAccount().getMailboxType(
				this.getCurMailboxKey());
		boolean shouldCheckSender = (type != FolderType.SENT_BOX
				&& type != FolderType.OUT_BOX && type != FolderType.DRAFT_BOX);

		for (MessageData mail : _originalList) {
			if (mail.getUid() != null
					&& mail.getUid().toUpperCase()
							.contains(key.toUpperCase())) {
				_filteredList.add(mail);
				continue;
			}

			if (shouldCheckSender
					&& mail.getSender() != null
					&& (mail
							.getSender().getName().toUpperCase()
							.contains(key.toUpperCase())
							|| mail.getSender().getMailAddress().toUpperCase()
									.contains(key.toUpperCase()) || (isFromSelf && mail
							.getSender().getMailAddress().equals(selfAddress)))) {
				_filteredList.add(mail);
				continue;
			}

			boolean receiverMatched = false;
			for (MailAddress receiver : (List<MailAddress>) mail.getToAddresses()) {
				if (receiver == null) {
					continue;
				}

				if (receiver.getName().toUpperCase()
						.contains(key.toUpperCase())
						|| receiver.getMailAddress().contains(key)
						|| (isFromSelf && receiver.getMailAddress().equals(selfAddress))) {
					_filteredList.add(mail);
					receiverMatched = true;
					break;
				}
			}

			if (receiverMatched) {
				continue;
			}

			boolean bccMatched = false;
			for (MailAddress receiver : (List<MailAddress>) mail.getBccAddresses()) {
				if (receiver == null) {
					continue;
				}

				if (receiver.getName().toUpperCase()
						.contains(key.toUpperCase())
						|| receiver.getMailAddress().contains(key)) {
					_filteredList.add(mail);
					bccMatched = true;
					break;
				}
			}

			if (bccMatched) {
				continue;
			}

			for (MailAddress receiver : (List<MailAddress>) mail.getCcAddresses()) {
				if (receiver == null) {
					continue;
				}

				if (receiver.getName().toUpperCase()
						.contains(key.toUpperCase())
						|| receiver.getMailAddress().contains(key)) {
					_filteredList.add(mail);
					break;
				}
			}
		}

		// _filteredList is reused; the next call clears it in place before filling it again.
		_mailList = _filteredList;
		_adapter.notifyDataSetChanged();
	}

	public void hideKeyboard() {
		ViewUtils.hideKeyboard(_mailCenterActivity, _etSearch);
	}

	/**
	 * Searches the shown list in order; returns null when the list is null or the id is absent.
	 */
	public MessageData findMailById(long mid) {
		if (_mailList != null) {
			for (MessageData mail : _mailList) {
				if (mail.getId().longValue() == mid) {
					return mail;
				}
			}
		}
		return null;
	}

	/**
	 * For types 1 to 3, starts a zero-count fetch with skipLoad set when neither a load nor a
	 * refresh is running, then makes sure the outbox task exists; other types do nothing.
	 */
	public void startLoad(int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
			if (_taskLoad == null && _taskRefresh == null) {
				_taskLoad = MailCommands.fetchMessages(_curMailbox, 0, true,
						(new MailListRefreshListener(this)).setSkipLoad(true));
				_pendingTasks.add(_taskLoad);
			}
			ensureMailTask();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the outbox send task only when _general is null; isTaskRunning reports true while
	 * _general holds it.
	 */
	public void ensureMailTask() {
		if (_general == null)
			_general = MailCommands
					.sendOutbox(new MailListStatsListener(this));
	}

	BaseTask _general;

	/**
	 * Reveals one row, chosen by child 0: child 1 when child 0 is a mail row, child 2
	 * (COUNT_MAX_HEADER) when child 0 is the header. Returns early when that child does not exist,
	 * and the cast expects it to be a MailListItemCtrl.
	 */
	public void updateFirstItem(boolean focus) {
		if (this.getChildCount() <= 0)
			return;

		int startIndex = 1;
		if (getChildAt(0).getClass() != MailListItemCtrl.class) {
			startIndex = COUNT_MAX_HEADER;
		}
		
		if (this.getChildCount() < startIndex + 1) {
			return;
		}

		MailListItemCtrl item = (MailListItemCtrl) this
				.getChildAt(startIndex);
		if (item != null) {
			item.animateReveal(focus);
		}
	}

	/**
	 * Sets the checked state on two neighbouring children: 1 and 2 when child 0 is a mail row, 2
	 * and 3 otherwise. Returns early when fewer than startIndex + 1 children exist.
	 */
	public void updateLastItems(boolean hasReply) {
		if (this.getChildCount() <= 0)
			return;
			
		int startIndex = 2;
		if (getChildAt(0).getClass() != MailListItemCtrl.class) {
			startIndex = 3;
		}
		
		if (this.getChildCount() < startIndex + 1) {
			return;
		}

		for (int i = startIndex - 1; i <= startIndex; i++) {
			MailListItemCtrl item = (MailListItemCtrl) this
					.getChildAt(i);
			if (item != null)
				item.setChecked(hasReply);
		}
	}

	/**
	 * The flagged folder is excluded before the account is asked for the folder type.
	 */
	public boolean isOutBoxFolder() {
		return (!_curMailbox.equals("flaged") && MailCommands.getCurrentAccount()
				.getMailboxType(_curMailbox) == FolderType.OUT_BOX);
	}

	public boolean isTaskRunning() {
		return _general != null;
	}

	/**
	 * Skipped in search mode, where filterMails notifies the adapter itself.
	 */
	public void notifyDataChanged() {
		if (!isSearchMode())
			_adapter.notifyDataSetChanged();
	}

	/**
	 * Hit-tests the children in this view's coordinates, edges included. The first child
	 * containing the point wins; null means no child does.
	 */
	private View findItemAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View item = this.getChildAt(i);
			if (x >= item.getLeft() && x <= item.getRight()
					&& y >= item.getTop() && y <= item.getBottom()) {
				return item;
			}
		}

		return null;
	}

	View findItemAt(MotionEvent event) {
		return findItemAt(event.getX(), event.getY());
	}

}
