/*
 * A single song row view filled from an Mp3Info with its logo image file, name, duration and size.
 * It uses the same row layout as Mp3ListAdapter, and clicks on it do nothing.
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
import com.alvefen.model.Mp3Info;

/*
 * 本地列表中的 列表项目
 */
public class LocalListItem extends AbsViews {

    private ImageView imgLogo;
    private TextView tvName;
    private TextView tvDuration;
    private TextView tvSize;
    private Mp3Info mp3Info;

    public LocalListItem(Activity act, Mp3Info mp3Info) {
        super(act, R.layout.local_list_act_item);
        // Assigned before initData, which reads every displayed field from it.
        this.mp3Info = mp3Info;

        initData();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initWidget() {
        imgLogo = (ImageView) getWidget(R.id.local_list_act_item_img_logo);
        tvName = (TextView) getWidget(R.id.local_list_act_item_tv_name);
        tvDuration = (TextView) getWidget(R.id.local_list_act_item_tv_duration);
        tvSize = (TextView) getWidget(R.id.local_list_act_item_tv_size);
    }

    @Override
    protected void initData() {
        // A logo path that cannot be decoded gives a null bitmap and an empty image. Unlike the
        // menu button, no exception is caught here.
        Bitmap bm = BitmapFactory.decodeFile(mp3Info.getLogo());
        imgLogo.setImageBitmap(bm);
        tvName.setText(mp3Info.getName());
        tvDuration.setText(mp3Info.getDuration());
        tvSize.setText(mp3Info.getSize());
    }

}
