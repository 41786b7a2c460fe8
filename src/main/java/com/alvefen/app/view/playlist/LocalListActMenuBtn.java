/*
 * A top-bar menu button that shows a play-list item's icon and name and tracks its own selected
 * state. A click acts only while the button is unselected: it highlights the button and reports
 * the item to the MenuItemSelected listener. Deselection just clears the background and does not
 * notify the listener.
 */
package com.alvefen.app.view.playlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.app.view.AbsViews;
import com.alvefen.model.PlayListItemInfo;

/*
 * 本地列表界面的按钮
 */
public class LocalListActMenuBtn extends AbsViews {

    private ImageView imgLogo;
    private TextView tvName;
    private MenuItemSelected listener;
    private boolean selected=false;
    private PlayListItemInfo itemInfo;

    public LocalListActMenuBtn(Activity act, PlayListItemInfo itemInfo,
            MenuItemSelected listener) {
        super(act, R.layout.local_list_act_menu_button);
        this.itemInfo = itemInfo;
        this.listener = listener;
        initData(); // 加载数据
    }

    @Override
    public void onClick(View v) {
        // Clicking a button that is already selected does nothing, so the listener is not called
        // twice.
        if(!selected){
            selected = !selected;
            setSelected(selected);
        }
    }

    @Override
    protected void initWidget() {
        tvName = (TextView) getWidget(R.id.local_list_act_menu_button_tv_name);
        imgLogo = (ImageView) getWidget(R.id.local_list_act_menu_button_img_logo);

        view.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        try{
        // decodeFile returns null for a missing or unreadable file, which clears the image. Any
        // exception is printed, and the name is still set.
        Bitmap bm = BitmapFactory.decodeFile(itemInfo.getIcon());
        imgLogo.setImageBitmap(bm);
        } catch(Exception e){
            e.printStackTrace();
        }
        tvName.setText(itemInfo.getName());
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            view.setBackgroundColor(0xFF00FF00);
            listener.menuItemSelected(itemInfo.getId(),
                    itemInfo.getName(), itemInfo.getIdname(),this,selected);
        } else {
            // Alpha is zero here, so the background becomes transparent.
            view.setBackgroundColor(0x0000);
        }
    }

    public PlayListItemInfo getItemInfo() {
        return itemInfo;
    }
    
    


}
