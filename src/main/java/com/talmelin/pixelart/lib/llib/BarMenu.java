/*
 * Wraps a PopupMenu that is rebuilt from a menu resource on each showMenu call, can hide one item,
 * and forwards item clicks to an OnItemClick callback set by the caller. Icons are forced to show
 * by reaching into the popup's internal helper through reflection. If that step throws, the error
 * is printed and the menu still shows, without the forced icons.
 */
package com.talmelin.pixelart.lib.llib;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BarMenu implements PopupMenu.OnMenuItemClickListener {

    private int menuRes;
    /**
     * Zero means no item is hidden, because showMenu only hides when the id is non-zero; a later
     * hideButton call replaces the earlier id.
     */
    private int hiddenItemId;
    private Context context;
    private PopupMenu popupMenu;

    public BarMenu(Context context, int menuRes) {
        this.context = context;
        this.menuRes = menuRes;
    }

    public void showMenu(View v) {
        // A fresh PopupMenu is built on each call, so the hidden item and the click listener are
        // applied again every time the menu is shown.
        popupMenu = new PopupMenu(context, v);
        popupMenu.inflate(menuRes);
        if(hiddenItemId!=0)
            popupMenu.getMenu().findItem(hiddenItemId).setVisible(false);
        popupMenu.setOnMenuItemClickListener(this);
        //принудительно показываем иконки
        try {
            // Looks up the private field that holds the popup helper and calls its
            // setForceShowIcon(true) method; any exception here is printed and the menu is shown
            // anyway.
            Field mFieldPopup=popupMenu.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popupMenu);
            Method setForceIcons = Class.forName("com.android.internal.view.menu.MenuPopupHelper")
                    .getDeclaredMethod("setForceShowIcon",boolean.class);
            setForceIcons.setAccessible(true);
            setForceIcons.invoke(mPopup, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    public void hideButton(int id) {
        hiddenItemId = id;
    }

    private OnItemClick onItemClick = null;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns the callback's result, which tells the popup whether the click was handled; with
        // no callback set it reports false.
        if(onItemClick!=null){
            return onItemClick.onItemClick(item, item.getItemId());
        }
        return false;
    }


    public void setOnItemClick(OnItemClick click) {
        onItemClick = click;
    }


    public interface OnItemClick{
        boolean onItemClick(MenuItem item, int id);
    }


}
