/*
 * Inflates the empty-list layout and shows one hint message in its text view. The hint is fixed
 * when the view is built, and clicks are ignored.
 */
package com.alvefen.app.view.playlist;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alvefen.R;
import com.alvefen.app.view.AbsViews;

/*
 * 本地音乐标签下的列表为空时的提示
 */
public class EmptyListView extends AbsViews {
    
    private TextView tvText;

    public EmptyListView(Activity act, String txt) {
        super(act, R.layout.empty_list);
        
        // Null and empty text both leave the label blank. tvText must already be assigned by
        // initWidget at this point.
        if(txt==null||txt.equals("")){
            this.tvText.setText("");
        } else {
            this.tvText.setText(txt);
        }
        
    }

    @Override
    public void onClick(View v) {
        
    }

    @Override
    protected void initWidget() {
        tvText = (TextView) this.getWidget(R.id.emty_list_tv);
    }


   
}
