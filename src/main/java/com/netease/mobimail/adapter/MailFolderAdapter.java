/*
 * Lists the folders a mail can be moved to, chosen from the current account's mailboxes and the
 * type of the mailbox currently open in the MailCenterActivity. The list is built once in the
 * constructor, so later mailbox changes aren't reflected. getView recycles rows through
 * FolderViewHolder2 and shows each folder's display name.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;

import java.util.ArrayList;

public class MailFolderAdapter extends BaseAdapter{
	private MailCenterActivity activity = null;
	private LayoutInflater inflater = null;
	private ArrayList<Folder> folders = null;
	
	private ArrayList<Folder> visibleFolders = new ArrayList<Folder>();
	
	public MailFolderAdapter(Context context) {
		// The context must be a MailCenterActivity, because the current mailbox key is read from
		// it.
		this.activity = (MailCenterActivity)context;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		folders = (ArrayList<Folder>) MailCommands.getCurrentAccount().getMailboxes();
		this.buildFolderList();
	}
	
	@Override
	public int getCount() {
		return visibleFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must use the position or getItem() instead.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FolderViewHolder2 holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.mail_move_to_folder_dialog_item, null);
            holder = new FolderViewHolder2(this);
            holder.nameView = ((TextView) view.findViewById(R.id.mail_folder_account_list_item_name));
            view.setTag(holder);
        }
        else {
            holder = (FolderViewHolder2) view.getTag();
        }
        holder.folder = (Folder) getItem(position);
        holder.nameView.setText(holder.folder.getDisplayName());
        return view;
	}
	
	/**
	 * Returns the first mailbox of the given type, or null if the account has none.
	 */
	private Folder findFolder(FolderType type){
		for(Folder folder : this.folders){
			if(type == folder.getType()){
				return folder;
			}
		}
		
		return null;
	}
	
	/**
	 * 构建应显示的邮件夹列表，即除当前的邮件夹以外的文件夹
	 */
	private void buildFolderList(){
		Account account = MailCommands.getCurrentAccount();
		String currentKey = activity.getCurrentMailboxKey();
		FolderType type = account.getMailboxType(currentKey); 
		//如果从收藏里来
		if(currentKey.equals("flaged")){
			type = FolderType.STARRED_BOX;
		}
		// Order of the result: inbox, sent, custom folders in mailbox order, sub, ad, spam. For
		// example, from TRASH_BOX every one of these is added except spam. From SENT_BOX only the
		// custom folders are added, and from DRAFT_BOX or OUT_BOX none at all.
		if((type == FolderType.CUSTOM_BOX)
				|| (type == FolderType.SUB_BOX)
				|| (type == FolderType.AD_BOX)
				|| (type == FolderType.SPAM_BOX)
				|| (type == FolderType.TRASH_BOX)
				|| (type == FolderType.STARRED_BOX)){
			this.visibleFolders.add(this.findFolder(FolderType.IN_BOX));
		}
		
		if((type == FolderType.CUSTOM_BOX)
				|| (type == FolderType.TRASH_BOX)
				|| (type == FolderType.STARRED_BOX)){
			this.visibleFolders.add(this.findFolder(FolderType.SENT_BOX));
		}
		
		//除草稿箱与发件箱外，添加当前文件夹以外的自定义文件夹
		if((type != FolderType.DRAFT_BOX) && (type != FolderType.OUT_BOX)){
			for(Folder folder : this.folders){
				if(folder.getType() == FolderType.CUSTOM_BOX){
					// Skips the folder that is open, so a custom folder never lists itself.
					if(!currentKey.equals(folder.getKey())){
						this.visibleFolders.add(folder);
					}
				}
			}
		}
		
		Folder folder = this.findFolder(FolderType.SUB_BOX);
		if(folder != null){
			if((type == FolderType.IN_BOX)
					|| (type == FolderType.CUSTOM_BOX)
					|| (type == FolderType.AD_BOX)
					|| (type == FolderType.SPAM_BOX)
					|| (type == FolderType.TRASH_BOX)
					|| (type == FolderType.STARRED_BOX)){
				this.visibleFolders.add(folder);
			}
		}
		
		folder = this.findFolder(FolderType.AD_BOX);
		if(folder != null){
			if((type == FolderType.IN_BOX)
					|| (type == FolderType.CUSTOM_BOX)
					|| (type == FolderType.SUB_BOX)
					|| (type == FolderType.SPAM_BOX)
					|| (type == FolderType.TRASH_BOX)
					|| (type == FolderType.STARRED_BOX)){
				this.visibleFolders.add(folder);
			}
		}
		
		folder = this.findFolder(FolderType.SPAM_BOX);
		if(folder != null){
			if((type == FolderType.IN_BOX)
					|| (type == FolderType.CUSTOM_BOX)
					|| (type == FolderType.SUB_BOX)
					|| (type == FolderType.AD_BOX)
					|| (type == FolderType.STARRED_BOX)){
				this.visibleFolders.add(folder);
			}
		}
	}

}
