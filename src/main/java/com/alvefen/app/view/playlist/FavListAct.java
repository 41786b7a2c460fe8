/*
 * Shows either the favourites list or the local music list in one ListView. The "info" intent
 * extra picks which one at start, and "bdd" means local. The load methods only replace dataList;
 * refreshList then wraps it in a new Mp3ListAdapter and toggles the empty-state image, so every
 * load must be followed by a refresh. The two top buttons switch the source in place. Tapping a
 * row opens the player with the tapped song and the whole current list.
 */
package com.alvefen.app.view.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.app.view.player.PlayerAct;
import com.alvefen.common.ApplicationData;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;

import java.util.ArrayList;

/*
 * 我的收藏
 */
public class FavListAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    
    private ListView list;
    private Button btnFav;
    private Button btnLocal;
    private Button btnBack;
    private ArrayList<Mp3Info> dataList=null;
    private Mp3ListAdapter adapter;
    private String loadInfo;
    private TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list_act);
        
        // Read before initData, which picks both the title and the source from it. A missing extra
        // gives null, which falls through to favourites.
        loadInfo=getIntent().getStringExtra("info");
        
        initView();
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list and shows it in a new adapter. The source follows loadInfo, not the
        // last button pressed.
        if(loadInfo!=null&&loadInfo.equals("bdd")){
            loadLocalList();
        } else {
            loadFavList();
        }
        refreshList();
    }


    /*
     * 加载收藏夹中的音乐
     */
    private void loadFavList() {
         dataList=ApplicationData.shareData().getFavList();
    }


    /*
     * 加载本地音乐
     */
    private void loadLocalList() {
        dataList=AppUtil.getFavLocalMp3List();
    }


    /*
     * 刷新列表
     */
    private void refreshList(){
        // A fresh adapter is built on each refresh instead of notifying the old one, so the view
        // always shows the current dataList object. dataList must be non-null here, and an empty
        // list shows the placeholder image instead.
        adapter=new Mp3ListAdapter(dataList,this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
        if(dataList.size()>0){
            findViewById(R.id.fav_list_act_img_empty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fav_list_act_img_empty).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses the title and the source from loadInfo. onResume reloads that same source again
     * right after.
     */
    private void initData(){
        if(loadInfo!=null&&loadInfo.equals("bdd")){
            tvTitle.setText("本地音乐");
            loadLocalList();
            refreshList();
        } else {
            tvTitle.setText("我的收藏");
            loadFavList();
            refreshList();
        }
    }


    private void initView() {
        btnBack=(Button) findViewById(R.id.fav_list_act_btn_back);
        btnBack.setOnClickListener(this);
        btnFav=(Button) findViewById(R.id.fav_list_act_btn_fav);
        btnFav.setOnClickListener(this);
        btnLocal=(Button) findViewById(R.id.fav_list_act_btn_local);
        btnLocal.setOnClickListener(this);
        list=(ListView) findViewById(R.id.fav_list_act_list);
        tvTitle=(TextView) findViewById(R.id.fav_list_act_tv_title);
        
    }


    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long id) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo
                .setCurrentMp3((Mp3Info) adapter.getItemAtPosition(position));
        // The player gets the whole displayed list along with the tapped song, which is taken from
        // the adapter at that position.
        playerInfo.setMp3List(dataList);
        Intent intent = new Intent(this, PlayerAct.class);
        intent.putExtra("info", playerInfo);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Buttons are compared by reference, so only these three instances trigger an action.
        if(v==btnFav){
            loadFavList();
            refreshList();
        } else if(v==btnLocal){
            loadLocalList();
            refreshList();
        } else if(v==btnBack){
            finish();
        }
    }

    

}
