/*
 * Wraps one private SharedPreferences file, "imp_storage", for string reads and writes, and each
 * call reopens it through the stored Context so both methods see the same data.
 */
package com.caldanor.imp.plugin.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ImpSharedpreference {
    private Context context;

    public ImpSharedpreference(Context context) {
        this.context = context;
    }

    /**
     * Returns the result of a synchronous commit: true once the write is stored, false if it
     * failed.
     */
    public boolean saveMessage(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("imp_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //用putString的方法保存数据
        editor.putString(key, value);
        //提交当前数据
        return editor.commit();
    }

    /**
     * A key with nothing stored gives "", so an absent item and a stored empty string look the
     * same to the caller.
     */
    public String getMessage(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("imp_storage", Context.MODE_PRIVATE);
        //使用getString方法获得value，注意第2个参数是value的默认值
        return sharedPreferences.getString(key, "");
    }
}
