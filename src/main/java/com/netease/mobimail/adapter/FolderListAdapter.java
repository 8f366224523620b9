/*
 * Builds the mailbox rows of the folder list in a fixed order from the current account's folders
 * plus a virtual starred folder, and binds each row to an icon, a name and an unread count.
 * refresh rebuilds the rows list: it reloads the account's folders when asked, then queries
 * message counts to decide whether the starred and outbox rows appear. It appends the rows in
 * order and ends with a blank Folder. getView renders rows through FolderViewHolder tags, and
 * getBoxForView reads the bound Folder back from a row view. The context passed in must be a
 * MailCenterActivity, and the folder list control supplies the icon bitmaps.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.widget.MailFolderList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 邮箱列表适配器
 * 
 * 
 */
public class FolderListAdapter extends BaseAdapter {
    private MailCenterActivity activity = null;
    private MailFolderList folderList = null;
    private LayoutInflater inflater = null;
    private ArrayList boxes = null;
    private Folder starredBox = null;
    
    /**
     * 邮箱列表中的行
     */
    private ArrayList rows = new ArrayList();
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param folderList 邮箱列表控件
     */
    public FolderListAdapter(Context context, MailFolderList folderList) {
        // The cast fails with ClassCastException for any other kind of Context.
        activity = (MailCenterActivity) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.folderList = folderList;
        
        // 初始化星标邮件邮箱，这是一个虚拟邮箱
        starredBox = new Folder();
        starredBox.setDisplayName("星标邮件");
        // The key "flaged" is the one getFlaggedCount queries, and getView uses it for this row's
        // unread count.
        starredBox.setKey("flaged");
        starredBox.setType(FolderType.STARRED_BOX);
        
        // 载入邮箱列表项
        refresh(true);
    }
    
    /**
     * 取得星标邮箱邮件数量
     * 
     * @return int
     */
    public int getFlaggedCount() {
        List list = MailCommands.listMessages(MailCommands.getCurrentAccount(), "flaged");
        return list.size();
    }
    
    public int getCount() {
        return rows.size();
    }
    
    public Object getItem(int position) {
        return rows.get(position);
    }
    
    public long getItemId(int position) {
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mail_folder_list_item, null);
            
            // 创建ViewHolder
            FolderViewHolder holder = new FolderViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.mail_folder_list_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.mail_folder_list_item_name);
            holder.count = (TextView) convertView.findViewById(R.id.mail_folder_list_item_TxtNum);
            
            convertView.setTag(holder);
        }
        
        // 显示邮箱名称
        FolderViewHolder holder = (FolderViewHolder) convertView.getTag();
        holder.box = (Folder) getItem(position);
        
        // The last row is always the blank Folder that refresh appends, so it gets no icon and the
        // plain background.
        if (position == rows.size() - 1) {
            // 空行去掉图标
            holder.icon.setImageBitmap(null);
        } else {
            setBoxIcon(holder.icon, holder.box.getType());
        }
        
        holder.name.setText(holder.box.getDisplayName());
        
        // The unread count is queried on every bind; a count of 0 or less hides the number view.
        int unreadCount = MailCommands.getUnreadCount(MailCommands.getCurrentAccount(), holder.box.getKey());
        if (unreadCount > 0) {
            holder.count.setText("" + unreadCount);
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }
        
        if (position != rows.size() - 1) {
            // 非空行使用列表项背景，空行使用普通背景
            convertView.setBackgroundResource(R.drawable.bg_mail_folder_list_item);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_mail_folder_list_item_normal);
        }
        return convertView;
    }
    
    /**
     * Returns the first loaded folder of the given type, or null when the account has none, in
     * which case addRow skips it.
     */
    private Folder findBox(FolderType type) {
        Iterator it = boxes.iterator();
        while (it.hasNext()) {
            Folder box = (Folder) it.next();
            if (type == box.getType()) {
                return box;
            }
        }
        return null;
    }
    
    /**
     * 重设邮箱列表项的顺序
     * 
     * @param refreshBoxes 是否需要重新载入邮箱列表
     */
    public void refresh(boolean refreshBoxes) {
        // Passing false reuses the folders from the last load; the constructor's refresh(true)
        // performs the first load, which findBox and getOutBoxCount rely on.
        if (refreshBoxes) {
            // 载入邮箱列表
            loadBoxes();
        }
        
        // Both counts are read before rows is cleared, and each of these two rows is listed only
        // while its count is above 0.
        boolean forceAddFlaged = (getFlaggedCount() > 0);
        boolean forceAddOutBox = (getOutBoxCount() > 0);
        
        rows.clear();
        
        // 收件箱
        addRow(findBox(FolderType.IN_BOX));
        
        // 星标邮件
        if (forceAddFlaged) {
            addRow(starredBox);
        }
        
        // 发件箱
        if (forceAddOutBox) {
            addRow(findBox(FolderType.OUT_BOX));
        }
        
        // 草稿箱
        addRow(findBox(FolderType.DRAFT_BOX));
        
        // 已发送
        addRow(findBox(FolderType.SENT_BOX));
        
        // 定制邮箱列表
        Iterator it = boxes.iterator();
        // Custom folders keep the order of the account's folder list and sit between Sent and the
        // subscription folder.
        while (it.hasNext()) {
            Folder box = (Folder) it.next();
            if (box.getType() == FolderType.CUSTOM_BOX) {
                addRow(box);
            }
        }
        
        // 订阅邮件
        addRow(findBox(FolderType.SUB_BOX));
        
        // 广告邮件
        addRow(findBox(FolderType.AD_BOX));
        
        // 垃圾邮件
        addRow(findBox(FolderType.SPAM_BOX));
        
        // 已删除
        addRow(findBox(FolderType.TRASH_BOX));
        
        // 空行
        addRow(new Folder());
        
        notifyDataSetChanged();
    }
    
    /**
     * 在列表尾部增加一行
     * 
     * @param box 邮箱行数据
     */
    private void addRow(Folder box) {
        if (box != null) {
            rows.add(box);
        }
    }
    
    /**
     * 设置邮箱图标
     * 
     * @param icon 图标
     * @param type 邮箱类型
     */
    private void setBoxIcon(ImageView icon, FolderType type) {
        // A type not matched below leaves the ImageView's previous bitmap, which on a recycled row
        // belongs to an earlier folder; CUSTOM_BOX and OUT_BOX share the same icon index.
        if (type == FolderType.IN_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(0));
        } else if (type == FolderType.DRAFT_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(1));
        } else if (type == FolderType.CUSTOM_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(3));
        } else if (type == FolderType.SENT_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(2));
        } else if (type == FolderType.TRASH_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(6));
        } else if (type == FolderType.SPAM_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(5));
        } else if (type == FolderType.AD_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(8));
        } else if (type == FolderType.SUB_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(7));
        } else if (type == FolderType.STARRED_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(4));
        } else if (type == FolderType.OUT_BOX) {
            icon.setImageBitmap(folderList.getFolderIcon(3));
        }
    }
    
    /**
     * 载入邮箱列表
     */
    private void loadBoxes() {
        // Throws ClassCastException unless getMailboxes() returns an ArrayList.
        boxes = (ArrayList) MailCommands.getCurrentAccount().getMailboxes();
    }
    
    /**
     * 通过View取得邮箱行数据
     * 
     * @param view View
     * @return Folder
     */
    public Folder getBoxForView(View view) {
        // The view must come from getView, since the Folder is read from the FolderViewHolder tag
        // that getView set.
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        return holder.box;
    }
    
    /**
     * 取得发件箱内的邮件数量
     * 
     * @return int
     */
    private int getOutBoxCount() {
        // Only the first OUT_BOX folder is counted, as the number of messages listMessages returns
        // for its key; if there is no such folder the count is 0.
        Iterator it = boxes.iterator();
        while (it.hasNext()) {
            Folder box = (Folder) it.next();
            if (box.getType() == FolderType.OUT_BOX) {
                List list = MailCommands.listMessages(MailCommands.getCurrentAccount(), box.getKey());
                return list.size();
            }
        }
        return 0;
    }
}
