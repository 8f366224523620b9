/*
 * Holds one folder row's icon, name and unread-count views plus the Folder bound to them;
 * FolderListAdapter stores it as the row view's tag and reads it back.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.model.Folder;

/**
 * 邮箱列表项ViewHolder
 * 
 * 
 */
class FolderViewHolder {
    final FolderListAdapter adapter;
    
    FolderViewHolder(FolderListAdapter adapter) {
        this.adapter = adapter;
    }
    
    // 邮箱图标
    ImageView icon;
    // 邮箱名称
    TextView name;
    // 邮箱中未读邮件数
    TextView count;
    // 邮箱行数据
    Folder box;
}
