/*
 * Adapts a list of Mp3Info to song rows, reusing each row's child views through a Holder stored in
 * the row's tag. It keeps the caller's list reference, so delete removes the song from that same
 * list. delete also removes the song's file before refreshing the rows.
 */
package com.alvefen.app.view.playlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.model.Mp3Info;

import java.util.ArrayList;

import utils.FileUtil;

/*
 * listView的adapater,利用ViewHolder重用view
 */
public class Mp3ListAdapter extends BaseAdapter {
    
    private ArrayList<Mp3Info> mp3List;
    private Activity act;
    /**
     * Meaningful only during a single getView call, since each call reassigns it.
     */
    private Holder holder;
    
    public Mp3ListAdapter(ArrayList<Mp3Info> mp3List,Activity act){
        this.mp3List=mp3List;
        this.act=act;
    }

    @Override
    public int getCount() {
        return mp3List.size();
    }

    @Override
    public Mp3Info getItem(int position) {
        return mp3List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its four children are looked up once. Recycled rows reuse the
        // Holder from their tag.
        if(convertView==null){
            convertView=act.getLayoutInflater().inflate(R.layout.local_list_act_item, null);
            holder=new Holder();
            
            holder.logo=(ImageView) convertView.findViewById(R.id.local_list_act_item_img_logo);
            holder.name=(TextView)convertView.findViewById(R.id.local_list_act_item_tv_name);
            holder.duration=(TextView) convertView.findViewById(R.id.local_list_act_item_tv_duration);
            holder.size=(TextView) convertView.findViewById(R.id.local_list_act_item_tv_size);
            
            convertView.setTag(holder);
        } else {
            holder=(Holder) convertView.getTag();
        }
        
        Mp3Info info=getItem(position);
        
        // The logo is decoded from its file on every bind. A path that cannot be decoded yields
        // null and an empty image.
        Bitmap bm=BitmapFactory.decodeFile(info.getLogo());
        holder.logo.setImageBitmap(bm);
        holder.name.setText(info.getName());
        holder.duration.setText(info.getDuration());
        holder.size.setText(info.getSize());
        
        return convertView;
    }
    
    
    private class Holder{
        ImageView logo;
        TextView name;
        TextView duration;
        TextView size;
    }
    
    public void delete(int position){
        // An empty list is a no-op; otherwise position must be in range. The file is deleted
        // before its row is removed.
        if(mp3List.size()>0){
            FileUtil.deleteFile(mp3List.get(position).getPath());
            mp3List.remove(position);
            notifyDataSetChanged();
        }
    }

}
