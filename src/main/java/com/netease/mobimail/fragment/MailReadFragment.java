/*
 * Shows one mail message for reading inside MailCenterActivity: sender and time in a brief or a
 * detailed header, recipients, subject, the body in a web view, and a list of attachments.
 * loadMail and refreshIfCurrent record or compare the message id and key and call loadMailContent,
 * which fetches the message through MailCommands, binds the header, resets the web view and shows
 * a loading spinner. If the message is not available yet, the load is retried one second later.
 * Helper listeners, callbacks and runnables are built with this fragment, so they can reach the
 * package-private fields and methods such as setLoading, showAttachments and
 * adjustAttachmentPosition. The listChanged flag records flag, delete and missing-message events,
 * and closeMail hands it to the activity.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ImageViewActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.adapter.PopupMenuAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.MailDateFormat;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.MailReadAddressView;
import com.netease.mobimail.widget.NonLockingScrollView;
import com.netease.mobimail.widget.PopupMenuHelper;
import com.netease.mobimail.widget.RigidWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MailReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

  /**
   * Only the first call creates the fragment; it is kept in a static field and every later call
   * returns that same object, so mailId, mailKey and listChanged carry over between uses.
   */
  public static MailReadFragment getInstance() {
    if (instance == null) {
      instance = new MailReadFragment();
      Log.i("MailReadFragment", "MailReadFragment instance created.");
    }
    return instance;
  }

  /**
   * Assigned in onCreateView by casting the inflater's context, so the hosting context must be a
   * MailCenterActivity or the cast throws ClassCastException.
   */
  MailCenterActivity mailActivity;
  private View rootView;
  private LayoutInflater layoutInflater;

  private NonLockingScrollView scrollView;
  private ImageButton backButton;
  private ImageButton flagButton;
  private ImageButton moveButton;
  private ImageButton deleteButton;
  private ImageButton replyButton;
  private TextView titleView;

  RelativeLayout briefHeader;
  private MailReadAddressView briefFromView;
  private TextView briefTimeView;
  private Button showHeaderButton;
  private TextView briefReceiversView;

  RelativeLayout detailHeader;
  private MailReadAddressView fromView;
  private TextView timeView;
  private MailReadAddressView toView;
  private MailReadAddressView ccView;
  private MailReadAddressView bccView;
  private Button hideHeaderButton;

  private TextView subjectView;
  Button showPicturesButton;
  RigidWebView webView;
  LinearLayout contentLayout;
  private LinearLayout attachmentLayout;
  private ImageView downloadingIcon;
  AnimationDrawable downloadAnimation;
  PopupMenuHelper popupMenu;
  private DisplayMetrics displayMetrics;

  private GestureDetector gestureDetector;
  MessageWrapper mail;
  private String mailKey;

  /**
   * Stays at -1 until loadMail supplies an id; a load started by initViews before that uses -1.
   */
  long mailId = -1;
  /**
   * Delayed runnables for retries, closing and attachment layout are posted here and run on the
   * thread that created the fragment.
   */
  private Handler handler = new Handler();
  /**
   * Set to true after a flag change, a delete, or a failed load, and passed to the activity by
   * closeMail.
   */
  boolean listChanged = false;

  TaskCallback mailListener = new MailInfoCallback(this);
  private static MailReadFragment instance = null;
  /**
   * Written only in onTouch; a press on the web view sets it only when the page is scrolled fully
   * to the left, and a press on the scroll view always sets it.
   */
  boolean interceptingTouch = false;

  public long getMailId() {
    return mailId;
  }

  public String getMailKey() {
    return mailKey;
  }

  /**
   * The id and key are stored first in every case; the load runs at once only while the view
   * exists (webView is non-null), otherwise initViews loads them when the view is created.
   */
  public void loadMail(long mailId, String mailKey) {
    this.mailId = mailId;
    this.mailKey = mailKey;
    if (webView != null) {
      loadMailContent();
    }
  }

  /**
   * 检查传入的邮件ID是否跟当前正在读取的邮件相同，如果相同则执行刷新，否则不做任何事情。
   * 
   * @param mailId
   *          需要检查的邮件ID，该邮件ID如果命中将会刷新当前邮件页面
   * @return 是否命中
   */
  public boolean refreshIfCurrent(long mailId) {
    // A matching id is ignored after onDestroyView has cleared webView, so no reload touches
    // destroyed views.
    if (this.mailId == mailId && webView != null) {
      loadMailContent();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.layoutInflater = inflater;
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.mail_read, container, false);
    mailActivity = (MailCenterActivity) inflater.getContext();
    initViews();
    return rootView;
  }

  private void initViews() {
    titleView = (TextView) rootView.findViewById(R.id.mailread_top_textview_title);
    backButton = (ImageButton) rootView.findViewById(R.id.mailread_top_ibtn_back);
    flagButton = (ImageButton) rootView.findViewById(R.id.mailread_top_ibtn_flag);
    moveButton = (ImageButton) rootView.findViewById(R.id.mailread_top_ibtn_move);
    deleteButton = (ImageButton) rootView.findViewById(R.id.mailread_top_ibtn_delete);
    replyButton = (ImageButton) rootView.findViewById(R.id.mailread_top_ibtn_reply);
    scrollView = (NonLockingScrollView) rootView.findViewById(R.id.mailread_scrollview);
    briefHeader = (RelativeLayout) rootView.findViewById(R.id.mailread_headinfo_brief);
    briefFromView = (MailReadAddressView) rootView.findViewById(R.id.mailread_brief_from);
    briefTimeView = (TextView) rootView.findViewById(R.id.mailread_brief_textview_receivetime);
    showHeaderButton = (Button) rootView.findViewById(R.id.mailread_brief_show_headinfo);
    briefReceiversView = (TextView) rootView.findViewById(R.id.mailread_brief_textview_receivers);

    detailHeader = (RelativeLayout) rootView.findViewById(R.id.mailread_headinfo_detail);
    fromView = (MailReadAddressView) rootView.findViewById(R.id.mailread_from);
    timeView = (TextView) rootView.findViewById(R.id.mailread_textview_time);
    toView = (MailReadAddressView) rootView.findViewById(R.id.mailread_to);
    ccView = (MailReadAddressView) rootView.findViewById(R.id.mailread_cc);
    bccView = (MailReadAddressView) rootView.findViewById(R.id.mailread_bcc);
    hideHeaderButton = (Button) rootView.findViewById(R.id.mailread_hide_headinfo);

    // 设置默认显示邮件头
    boolean showDetailHeader = MailCommands.isDetailHeaderShown();
    // Exactly one of the two headers is visible, chosen by the mode saved with
    // setDetailHeaderShown on an earlier message.
    detailHeader.setVisibility(showDetailHeader ? View.VISIBLE : View.GONE);
    briefHeader.setVisibility(!showDetailHeader ? View.VISIBLE : View.GONE);

    subjectView = (TextView) rootView.findViewById(R.id.mailread_textview_subject);
    showPicturesButton = (Button) rootView.findViewById(R.id.mailread_btn_show_pictures);
    webView = (RigidWebView) rootView.findViewById(R.id.mailread_webview_content);
    contentLayout = (LinearLayout) rootView.findViewById(R.id.mailread_content);
    attachmentLayout = (LinearLayout) rootView.findViewById(R.id.mailread_linearlayout_attachment);
    downloadingIcon = (ImageView) rootView.findViewById(R.id.mailread_downloading_iv);
    // The downloading icon's background in the layout must be an AnimationDrawable, or this cast
    // fails.
    downloadAnimation = (AnimationDrawable) downloadingIcon.getBackground();
    gestureDetector = new GestureDetector(mailActivity, new FlingGestureListener(this));

    backButton.setOnClickListener(this);
    flagButton.setOnClickListener(this);
    moveButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    replyButton.setOnClickListener(this);
    showHeaderButton.setOnClickListener(this);
    hideHeaderButton.setOnClickListener(this);
    showPicturesButton.setOnClickListener(this);
    // Both the web view and the scroll view report touches to onTouch, which only updates
    // interceptingTouch and lets the event continue.
    webView.setOnTouchListener(this);
    scrollView.setOnTouchListener(this);
    // The scroll view is handed the fling detector so it can inspect gestures before its children
    // get them.
    scrollView.setInterceptGestureDetector(gestureDetector);

    // remove the ZoomControls
    WebSettings settings = webView.getSettings();
    settings.setDefaultTextEncodingName("utf-8");
    // Zoom support and built-in zoom are turned on so pinch zooming works; disableBuiltInZoom then
    // hides only the on-screen zoom buttons.
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    disableBuiltInZoom(webView);
    webView.setWebViewClient(new MailWebViewClient(this));

    // The first load happens here, once every view it writes to has been found.
    loadMailContent();
  }

  private void loadMailContent() {
    // The wrapper is fetched synchronously each time, so a refresh always reflects what
    // MailCommands currently holds for this id and key.
    mail = MailCommands.loadMessage(getMailId(), getMailKey());
    if (mail == null) {
      // A missing message marks the list as changed and schedules another attempt after 1000 ms
      // through postLoadDelayed.
      listChanged = true;
      postLoadDelayed(1000);
    } else {
      bindHeader();
      resetWebView();
      // The spinner stays up here; nothing in this method calls setLoading(false).
      setLoading(true);
      // An asynchronous load is started only when the retry count is exactly 2; any other count
      // starts no async load here.
      if (mail.getRetryCount() == 2) {
        MailCommands.loadMessageAsync(getMailId(), new MailLoadCallback(this));
      }
    }
  }

  private void bindHeader() {
    // The button shows the opposite action: a flagged mail gets the unflag image, an unflagged one
    // the flag image.
    flagButton.setImageResource(mail.isFlagged() ? R.drawable.btn_mail_read_unflag
        : R.drawable.btn_mail_read_flag);
    briefFromView.setTitleAndAddress(null, mail.getSender());
    briefTimeView.setText(MailDateFormat.formatRelativeTime(mailActivity, mail.getReceivedDate()));
    String briefReceive = mailActivity.getString(R.string.mailcompose_brief_receivers,
        buildRecipientsSummary());
    briefReceiversView.setText(briefReceive);

    fromView.setTitleAndAddress(R.string.mailview_from, mail.getSender());
    timeView.setText(MailDateFormat.formatDateTimeWeekday(mail.getReceivedDate()));
    setToList(mail.getToAddresses());
    setCcList(mail.getBccAddresses());
    setBccList(mail.getCcAddresses());
    String subject = mail.getUid();
    // A null or empty value falls back to the default empty-subject string.
    if (subject == null || subject.equals("")) {
      subject = mailActivity.getString(R.string.mail_subject_empty_def);
    }
    subjectView.setText(subject);
  }

  /**
   * 生成收件人的摘要信息：依次列出 getToAddresses 与 getBccAddresses 中的地址，以逗号分隔；
   * 当前账户的地址用 mailcenter_from_myself 文案代替。
   * 
   * */
  private String buildRecipientsSummary() {

    // Example: with the current account at index 0 of the to-list, another to-address named X and
    // one bcc address named Y, the result is the mailcenter_from_myself text, then ", X", then ",
    // Y". Matching uses exact String.equals on the address, so any difference in case shows the
    // name instead.
    StringBuffer summary = new StringBuffer();
    String user = MailCommands.getCurrentAccount().getAddress();
    String myself = mailActivity.getString(R.string.mailcenter_from_myself);
    List<MailAddress> toAddresses = mail.getToAddresses();
    if (toAddresses != null && toAddresses.size() > 0) {
      summary.append(toAddresses.get(0).getMailAddress().equals(user) ? myself : toAddresses.get(0)
          .getName());
      for (int i = 1; i < toAddresses.size(); i++) {
        summary.append(", ");
        summary.append(toAddresses.get(i).getMailAddress().equals(user) ? myself : toAddresses.get(i)
            .getName());
      }
    }
    List<MailAddress> bccAddresses = mail.getBccAddresses();
    if (bccAddresses != null && bccAddresses.size() > 0) {
      // The separator is added only when the to-list produced text, so an empty to-list yields no
      // leading comma.
      if (summary.length() > 0) {
        summary.append(", ");
      }
      summary.append(bccAddresses.get(0).getMailAddress().equals(user) ? myself : bccAddresses.get(0)
          .getName());
      for (int i = 1; i < bccAddresses.size(); i++) {
        summary.append(", ");
        summary.append(bccAddresses.get(i).getMailAddress().equals(user) ? myself : bccAddresses.get(i)
            .getName());
      }
    }
    return summary.toString();
  }

  /**
   * 初始化和重置WebView
   */
  protected void resetWebView() {
    if (webView != null) {
      // Clearing, scrolling to the top and removing child views keep the previous message from
      // showing while the next one loads.
      webView.clearView();
      webView.scrollTo(0, 0);
      webView.removeAllViews();
      WebSettings settings = webView.getSettings();
      // Network images stay blocked and JavaScript off for every newly loaded message;
      // loadPictures lifts the image block on request.
      settings.setBlockNetworkImage(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setJavaScriptEnabled(false);
      webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
    if (showPicturesButton != null) {
      // The show-pictures button is hidden on each reset.
      showPicturesButton.setVisibility(View.GONE);
    }

  }

  /**
   * The metrics are read once from the application resources and cached; the first call needs an
   * attached activity, since getActivity() is dereferenced.
   */
  final DisplayMetrics getDisplayMetrics2() {
    if (displayMetrics == null) {
      displayMetrics = getActivity().getApplicationContext().getResources()
          .getDisplayMetrics();
    }
    return displayMetrics;
  }

  /**
   * 使用一系列反射手段去掉WebView的内置放大控件。
   */
  private void disableBuiltInZoom(WebView webView) {
    // Below API 11 a new ZoomButtonsController with hidden controls is written into the private
    // mZoomButtonsController field; from API 11 setDisplayZoomControls(false) is called through
    // reflection. Every reflection failure is only printed, so the zoom buttons may stay visible.
    int sdkVer = Build.VERSION.SDK_INT;
    if (sdkVer < 11) {
      ZoomButtonsController controller = null;
      try {
        Field f = WebView.class.getDeclaredField("mZoomButtonsController");
        f.setAccessible(true);
        controller = new ZoomButtonsController(webView);
        controller.getZoomControls().setVisibility(View.GONE);
        try {
          f.set(webView, controller);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
    } else {
      try {
        Method setDisplayZoomControlsMethod = WebSettings.class.getMethod(
            "setDisplayZoomControls", boolean.class);
        try {
          setDisplayZoomControlsMethod.invoke(webView.getSettings(), false);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Starting hides the body and the attachment list and shows the spinner; stopping shows the body
   * again but leaves the attachment list hidden for showAttachments to handle.
   */
  void setLoading(boolean start) {
    if (start) {
      webView.setVisibility(View.GONE);
      attachmentLayout.setVisibility(View.GONE);
      rootView.findViewById(R.id.mailread_downloading).setVisibility(View.VISIBLE);
      // The animation start is posted to the icon's queue instead of being called inline, since an
      // AnimationDrawable started before its view is attached may not animate.
      downloadingIcon.post(new StartTaskRunnable(this));
    } else {
      // The animation is stopped only if it is running, so calling this twice with false does no
      // harm.
      if (downloadAnimation.isRunning()) {
        downloadAnimation.stop();
      }
      webView.setVisibility(View.VISIBLE);

      rootView.findViewById(R.id.mailread_downloading).setVisibility(View.GONE);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // Each case matches a view id given this fragment as click listener in initViews; any other id
    // is ignored.
    switch (v.getId()) {
    case R.id.mailread_top_ibtn_back:
      goBack();
      break;
    case R.id.mailread_top_ibtn_flag:
      toggleFlag();
      break;
    case R.id.mailread_top_ibtn_move:
      // Moving and deleting are ignored while a popup is active, so a second dialog cannot open
      // over the first.
      if (!PopupManager.getInstance().isActive()) {
        showMoveDialog();
      }
      break;
    case R.id.mailread_top_ibtn_delete:
      if (!PopupManager.getInstance().isActive()) {
        // The message is passed to deleteMessages and the screen closes at once. listChanged makes
        // the activity refresh the list.
        List mails = new ArrayList();
        mails.add(mail.getData());
        MailCommands.deleteMessages(mail.getSubject(), mails);
        listChanged = true;
        closeMail();
      }
      break;
    case R.id.mailread_top_ibtn_reply:
      showReplyMenu();
      break;
    case R.id.mailread_brief_show_headinfo:
      // 邮件控件先fade out然后显示全部邮件信息
      briefHeader.setVisibility(View.GONE);
      Animation animation = AnimationUtils.loadAnimation(mailActivity,
          R.anim.fade_out_halftime);
      briefHeader.setAnimation(animation);
      // 显示消失的邮件详细信息
      detailHeader.setVisibility(View.VISIBLE);
      detailHeader.setAnimation(AnimationUtils.loadAnimation(mailActivity,
          R.anim.fade_in_halftime));
      // The chosen header mode is stored here and read back by isDetailHeaderShown in initViews. The
      // next message opens with the same header.
      MailCommands.setDetailHeaderShown(true);
      // SlideInAnimationListener is attached to the brief header's fade-out animation.
      animation.setAnimationListener(new SlideInAnimationListener(this));
      break;
    case R.id.mailread_hide_headinfo:
      // 隐藏邮件详细信息
      detailHeader.setVisibility(View.GONE);
      detailHeader.setAnimation(AnimationUtils.loadAnimation(mailActivity,
          R.anim.fade_out_halftime));
      // 显示消失的部分邮件信息
      briefHeader.setVisibility(View.VISIBLE);
      briefHeader.setAnimation(AnimationUtils.loadAnimation(mailActivity,
          R.anim.fade_in_halftime));
      // 界面整体下移
      MailCommands.setDetailHeaderShown(false);
      // Example: with a detail header measured at 300 px and a brief header at 120 px, the content
      // starts 180 px lower and slides to 0, from its old place to its new one. The heights are
      // the last measured values, as the views have not been laid out again yet.
      Animation anim = new TranslateAnimation(0f, 0f, detailHeader.getMeasuredHeight()
          - briefHeader.getMeasuredHeight(), 0f);
      // Duration comes from the integer resource pref_animation_time, in milliseconds as
      // Animation.setDuration expects.
      anim.setDuration(mailActivity.getResources().getInteger(R.integer.pref_animation_time));
      contentLayout.setAnimation(anim);
      break;
    case R.id.mailread_btn_show_pictures:
      loadPictures();
      break;
    default:
      break;
    }
  }

  private void toggleFlag() {
    // The negated value is sent, and the icon is chosen from the old value: a flagged mail gets
    // the flag image again after unflagging.
    boolean flagged = mail.isFlagged();
    List mails = new ArrayList();
    mails.add(mail.getData());
    MailCommands.setMessagesFlag(MailCommands.getCurrentAccount(), mail.getSubject(),
        mails, !flagged);
    flagButton.setImageResource(flagged ? R.drawable.btn_mail_read_flag
        : R.drawable.btn_mail_read_unflag);
    listChanged = true;
  }

  private void showMoveDialog() {
    MailFolderAdapter adapter = new MailFolderAdapter(mailActivity);
    String title = mailActivity.getString(R.string.dialog_title_mail_move);
    ViewUtils.showListDialog(mailActivity, title, adapter,
        new RecipientPickListener(this, adapter));
  }

  /**
   * 取收件人和密送人之和。
   * 
   * */
  private int getRecipientCount() {
    return mail.getToAddresses().size() + mail.getBccAddresses().size();
  }

  private void showReplyMenu() {
    List<String> items = new ArrayList<String>();
    int recipient = getRecipientCount();
    // Example: one to-address plus one bcc address gives 2, so three items appear; a single
    // recipient gives only reply and forward. The listener gets the same count, since position 1
    // is reply-all in the three-item menu but forward in the two-item one.
    if (recipient > 1) {
      items.add(mailActivity.getString(R.string.reply_action));
      items.add(mailActivity.getString(R.string.reply_all_action));
      items.add(mailActivity.getString(R.string.forward_action));
    } else {
      items.add(mailActivity.getString(R.string.reply_action));
      items.add(mailActivity.getString(R.string.forward_action));
    }

    PopupMenuAdapter adapter = new PopupMenuAdapter(mailActivity, items);
    popupMenu = new PopupMenuHelper(mailActivity, adapter);
    popupMenu.setOnItemClickListener(new ComposeMenuItemClickListener(this, recipient));
    popupMenu.getPopupWindow().setAnimationStyle(R.anim.fade_in);
    popupMenu.showAsDropDown(replyButton, 0, 0);
  }

  /**
   * Always returns false, so the web view and scroll view still handle every event themselves.
   */
  @SuppressLint("NewApi")
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    int action = event.getAction();
    switch (view.getId()) {
    case R.id.mailread_webview_content:
      int actionIndex;
      // Below API 8 the pointer index is taken from the action bits by mask and shift; newer APIs
      // read it with getActionIndex.
      if (Build.VERSION.SDK_INT < 8) {
        actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      } else {
        actionIndex = event.getActionIndex();
      }

      if (action == MotionEvent.ACTION_DOWN) {
        // Interception starts only when the web view is at its left edge.
        interceptingTouch = (webView.getScrollX() == 0);
      }
      // Lifting the finger, or any event from a pointer other than the first (such as a second
      // finger for pinch zoom), turns interception off.
      if (action == MotionEvent.ACTION_UP || actionIndex != 0) {
        interceptingTouch = false;
      }
      break;
    case R.id.mailread_scrollview:
      if (action == MotionEvent.ACTION_DOWN) {
        interceptingTouch = true;
      }
      break;
    default:
      break;
    }
    return false;
  }

  @Override
  public void onDestroyView() {
    // 防止webView内存泄露
    if (webView != null) {
      // Destroying the web view frees its resources; setting the field to null makes loadMail and
      // refreshIfCurrent skip loading until a new view is created.
      webView.destroy();
      webView = null;
    }
    super.onDestroyView();
  }

  public boolean goBack() {
    // An open popup is dismissed first, and only a back press with no popup closes the mail; the
    // method always reports the press as handled.
    if (PopupManager.getInstance().isActive()) {
      PopupManager.getInstance().clickContent();
    } else {
      closeMail();
    }
    return true;
  }

  public void closeMail() {
    mailActivity.closeMailRead(listChanged);
    // The activity is told about list changes first. The web view is reset 200 ms later.
    handler.postDelayed(new ReloadRunnable(this), 200);
  }

  public void postLoadDelayed(long delay) {
    // Used by loadMailContent with 1000 ms to retry a message that has not been loaded yet.
    handler.postDelayed(new DeferredUpdateRunnable(this), delay);
  }

  private void setToList(List<MailAddress> addrs) {
    // A null or empty list hides the row instead of showing an empty title.
    if (addrs != null && addrs.size() > 0) {
      toView.setTitleAndAddresses(R.string.mailview_to, addrs);
      toView.setVisibility(View.VISIBLE);
    } else {
      toView.setVisibility(View.GONE);
    }
  }

  private void setCcList(List<MailAddress> addrs) {
    if (addrs != null && addrs.size() > 0) {
      ccView.setTitleAndAddresses(R.string.mailview_cc, addrs);
      ccView.setVisibility(View.VISIBLE);
    } else {
      ccView.setVisibility(View.GONE);
    }
  }

  private void setBccList(List<MailAddress> addrs) {
    if (addrs != null && addrs.size() > 0) {
      bccView.setTitleAndAddresses(R.string.mailview_bcc, addrs);
      bccView.setVisibility(View.VISIBLE);
    } else {
      bccView.setVisibility(View.GONE);
    }
  }

  /**
   * 附件列表的显示和样式控制
   */
  void showAttachments(MessageWrapper message) {
    // The list is rebuilt from scratch, and its top margin goes back to 0, clearing any margin
    // adjustAttachmentPosition added for an earlier message.
    attachmentLayout.removeAllViews();
    LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) attachmentLayout.getLayoutParams();
    int margin = (int) mailActivity.getResources().getDimension(R.dimen.mail_read_attachlist_margin);
    listParams.setMargins(margin, 0, margin, margin);
    attachmentLayout.setLayoutParams(listParams);
    // Only parts whose isAttachment() is true get a row; the list from getLabels() is cast to
    // MessagePart.
    for (MessagePart part : (List<MessagePart>) message.getLabels()) {
      if (part.isAttachment()) {
        attachmentLayout.addView(createAttachmentView(part));
      }
    }
    int nChildren = attachmentLayout.getChildCount();
    // With no attachment rows the list is removed from the layout entirely.
    if (nChildren <= 0) {
      attachmentLayout.setVisibility(View.GONE);
    } else {
      // Example: three rows get top, middle and bottom backgrounds; one row gets the single
      // background and the container's background is cleared. With two or more rows the container
      // keeps the single background.
      attachmentLayout.setBackgroundResource(R.drawable.bg_attachment_item_single);
      nChildren = attachmentLayout.getChildCount();
      for (int i = 0; i < nChildren; i++) {
        attachmentLayout.getChildAt(i);
        if (i == 0) {
          if (nChildren == 1) {// single
            attachmentLayout.getChildAt(i)
                .setBackgroundResource(R.drawable.bg_attachment_item_single);
            attachmentLayout.setBackgroundResource(0);
          } else { // top
            attachmentLayout.getChildAt(i)
                .setBackgroundResource(R.drawable.bg_attachment_item_top);
          }
        } else {
          if (i == nChildren - 1) {// btm
            attachmentLayout.getChildAt(i)
              .setBackgroundResource(R.drawable.bg_attachment_item_btm);
          } else {// middle
            attachmentLayout.getChildAt(i)
                .setBackgroundResource(R.drawable.bg_attachment_item_middle);
          }
        }
      }
      // INVISIBLE instead of GONE keeps the list in the layout so sizes are measured, and a
      // DeferredUpdateRunnable is posted 200 ms later.
      attachmentLayout.setVisibility(View.INVISIBLE);
      handler.postDelayed(new DeferredUpdateRunnable(this), 200);
    }
  }

  final void adjustAttachmentPosition() {
    // 可见区域下方还有空白时，用上边距把附件列表推到底部
    attachmentLayout.setVisibility(View.VISIBLE);
    Rect dec = new Rect();
    mailActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(dec);
    int screenHeight = dec.bottom - dec.top;
    int contentHeight = contentLayout.getBottom();
    int contentEnd = scrollView.getTop() + contentHeight;
    int blankSize = screenHeight - contentEnd;
    if (blankSize > 0) {
      LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) attachmentLayout
          .getLayoutParams();
      int margin = (int) mailActivity.getResources().getDimension(
          R.dimen.mail_read_attachlist_margin);
      listParams.setMargins(margin, blankSize, margin, margin);
      attachmentLayout.setLayoutParams(listParams);
    }
  }

  /**
   * 生成附件项View
   */
  private View createAttachmentView(MessagePart part) {
    View view = layoutInflater.inflate(R.layout.mail_attachment_item, null);
    String name = part.getName();
    boolean image = AttachmentUtils.isImage(name);
    String mimeType = AttachmentUtils.getMimeType(name);
    ((TextView) view.findViewById(R.id.attachment_filename)).setText(name);
    ((TextView) view.findViewById(R.id.attachment_filesize)).setText(
        Formatter.formatFileSize(mailActivity, part.getSize()));
    ((ImageView) view.findViewById(R.id.attachment_icon)).setImageResource(AttachmentUtils
        .getIconResId(name));
    // Only displayable parts get the view-status background on their row.
    if (part.isDisplayable()) {
      view.findViewById(R.id.attachment_status).setBackgroundResource(
          R.drawable.mail_read_attachment_view);
    }
    // The click listener gets the part together with its image check and MIME type, both derived
    // from the part's file name.
    view.setOnClickListener(new AttachmentClickListener(this, part, image, mimeType));
    return view;
  }

  /**
   * 打开附件 将URI分类处置：1 图片 2 非图片且支持MimeType 3 其他
   */
  void openAttachment(MessagePart part) {
    // Only displayable parts with an existing local file are opened; a missing path or file
    // returns silently. Images go to ImageViewActivity; anything else is offered to other apps as
    // ACTION_VIEW on the file URI with the MIME type from its name.
    if (part.isDisplayable()) {
      String localPath = part.getLocalFileName();
      if (localPath != null) {
        String name = localPath;
        File f = new File(localPath);
        if (!f.exists()) {
          return;
        }
        if (AttachmentUtils.isImage(name)) { // image
          ImageViewActivity.start(mailActivity, localPath);
          mailActivity.overridePendingTransition(R.anim.right_to_left,
              R.anim.keep_unchanged);
        } else {
          Uri uri = Uri.fromFile(new File(name));
          String mimeType = AttachmentUtils.getMimeType(name);
          Intent intent = new Intent(Intent.ACTION_VIEW);
          // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setDataAndType(uri, mimeType);
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // If no app accepts the file, the part's id is tried as a URI instead.
            openAttachmentByUrl(part);
          }

        }
      }
    }
  }

  void openAttachmentByUrl(MessagePart part) {
    // The part id is parsed as a URI and opened with ACTION_VIEW; an empty id or any exception
    // from startActivity shows the no-app dialog.
    if (!TextUtils.isEmpty(part.getPartId())) {
      Uri uri = Uri.parse(part.getPartId());
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      try {
        startActivity(intent);
      } catch (Exception e) {
        showNoAppError();
      }
    } else {
      showNoAppError();
    }
  }

  /**
   * 显示无APP打开处理问题
   */
  private void showNoAppError() {
    // The dialog has no title and only an OK button.
    String message = mailActivity.getString(R.string.mailview_error_attachment_no_app);
    ViewUtils.showAlertDialog(mailActivity, null, message,
        mailActivity.getString(R.string.dialog_button_ok), null, null, null);
  }

  private void loadPictures() {
    showPicturesButton.setVisibility(View.GONE);
    // Network images are unblocked before rendering again, so the re-render can fetch remote
    // pictures.
    webView.getSettings().setBlockNetworkImage(false);
    if (!mail.isDraft()) {
      mail.setDraft(true);
    }
    MailCommands.renderMessage(mailActivity, mail, webView, null);
  }

  /**
   * 判断指定的文件MimeType是否有程序可以打开处理，安装包类型总是视为可处理
   */
  boolean canHandleMimeType(String mimeType) {
    // A null type is treated as unhandled and an Android package type always as handled; otherwise
    // any activity found for ACTION_VIEW with the default category and this type counts as
    // handled.
    if (mimeType == null) {
      return false;
    }
    if (mimeType.equals("application/vnd.android.package-archive")) {
      return true;
    }
    List<ResolveInfo> lri = new ArrayList<ResolveInfo>();
    Intent intent = new Intent(Intent.ACTION_VIEW, null);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setType(mimeType);
    lri = mailActivity.getPackageManager().queryIntentActivities(intent, 0);
    if (lri == null || lri.size() <= 0) {
      return false;
    }
    return true;
  }

}
