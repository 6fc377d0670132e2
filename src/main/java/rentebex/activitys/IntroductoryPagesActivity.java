/*
 * Shows a three-page swipeable guide built from three distinct layouts drawn at random from
 * fifteen, using the portrait or landscape set according to the shared app context's orientation.
 * onCreate picks the container layout and its pager id, then initPages fills and binds the pager,
 * and initIndicators ties one dot per page to the children of the dot row. Page-change callbacks
 * route to selectPage, which moves the disabled dot and shows the start button only on the third
 * page. Tapping start stores a shown flag, finishes, and launches the activity named by the
 * KENG_ACTIVITY config value through launchActivity, which VideoStartActivity also calls.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

/**
 * 启动页面类 选出引导界面,采取不重复选择的策略,随机选择的方式
 */
public class IntroductoryPagesActivity extends BaseActivity implements
        OnPageChangeListener {

    /**
     * 启动类-静态方式
     *
     * @param fullName 要启动的活动的完整类名
     */
    public static void launchActivity(String fullName) {
        // When fullName is empty the class lookup is skipped entirely and clazz keeps its initial
        // null.
        Class<?> clazz = null;
        try {
            if (!fullName.equals("")) {
                clazz = Class.forName(fullName);
                Logger.log("输出当前游戏主活动入口" + clazz);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The intent is built from the shared app context; FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing instance of the target in the task to the top and closes the activities above
        // it.
        Intent intent = new Intent(AppContext.getContext(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The transition override casts this same shared context to Activity, so that context must
        // be an Activity whenever this method runs.
        AppContext.getContext().startActivity(intent);
        ((Activity) AppContext.getContext()).overridePendingTransition(
                R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * 如果是横屏游戏,判断里面参数,就加载横屏引导页
     * @param num 页面编号(1-15)
     * @return 对应的布局资源id
     */
    private int getLayoutRes(int num) {
        // Each num from 1 to 15 maps to one layout, and the landscape branch returns the matching
        // l_ prefixed layout for the same number, so a drawn number resolves in either
        // orientation.
        int layoutRes = 1;
        if (!AppContext.isLandscape()) {
            switch (num) {
                case 1:
                    layoutRes = R.layout.what_new_one;
                    break;
                case 2:
                    layoutRes = R.layout.what_new_two;
                    break;
                case 3:
                    layoutRes = R.layout.what_new_three;
                    break;
                case 4:
                    layoutRes = R.layout.what_new_four;
                    break;
                case 5:
                    layoutRes = R.layout.what_new_five;
                    break;
                case 6:
                    layoutRes = R.layout.what_new_six;
                    break;
                case 7:
                    layoutRes = R.layout.what_new_seven;
                    break;
                case 8:
                    layoutRes = R.layout.what_new_eight;
                    break;
                case 9:
                    layoutRes = R.layout.what_new_nine;
                    break;
                case 10:
                    layoutRes = R.layout.what_new_ten;
                    break;
                case 11:
                    layoutRes = R.layout.what_new_eleven;
                    break;
                case 12:
                    layoutRes = R.layout.what_new_twelve;
                    break;
                case 13:
                    layoutRes = R.layout.what_new_thirteen;
                    break;
                case 14:
                    layoutRes = R.layout.what_new_fourteen;
                    break;
                case 15:
                    layoutRes = R.layout.what_new_fifteen;
                    break;
            }

        } else {
            switch (num) {
                case 1:
                    layoutRes = R.layout.l_what_new_one;
                    break;
                case 2:
                    layoutRes = R.layout.l_what_new_two;
                    break;
                case 3:
                    layoutRes = R.layout.l_what_new_three;
                    break;
                case 4:
                    layoutRes = R.layout.l_what_new_four;
                    break;
                case 5:
                    layoutRes = R.layout.l_what_new_five;
                    break;
                case 6:
                    layoutRes = R.layout.l_what_new_six;
                    break;
                case 7:
                    layoutRes = R.layout.l_what_new_seven;
                    break;
                case 8:
                    layoutRes = R.layout.l_what_new_eight;
                    break;
                case 9:
                    layoutRes = R.layout.l_what_new_nine;
                    break;
                case 10:
                    layoutRes = R.layout.l_what_new_ten;
                    break;
                case 11:
                    layoutRes = R.layout.l_what_new_eleven;
                    break;
                case 12:
                    layoutRes = R.layout.l_what_new_twelve;
                    break;
                case 13:
                    layoutRes = R.layout.l_what_new_thirteen;
                    break;
                case 14:
                    layoutRes = R.layout.l_what_new_fourteen;
                    break;
                case 15:
                    layoutRes = R.layout.l_what_new_fifteen;
                    break;
            }
        }
        return layoutRes;
    }

    private ViewPager viewPager;// 用来放置界面切换
    private List<View> pages;// 用来存放滑动的界面
    /**
     * Holds one dot per page, taken from the children of the dot row; the current page's dot is
     * disabled and all others are enabled.
     */
    private ImageView[] indicators;// 用来显示小底点（当前是第几页）
    /**
     * Index of the page whose dot is disabled; it starts at 0 in initIndicators and changes only
     * in selectPage.
     */
    private int currentIndex;// 位移判断页面
    private ImageView startButton;// 开始按钮
    private GuidePagerAdapter adapter;// 适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("引导页界面");
        // Landscape and portrait use different container layouts, each with its own pager id, so
        // the id chosen here must belong to the layout set just before it.
        int viewPagerId;// 横版竖版引导页分别对应不同的vp
        if (AppContext.isLandscape()) {
            Logger.log("横版引导页");
            setContentView(R.layout.keng_guide);
            viewPagerId = R.id.keng_viewpager_h;
        } else {
            Logger.log("竖版引导页");
            setContentView(R.layout.keng_guide_v);
            viewPagerId = R.id.keng_viewpager_v;
        }
        // 查找ViewPager控件
        viewPager = (ViewPager) findViewById(viewPagerId);
        Logger.log("输出当前的vp容器：" + viewPager);
        // 生成页面并设置适配器
        initPages();
        // 初始化底部指示点
        initIndicators();
        setupActivity();

        // 开始按钮,点击后记录已显示并进入游戏
        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the guide as shown in preferences, then closes this screen and starts the
                // activity named by the config value, with an empty default.
                PrefsStore.putValue("k_show_introductorypages", "showed");
                finish();
                launchActivity(AppContext.getConfigValue("KENG_ACTIVITY", ""));
            }
        });

    }

    /*
     * 初始化界面容器，随机选出三个不重复的引导页
     */
    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<>();
        Random random = new Random();
        int num1 ,num2 ,num3 ;// 随机保存的元素不能重复，且随机数不能相同
        Set<Integer> nums = new HashSet<>();// 防止重复的容器
        do {
            // nextInt(15) yields 0 to 14, so temp ranges over 1 to 15, matching getLayoutRes. A
            // repeated draw leaves the set unchanged and the loop draws again until three distinct
            // values are held; for example, draws 4, 9, 4, 12 end with the set {4, 9, 12}.
            int temp = random.nextInt(15) + 1;
            nums.add(temp);
        } while (nums.size() != 3);// 取到三个不同的数，退出循环
        // The three numbers come out in the set's iteration order rather than the order they were
        // drawn.
        Iterator<Integer> numIter = nums.iterator();
         num1 = numIter.next();
         num2 = numIter.next();
         num3 = numIter.next();
        Logger.log("输出1:"+num1);
        Logger.log("输出2:"+num2);
        Logger.log("输出3:"+num3);
        
        // The views are inflated with a null parent and added in order, so pager positions 0, 1
        // and 2 hold the layouts for num1, num2 and num3.
        pages.add(inflater.inflate(getLayoutRes(num1), null));
        pages.add(inflater.inflate(getLayoutRes(num2), null));
        pages.add(inflater.inflate(getLayoutRes(num3), null));
        
        Logger.log("IntroductoryPagesActivity 输出当前适配器0："+pages);

        adapter = new GuidePagerAdapter(pages, this);
        viewPager.setAdapter(adapter);
        // 绑定当前的滚动事件
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化底部指示点
     */
    private void initIndicators() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // The array is sized by the page count, so the dot row must have at least three ImageView
        // children, one per page in order.
        indicators = new ImageView[pages.size()];

        for (int i = 0; i < pages.size(); i++) {
            indicators[i] = (ImageView) ll.getChildAt(i);
            indicators[i].setEnabled(true);
        }

        currentIndex = 0;
        // The first page starts selected, so its dot is disabled to mark it as current.
        indicators[currentIndex].setEnabled(false);
    }

    /**
     * 当页面改变时,切换底点
     * 
     * @param position 选中的页面位置
     */
    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * 页面滚动事件
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 没用
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 没用
    }

    /**
     * 选择当前的页面,切换底点,并决定是否显示开始按钮
     * 
     * @param position 选中的页面位置
     */
    private void selectPage(int position) {

        // Out-of-range positions and reselecting the current page return early, leaving the dots
        // and the start button as they were.
        if (position < 0 || position > pages.size() - 1
                || currentIndex == position) {
            return;
        }

        // Example: moving from page 0 to 1 disables dot 1, re-enables dot 0, sets currentIndex to
        // 1 and hides the start button; moving on to page 2 then shows it.
        indicators[position].setEnabled(false);
        // 之前选中的底点恢复可用
        indicators[currentIndex].setEnabled(true);
        // 最后就是当前改变了index
        currentIndex = position;

        // 如果当前显示是最后一页,则显示开始Button
        if (position == 2) {
            // Position 2 is the last of the three pages that initPages builds; going back to 0 or
            // 1 hides the button again.
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }
}
