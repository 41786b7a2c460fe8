/*
 * Builds a tabbed local-music screen from the LocalActInfo extra. Each item becomes a menu button
 * in a scrolling top bar and a ListView page in a ViewPager, kept at the same index in itemBtnList
 * and pagesList. Button presses and page swipes stay in step through menuItemSelected and the page
 * listener, and currentItem tracks the active pair. Each page reads its songs from storage when
 * the pager instantiates it, and the pager adapter is rebuilt on every resume and after a delete.
 * Tapping a song opens the player, and a long press offers deletion.
 */
package com.alvefen.app.view.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.app.view.downLoad.DownloadAct;
import com.alvefen.app.view.player.PlayerAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayListItemInfo;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;

import java.util.ArrayList;

/*
 * 本地音乐列表界面
 */
public class LocalListAct extends Activity implements MenuItemSelected,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private TextView tvTitle;
    private Button btnBack;
    private Button btnDownload;

    private ViewPager viewPager;
    private ArrayList<LocalListActMenuBtn> itemBtnList = new ArrayList<LocalListActMenuBtn>();
    private ArrayList<ListView> pagesList = new ArrayList<ListView>();

    private LinearLayout menuContainer; // 顶部按钮栏

    /**
     * Set from the intent in onCreate and read by initData, by the pager and by the download jump.
     * Its idname is the first key passed to AppUtil.getMp3List for every page.
     */
    private LocalActInfo localActInfo;

    private LocalListActMenuBtn currentItem; // 当前选中了的按钮

    private HorizontalScrollView horizontalScrollView;

    // 各菜单按钮到屏幕左侧距离的dimen资源id
    private int[] dimenIds = { R.dimen.rdo1, R.dimen.rdo2, R.dimen.rdo3,
            R.dimen.rdo4, R.dimen.rdo5, R.dimen.rdo6, R.dimen.rdo7,
            R.dimen.rdo8, R.dimen.rdo9, R.dimen.rdo10, R.dimen.rdo11,
            R.dimen.rdo12, R.dimen.rdo13, R.dimen.rdo14, R.dimen.rdo15,
            R.dimen.rdo16, R.dimen.rdo17, R.dimen.rdo18, R.dimen.rdo19,
            R.dimen.rdo20 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.local_list_act);

        localActInfo = (LocalActInfo) getIntent()
                .getSerializableExtra("info");

        // initView must run first, because initData adds buttons into menuContainer, which
        // initView looks up.
        initView();
        initData();

        // Only records the default here; the highlight and its callback wait for onResume.
        // currentItem stays null when there are no items.
        if (itemBtnList.size() != 0) {
            this.currentItem = itemBtnList.get(0);
        }
    }

    @Override
    protected void onResume() {
        // The adapter is replaced on every resume, so each page reloads its songs from storage
        // when this screen comes back into view.
        this.initViewPager();

        // 更新控件状态
        if (this.currentItem != null) {
            // setSelected(true) calls back into menuItemSelected, which updates the title and then
            // returns early because this button is already current.
            this.currentItem.setSelected(true);
            int index = getIndexOfBtn(currentItem);
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
            }
        }

        super.onResume();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        this.btnDownload = (Button) findViewById(R.id.local_list_act_btn_downLoad);
        btnDownload.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.local_list_act_btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.local_list_act_tv_title);
        menuContainer = (LinearLayout) findViewById(R.id.local_list_act_menubar);

        viewPager = (ViewPager) findViewById(R.id.local_list_act_viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the button runs menuItemSelected, which switches currentItem. The
                // pager already shows this page, so no further page change follows.
                itemBtnList.get(position).setSelected(true);
                // Scrolls the bar to this button's left offset minus the second button's. For
                // example, position 3 scrolls to rdo4 minus rdo2, so the chosen button lands where
                // the second button sits unscrolled.
                horizontalScrollView.smoothScrollTo(
                        (int) getCurrentClickedBtnLeft(position)
                                - (int) getCurrentClickedBtnLeft(1), 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Assigned after the listener is registered. The listener only reads it once a page is
        // selected later.
        this.horizontalScrollView = (HorizontalScrollView) findViewById(R.id.local_list_act_menuScroll);
    }

    /*
     * 初始化数据
     */
    private void initData() {
        // Each item yields one button and one ListView at the same index, and getIndexOfBtn relies
        // on this to map a button to its page.
        for (PlayListItemInfo each : localActInfo.getItems()) {
            LocalListActMenuBtn btn = new LocalListActMenuBtn(this, each, this);
            menuContainer.addView(btn.getView());
            itemBtnList.add(btn);
            // 加载菜单对应的listView
            ListView listView = (ListView) getLayoutInflater().inflate(
                    R.layout.local_list_act_page_item, null);
            // Pages stay without an adapter until instantiateItem fills them.
            pagesList.add(listView);
        }
    }

    /*
     * 跳转到播放器
     */
    private void jumpToPlayer(Mp3Info mp3Info, int position) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setCurrentMp3(mp3Info);
        // Uses the list that instantiateItem stored on the current item, so the player gets the
        // songs shown on the active page.
        playerInfo.setMp3List(currentItem.getItemInfo().getMp3List());

        Intent intent = new Intent(this, PlayerAct.class);
        intent.putExtra("info", playerInfo);
        startActivity(intent);
    }

    /*
     * 跳转到下载界面
     */
    private void jumpToDownLoad() {
        Intent intent = new Intent(this, DownloadAct.class);
        intent.putExtra("info", localActInfo);
        intent.putExtra("class_idname", localActInfo.getIdname());
        // The item id is sent only when a button is current, so with no items the download screen
        // receives just the class info.
        if (currentItem != null) {
            intent.putExtra("itemId", currentItem.getItemInfo().getId());
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.local_list_act_btn_back:
            finish();
            break;
        case R.id.local_list_act_btn_downLoad:
            jumpToDownLoad();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position,
            long id) {
        // The adapter's getItem returns the Mp3Info for the tapped row.
        Mp3Info info = (Mp3Info) list.getItemAtPosition(position);
        jumpToPlayer(info, position);
    }

    /*
     * 当顶部的按钮被按下时
     */
    @Override
    public void menuItemSelected(String id, String name, String idName,
            LocalListActMenuBtn btn, boolean checked) {
        // The title updates even on a repeat press of the current button, because it is set before
        // the early return below.
        this.tvTitle.setText(name);
        if (this.currentItem != null) {
            if (this.currentItem == btn) {
                // 连续两次按下一个按钮时直接返回,避免重复读取数据
                return;
            }
            // Deselecting does not call the listener back, so this call does not re-enter
            // menuItemSelected.
            this.currentItem.setSelected(false);
        }
        this.currentItem = btn;
        // 如果当前页面并不是所选按钮所对应的页面,则跳转到对应的页面
        int index = getIndexOfBtn(btn);
        // When the press came from onPageSelected, the pager already shows this index and nothing
        // changes.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /*
     * 初始化viewPager
     */
    private void initViewPager() {
        // Each page is keyed by the View it adds, whether the list or the empty hint.
        // isViewFromObject therefore compares by identity, and destroyItem removes that same View.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ListView view = pagesList.get(position);
                View page = view;
                // 根据按钮的id,找到该按钮对应的mp3列表，把列表加载到listView中显示出来
                ArrayList<Mp3Info> mp3List = new ArrayList<Mp3Info>();
                // On any failure mp3List stays the empty list created above, so the page falls
                // back to the empty hint.
                try {
                    mp3List = AppUtil.getMp3List(localActInfo.getIdname(),
                            itemBtnList.get(position).getItemInfo().getIdname());
                    // Stored on the item so that jumpToPlayer can pass the active page's songs to
                    // the player.
                    itemBtnList.get(position).getItemInfo()
                            .setMp3List(mp3List);
                    Mp3ListAdapter adapter = new Mp3ListAdapter(mp3List,
                            LocalListAct.this);
                    view.setAdapter(adapter);
                    view.setOnItemClickListener(LocalListAct.this);
                    view.setOnItemLongClickListener(LocalListAct.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ListView is attached only when it has songs. Otherwise a new EmptyListView
                // takes its place and becomes the returned key.
                if (mp3List.size() > 0) {
                    ((ViewPager) container).addView(page);
                } else {
                    // 空列表提示
                    EmptyListView empty = new EmptyListView(LocalListAct.this,
                            "请点击屏幕右上方按钮进行下载");
                    ((ViewPager) container).addView(empty.getView());
                    page = empty.getView();
                }
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // One page per menu item, matching the length of itemBtnList.
                return pagesList.size();
            }
        });
    }

    /*
     * 获得当前点击的menu按钮到屏幕左侧的距离
     */
    private float getCurrentClickedBtnLeft(int index) {
        // dimenIds has 20 entries; later buttons keep the same spacing.
        if (index >= dimenIds.length) {
            // Past the table, the offset is the second button's offset times the index. For
            // example, index 25 gives 25 × rdo2.
            return getCurrentClickedBtnLeft(1) * index;
        }
        return getResources().getDimension(dimenIds[index]);
    }

    /*
     * 查询btn的在按钮数组中的索引
     */
    private int getIndexOfBtn(LocalListActMenuBtn btn) {
        // Returns -1 when the button is not in the list.
        return this.itemBtnList.indexOf(btn);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> listView, View view,
            final int position, long id) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定删除吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog first, then the adapter deletes the song's file and removes
                // its row.
                dialog.dismiss();
                ((Mp3ListAdapter)(listView.getAdapter())).delete(position);
                // Rebuilding the pager reloads every page from storage; the next line moves it
                // back to the current button's page.
                initViewPager();
                viewPager.setCurrentItem(getIndexOfBtn(currentItem));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Nothing is deleted unless the positive button is pressed.
        builder.create().show();
        // 长按已处理,避免松开后再触发点击跳转到播放器
        return true;
    }
}
