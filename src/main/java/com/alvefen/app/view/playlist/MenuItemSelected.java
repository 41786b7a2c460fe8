/*
 * Callback through which a menu button reports its item fields and itself when selected.
 */
package com.alvefen.app.view.playlist;

/*
 * 当MenuItem被选中时的回调
 * 参数： id，name，class_idname
 */
public interface MenuItemSelected {
    void menuItemSelected(String id,String name,String idName,LocalListActMenuBtn btn,boolean checked);
}
