/*
 * Multi-level settings screen with eight preference fragment slots, each in its own LinearLayout
 * inside R.id.pref_children. Fragments are created lazily by reflection from fragmentClassNames.
 * indexMap records each page's parent. switchTo shows a page, sets the titles and picks the
 * animation and data flow: going up runs the leaving page's onBeforeGoBack and hands its result to
 * the parent, while going down re-initialises an already created page. currentIndex tracks the
 * shown page. Back on page 0 returns to MailCenterActivity; on any other page it goes to the
 * mapped parent. Two title EditTexts alternate roles so a new title can cross-fade over the old
 * one.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.fragment.PrefBaseFragment;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.util.DensityUtils;

import java.util.HashMap;

/**
 * 用于多栏设置的活动
 * Activity for displaying the GUI of preference manager.
 *
 */
public class MailPreferenceExActivity extends BaseActivity2 {

	/**
	 * 当前页的索引码
	 */
	private int currentIndex;
	/**
	 * 顶部栏
	 */
	private ViewGroup topBar;
	
	/**
	 * 返回按钮
	 */
	private ImageButton backButton;
	
	/**
	 * 主标题栏
	 */
	private EditText primaryTitle;
	/**
	 * 次标题栏
	 */
	private EditText secondaryTitle;
	
	/**
	 * 从右到左的动画
	 */
	private Animation rightToLeftAnim;
	/**
	 * 从左向右翻页的动画
	 */
	private Animation leftToRightAnim;
	
	/**
	 * Slides the parent page in when going back.
	 */
	private Animation leftInAnim;
	/**
	 * Slides the parent page out when going forward.
	 */
	private Animation leftOutAnim;
	
	/**
	 * 淡入的动画
	 */
	private Animation fadeInAnim;
	/**
	 * 淡出的动画
	 */
	private Animation fadeOutAnim;

	/**
	 * 帐户设置
	 */
	private Account prefStore;

	private int topOffset;

	/**
	 * The same R.id.pref_children view used as the parent of the containers, cast here to
	 * FrameLayout for its margins.
	 */
	private FrameLayout childContainer;
	
	/**
	 * 整体界面上存在的栏目
	 */
	private static final int MAX_CHILDREN_COUNT = 8;	
	/**
	 * 存储栏目界面的数组
	 */
	private PrefBaseFragment[] fragments;
	/**
	 * 存储栏目的页面容器
	 */
	private LinearLayout[] containers;
	
	/**
	 * Fully qualified fragment class names by page index, filled by initFragmentClasses.
	 */
	private String[] fragmentClassNames;
	
	/**
	 * 索引映射表
	 * 键为子栏目的索引，值为其父栏目的索引
	 */
	private HashMap indexMap = new HashMap();
	
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.preferences_ex);
        backButton = (ImageButton) this.findViewById(R.id.pref_back);
        primaryTitle = (EditText) findViewById(R.id.pref_title1);
        secondaryTitle = (EditText) findViewById(R.id.pref_title2);
        //顶部栏
        topBar = (ViewGroup) this.findViewById(R.id.pref_topbar);
        updateBackground(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        //启用新的栏目容器
        ViewGroup childParent = (ViewGroup) this.findViewById(R.id.pref_children);
        //初始化视图数组
        fragments = new PrefBaseFragment[MAX_CHILDREN_COUNT];
        containers = new LinearLayout[MAX_CHILDREN_COUNT];
        fragmentClassNames = new String[MAX_CHILDREN_COUNT];
        //初始化类名
        initFragmentClasses();
        LinearLayout container;
        //初始化栏目容器
        for (int i = 0;i < MAX_CHILDREN_COUNT;i++) {
        	container = new LinearLayout(this);
        	// Gives each container a distinct id, 1000000000 to 1000000007, which ensureFragment
        	// passes to FragmentTransaction.add as the container id.
        	container.setId(1000000000 + i);
        	containers[i] = container;
        	childParent.addView(container);
        }
        //建立子栏目到父栏目的映射
        mapIndex(1, 0);
        mapIndex(4, 0);
        mapIndex(5, 0);
        mapIndex(6, 0);
        mapIndex(3, 1);
        mapIndex(2, 1);
        mapIndex(7, 0);
        // put replaces earlier keys, so this line and the next override the 6 to 0 and 5 to 0
        // entries. The final parents are 1→0, 2→1, 3→1, 4→0, 5→7, 6→7, 7→0, and page 0 has no
        // parent.
        mapIndex(6, 7);
        mapIndex(5, 7);
        //初始化动画
        rightToLeftAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        leftToRightAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        leftInAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
        leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.left_out);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_halftime);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_halftime);
		childContainer = (FrameLayout) this.findViewById(R.id.pref_children);
        //根据顶部偏移调整容器的边距
        ViewGroup.LayoutParams params = childContainer.getLayoutParams();
        if (params != null) {
        	ViewGroup.MarginLayoutParams mlp;
        	mlp = (ViewGroup.MarginLayoutParams) params;

        	// Shifts the page area up by topOffset pixels through a negative top margin.
        	mlp.setMargins(0, -topOffset, 0, 0);
        }
		backButton.setOnClickListener(new PreferenceBackClickListener(this));
		//设置标题栏
		switchTo(-1, 0, "设置");
	}
	
	/**
	 * 使用索引值设置类名
	 * 
	 * @param index
	 * @param className
	 */
	private void setFragmentClass(int index, String className) {
		// index must be 0 to 7, within the array sized by MAX_CHILDREN_COUNT.
		this.fragmentClassNames[index] = className;
	}
	
	/**
	 * 初始化类名
	 */
	private void initFragmentClasses() {
		// Each name must be a PrefBaseFragment subclass with a public no-argument constructor,
		// because ensureFragment calls newInstance and casts the result.
		this.setFragmentClass(0, "com.netease.mobimail" + ".fragment.PrefMainFragment");
		this.setFragmentClass(1, "com.netease.mobimail" + ".fragment.PrefAccountFragment");
		this.setFragmentClass(2, "com.netease.mobimail" + ".fragment.PrefSignatureFragment");
		this.setFragmentClass(3, "com.netease.mobimail" + ".fragment.PrefNotificationFragment");
		this.setFragmentClass(4, "com.netease.mobimail" + ".fragment.PrefAboutFragment");
		this.setFragmentClass(5, "com.netease.mobimail" + ".fragment.PrefDisturbFragment");
		this.setFragmentClass(6, "com.netease.mobimail" + ".fragment.PrefSoundFragment");
		this.setFragmentClass(7, "com.netease.mobimail" + ".fragment.PrefSoundConfigFragment");
	}

	private void mapIndex(int from, int to) {
		this.indexMap.put(from, to);
	}
	
	/**
	 * Returns the parent index, or -1 for a page with no entry, which in the shown map is only
	 * page 0.
	 */
	private int getMappedIndex(int from) {
		Integer key = from;
		if (this.indexMap.containsKey(key)) {
			return (int) this.indexMap.get(key);
		} else {
			return -1;
		}
	}
	
	/**
	 * True when to is from's parent, which means going back; isMappedTo(2, 1) is true.
	 */
	private boolean isMappedTo(int from, int to) {
		Integer key = from;
		if (this.indexMap.containsKey(key)) {
			return (int) this.indexMap.get(key) == to;
		} else {
			return false;
		}
	}
	
	/**
	 * True when from is to's parent, which means going forward; isMappedFrom(0, 7) is true, while
	 * isMappedFrom(0, 6) is false because 6 maps to 7.
	 */
	private boolean isMappedFrom(int from, int to) {
		Integer key = to;
		if (this.indexMap.containsKey(key)) {
			return (int) this.indexMap.get(key) == from;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		//设置处于第一层的时候，直接关闭
		if (this.currentIndex == 0) {
			//通知邮件中心刷新
			if (MailCenterActivity.getInstance() != null) {
				// Asks a live mail center to open the inbox before it is brought forward.
				MailCenterActivity.getInstance().openInbox();
			}
			startActivity(new Intent(this, MailCenterActivity.class));
			finish();
			// Called after finish so the scale-down exit animation replaces the default
			// transition.
			overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
		} else {
			// The -1 guard leaves the page unchanged if the current page has no parent entry.
			int parent = this.getMappedIndex(this.currentIndex);
			if (parent != -1) {
				//返回父栏目
				this.switchTo(this.currentIndex, parent, this.fragments[parent].getTitle());
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    updateBackground(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		DensityUtils.reset();
	}

	private void updateBackground(boolean isLandscape) {
		if (isLandscape){
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
		} else {
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
		}
	}
	
	/**
	 * Whichever title field is currently shown acts as the primary one, so the roles swap after
	 * each animated change.
	 */
	private EditText getPrimaryTitle() {
		return this.primaryTitle.isShown() ? primaryTitle : secondaryTitle;
	}
	
	private EditText getSecondaryTitle() {
		return this.primaryTitle.isShown() ? secondaryTitle : primaryTitle;
	}
	
	/**
	 * Without animation the text goes into the visible field. With animation it goes into the
	 * hidden field, which fades in while the old one fades out. For example, primary showing "A"
	 * and then an animated "B" leaves the secondary field showing "B", and that field is what
	 * getPrimaryTitle returns next time.
	 */
	public void setTitle2(String title, boolean needAnim) {
		if (!needAnim) {
			EditText t1 = this.getSecondaryTitle();
			EditText t2 = this.getPrimaryTitle();
			t1.setVisibility(View.GONE);
			t2.setVisibility(View.VISIBLE);
			t2.setText(title);
		} else {
			EditText t1 = this.getSecondaryTitle();
			EditText t2 = this.getPrimaryTitle();
			t2.setVisibility(View.GONE);
			t1.setVisibility(View.VISIBLE);
			t1.setText(title);
			t1.startAnimation(fadeInAnim);
			t2.startAnimation(fadeOutAnim);
		}
	}
	
	/**
	 * Creates each slot's fragment once. If reflection fails it prints the stack trace and
	 * returns, leaving the slot null without adding anything.
	 */
	private void ensureFragment(int index) {
		if (fragments[index] == null) {
			try {
				fragments[index] = (PrefBaseFragment) Class.forName(this.fragmentClassNames[index]).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			// Puts the fragment into its own container by id, so every page keeps its view and
			// state while hidden.
			transaction.add(this.containers[index].getId(), fragments[index]);
			transaction.commit();
		}
	}
	
	/**
	 * Hides every container and then shows the target, so only one page is visible afterwards.
	 */
	private void showContainer(int targetIndex) {
		int count = this.containers.length;
		for (int i = 0;i < count;i++) {
			this.containers[i].setVisibility(View.GONE);
		}
		this.containers[targetIndex].setVisibility(View.VISIBLE);
	}
	
	public void switchTo(int originIndex, int targetIndex, String description) {
		this.ensureFragment(targetIndex);
		this.showContainer(targetIndex);
		//设置标题栏
		this.setTitle2(description, originIndex != -1);
		//设置页面的标题
		this.fragments[targetIndex].setTitle(description);
		// The back branch: the leaving page is read through currentIndex, which onBackPressed
		// passes as originIndex, then its getResult bundle is handed to the parent's onUpdate.
		if (this.isMappedTo(originIndex, targetIndex)) {
			//回退
			this.containers[originIndex].startAnimation(leftToRightAnim);
			this.containers[targetIndex].startAnimation(leftInAnim);
			//进行预处理
			this.fragments[this.currentIndex].onBeforeGoBack();
			//更新结果
			Bundle bundle = this.fragments[this.currentIndex].getResult();
			this.fragments[targetIndex].onUpdate(bundle);
		} else if (this.isMappedFrom(originIndex, targetIndex)) {
			//进入
			this.containers[originIndex].startAnimation(leftOutAnim);
			this.containers[targetIndex].startAnimation(rightToLeftAnim);
			//如果之前已创建，则需要进行重新初始化操作
			if (this.fragments[targetIndex].isCreated()) {
				this.fragments[targetIndex].onReInit();
			}
		}
		//更新当前的索引
		this.currentIndex = targetIndex;
	}
	
	/**
	 * Returns null until setPrefStore has been called.
	 */
	public Account getPrefStore() {
		return this.prefStore;
	}
	
	public void setPrefStore(Account prefStore) {
		this.prefStore = prefStore;
	}
}
